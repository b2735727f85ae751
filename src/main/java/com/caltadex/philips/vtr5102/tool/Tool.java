package com.caltadex.philips.vtr5102.tool;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Helpers of the screens: the recorder's "AE … BF" hex frames, time formats, language values,
 * toasts, sharing files and bringing the app to the front.
 * <p>
 * A vtr5102 frame is "AE", the body (hex bytes: group, command, parameters), the check byte, "00"
 * and "BF", as spaced upper-case hex text, e.g. "AE 08 04 00 00 0C 00 BF". The check byte is the
 * XOR of the body's bytes (checkCode).
 */
public class Tool {
    private static final String TAG = "Tool";

    /** Recorder command (group 08) that sets its clock; the recorder answers "AE 20 07 31 …". */
    private static final String CMD_SYNC_TIME = "08 07";
    /** Recorder command (group 08) that starts a recording named by the given time; answered "AE 20 08 …". */
    private static final String CMD_START_RECORD_TIME = "08 08";

    /**
     * Below this many free bytes in the app's folder, recording and transcription are refused.
     */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    /**
     * Source language codes for the translation server (the codes of R.array.tran_lang_value), by
     * recognition language in the order of R.array.rec_language: Mandarin, English, Sichuanese,
     * Cantonese. The dialects are recognized as Chinese text.
     */
    private static final String[] TRAN_VALUES = {"zh-CN", "en", "zh-CN", "zh-CN"};

    // ---------------------------------------------------------------- hex frames

    /**
     * Hex text to bytes; spaces are ignored: "AE 08 04" gives {0xAE, 0x08, 0x04}.
     */
    public static byte[] HexCommandtoByte(String hex) {
        String digits = hex.replaceAll("\\s", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Bytes to upper-case two-digit hex joined by single spaces, e.g. {0x0A, 0xFF} gives "0A FF";
     * null for null or no bytes.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", src[i] & 0xff));
        }
        return builder.toString();
    }

    /**
     * The check byte of a frame body: the XOR of its hex bytes, as two upper-case hex digits. For
     * the body "08 04 00 00" it is "0C" (frame "AE 08 04 00 00 0C 00 BF").
     */
    public static String checkCode(String[] hexBytes) {
        int code = 0;
        for (String hexByte : hexBytes) {
            String value = hexByte.trim();
            if (!value.isEmpty()) {
                code ^= Integer.parseInt(value, 16);
            }
        }
        return String.format("%02X", code & 0xff);
    }

    /**
     * Hex character codes to text: "4D" gives "M", "4D 43 55" gives "MCU".
     */
    public static String AsciiHexToStr(String hex) {
        String digits = hex.replaceAll("\\s", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            builder.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    /**
     * A play position in the recorder's form: hours, minutes, seconds and hundredths, each one
     * hex byte. 90500 ms gives "00 01 1E 32".
     */
    public static String timeToHex(long millis) {
        long ms = Math.max(0, millis);
        long seconds = ms / 1000;
        return hexByte(seconds / 3600) + " " + hexByte(seconds / 60 % 60) + " " + hexByte(seconds % 60)
                + " " + hexByte(ms % 1000 / 10);
    }

    private static String hexByte(long value) {
        return String.format("%02X", value & 0xff);
    }

    /** "AE " + body + check byte + " 00 BF". */
    private static String frame(String body) {
        return "AE " + body + " " + checkCode(body.split(" ")) + " 00 BF";
    }

    /** The phone's clock now as year (two digits), month, day, hour, minute, second hex bytes. */
    private static String nowHex() {
        Calendar cal = Calendar.getInstance();
        return hexByte(cal.get(Calendar.YEAR) % 100) + " " + hexByte(cal.get(Calendar.MONTH) + 1) + " "
                + hexByte(cal.get(Calendar.DAY_OF_MONTH)) + " " + hexByte(cal.get(Calendar.HOUR_OF_DAY)) + " "
                + hexByte(cal.get(Calendar.MINUTE)) + " " + hexByte(cal.get(Calendar.SECOND));
    }

    /**
     * The frame that sets the recorder's clock to the phone's time.
     */
    public static String syncRecordTime() {
        return frame(CMD_SYNC_TIME + " " + nowHex());
    }

    /**
     * The frame that starts a recording on the recorder, carrying the phone's time; the recorder
     * answers with the time that names the recording.
     */
    public static String startRecordSyncTime() {
        return frame(CMD_START_RECORD_TIME + " " + nowHex());
    }

    /**
     * The phone's local time for the plus recorder's clock ("APP&T&…"): milliseconds since
     * 1970-01-01 00:00 local time.
     */
    public static String getSyncTimeMillis() {
        long now = System.currentTimeMillis();
        return String.valueOf(now + TimeZone.getDefault().getOffset(now));
    }

    // ---------------------------------------------------------------- time and names

    /** Milliseconds as "HH:mm:ss". */
    public static String toTime(long millis) {
        return FileUtils.toTime(millis);
    }

    /** A recording's length (milliseconds) as "HH:mm:ss". */
    public static String toPlayTime(long millis) {
        return FileUtils.toTime(millis);
    }

    /** A line's start (milliseconds) as "HH:mm:ss". */
    public static String getTimeString(long millis) {
        return FileUtils.toTime(millis);
    }

    /**
     * The file name of a recording from its name on the plus recorder, "yyyyMMddHHmmss":
     * "20240105123045" gives "2024-01-05 12_30_45", the form the vtr5102 names its recordings in.
     * Any other name is returned as it is.
     */
    public static String dateTosiData(String mcuName) {
        if (mcuName == null || !mcuName.matches("\\d{14}")) {
            return mcuName;
        }
        return mcuName.substring(0, 4) + "-" + mcuName.substring(4, 6) + "-" + mcuName.substring(6, 8) + " "
                + mcuName.substring(8, 10) + "_" + mcuName.substring(10, 12) + "_" + mcuName.substring(12, 14);
    }

    // ---------------------------------------------------------------- languages

    /**
     * The position of value in langs (a language list shown in the dialogs); 0 when absent.
     */
    public static int getLangValue(String[] langs, String value) {
        for (int i = 0; i < langs.length; i++) {
            if (langs[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The translation source code of a recognition language (position in R.array.rec_language).
     */
    public static String getTranValue(int recItem) {
        if (recItem < 0 || recItem >= TRAN_VALUES.length) {
            return TRAN_VALUES[0];
        }
        return TRAN_VALUES[recItem];
    }

    /**
     * Whether a recognition language goes to the Baidu recognizer: the dialects (Sichuanese,
     * Cantonese, positions 2 and 3). Mandarin and English go to the Sibichi engine.
     */
    public static boolean isBaiduRec(int recItem) {
        return recItem >= 2;
    }

    // ---------------------------------------------------------------- toasts

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /** A short toast through the application's context. */
    public static void showToast(String msg) {
        show(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void showLengthToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /** Shows on the main thread, from whichever thread it is called. */
    private static void show(Context context, final String msg, final int duration) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, duration).show();
                }
            });
        }
    }

    // ---------------------------------------------------------------- sharing

    /** Offers the recording to other apps. */
    public static void shareAudioFile(Context context, File file) {
        shareFile(context, file, "audio/*");
    }

    /** Offers the transcript to other apps. */
    public static void shareTxtFile(Context context, File file) {
        shareFile(context, file, "text/plain");
    }

    /**
     * ACTION_SEND of the file through the app's FileProvider (authority: package name +
     * ".fileprovider"), in a chooser.
     */
    private static void shareFile(Context context, File file, String type) {
        if (file == null || !file.exists()) {
            Logger.error(TAG, "shareFile: 文件不存在");
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.tool_share_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // ---------------------------------------------------------------- phone state

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the storage of the app's folders has less than 100 MB free.
     */
    public static boolean isSDCardFull() {
        File dir = new File(Constant.LOCAL_OTG_PATH);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return true;
        }
        long free = dir.getUsableSpace();
        Logger.info(TAG, "isSDCardFull: 剩余空间" + free);
        return free < MIN_FREE_BYTES;
    }

    /** Whether the installed build is debuggable. */
    public static boolean isDebugApp(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The app's version name, for display; "" when unknown. */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // ---------------------------------------------------------------- bringing the app forward

    /**
     * Moves the app's task in front of other apps.
     */
    public static void setTopApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty()) {
                tasks.get(0).moveToFront();
            }
        } else {
            for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(100)) {
                if (info.topActivity != null && context.getPackageName().equals(info.topActivity.getPackageName())) {
                    am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                    return;
                }
            }
        }
    }

    /**
     * Turns the screen on (for 10 s at least), lifts the keyguard and brings the screen cls (the
     * caller's own, already running) to the front.
     */
    public static void wakeUpAndUnlock(Class<?> cls) {
        Context context = MyApplication.getAppContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isScreenOn()) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "vtr5102:" + cls.getSimpleName());
            wakeLock.acquire(10 * 1000L);
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            km.newKeyguardLock(cls.getSimpleName()).disableKeyguard();
        }
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
