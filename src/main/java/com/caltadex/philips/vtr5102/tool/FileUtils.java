package com.caltadex.philips.vtr5102.tool;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's folders and its text files: transcripts, lyrics JSON, the city and rename info files,
 * and cutting a wav into pieces.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The line between the recognized text and its translation in a transcript file, as the
     * screens write it: text + "\n\n" + recItem + "=====译文=====" + tranItem + "\n\n" + translation.
     */
    private static final Pattern LANGUAGE_LINE = Pattern.compile("\n\n(\\d+=====译文=====\\d+)\n\n");

    /**
     * The folder name under the app's external files dir (Context.getExternalFilesDir(null)), or
     * under the external storage when there is no application yet.
     */
    public static String getAppDir(String name) {
        Context context = MyApplication.getAppContext();
        File root = context != null ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        return new File(root, name).getPath();
    }

    /**
     * Makes every folder of Constant and PlusConstant that is missing.
     */
    public static void CreateFile() {
        String[] dirs = {
                Constant.LOCAL_OTG_PATH, Constant.mLocalAudioPath, Constant.mSyncAudioPath,
                Constant.mResultAudioPath, Constant.mLocalPath, new File(Constant.mJsonPath).getParent(),
                Constant.mTmpPath, Constant.SBC_SPEECH,
                PlusConstant.LOCAL_OTG_PATH, PlusConstant.mLocalAudioPath, PlusConstant.mSyncAudioPath,
                PlusConstant.mOpusAudioPath, PlusConstant.mResultPath, new File(PlusConstant.mJsonPath).getParent(),
                PlusConstant.playDir, PlusConstant.tmpDir
        };
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists() && !file.mkdirs()) {
                Logger.error(TAG, "CreateFile: 创建文件夹失败" + dir);
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true when nothing is left at path
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteAll(new File(path));
    }

    private static boolean deleteAll(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAll(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * The whole text of a UTF-8 file, line breaks kept; "" when the file is missing or unreadable.
     */
    public static String readTxtContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, "readTxtContent: 读取失败" + path + e.getLocalizedMessage());
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file's text with content (UTF-8), making its folder when missing.
     *
     * @return true when written
     */
    public static boolean writeText(String path, String content) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "writeText: 写入失败" + path + e.getLocalizedMessage());
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The file's size for display: "512B", "1.50KB", "2.25MB", "1.00GB".
     */
    public static String getFileSize(String path) {
        long size = new File(path).length();
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }

    /**
     * Milliseconds as "HH:mm:ss" (whole seconds, rounded down): 3725000 gives "01:02:05".
     */
    public static String toTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The recognized text of the lyrics: the text of each non-empty line, one per line.
     */
    public static String getShareTxt(List<Lyrics> lyricsList) {
        StringBuilder builder = new StringBuilder();
        if (lyricsList == null) {
            return "";
        }
        for (Lyrics lyrics : lyricsList) {
            if (lyrics != null && !TextUtils.isEmpty(lyrics.txt)) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(lyrics.txt);
            }
        }
        return builder.toString();
    }

    /**
     * Saves the lyrics as JSON to jsonPath and their text (getShareTxt) to txtPath. The screens
     * then write txtPath again with their language line and translation.
     */
    public static void saveTxt(List<Lyrics> lyricsList, String txtPath, String jsonPath) {
        writeText(jsonPath, new Gson().toJson(lyricsList));
        writeText(txtPath, getShareTxt(lyricsList));
    }

    /**
     * Reads a transcript file in the layout the screens write (RealTranFragment.saveAllTxt and
     * the other saveAllTxt): recognized text, a blank line, the language line
     * "recItem=====译文=====tranItem", a blank line, the translation (possibly empty).
     * <p>
     * Returns those three parts [text, language line, translation]; a file without a language
     * line gives [its whole text]; a missing or empty file gives an empty list.
     */
    public static List<String> readTxtFile(String path) {
        List<String> parts = new ArrayList<>();
        String content = readTxtContent(path);
        if (TextUtils.isEmpty(content)) {
            return parts;
        }
        Matcher matcher = LANGUAGE_LINE.matcher(content);
        if (matcher.find()) {
            parts.add(content.substring(0, matcher.start()));
            parts.add(matcher.group(1));
            parts.add(content.substring(matcher.end()));
        } else {
            parts.add(content);
        }
        return parts;
    }

    /*
     * Info files hold one line per recording, "KEY=VALUE\n", where KEY is the audio file's name
     * with its extension ("2024-01-05 12_30_45.wav"). The list tasks take the text after the last
     * "=" of the line naming a file.
     */

    /** KEY of an info line matches name given with or without its extension. */
    private static boolean keyMatches(String line, String name) {
        int eq = line.indexOf('=');
        if (eq < 0 || TextUtils.isEmpty(name)) {
            return false;
        }
        String key = line.substring(0, eq);
        if (key.equals(name)) {
            return true;
        }
        int dot = key.lastIndexOf('.');
        return dot > 0 && key.substring(0, dot).equals(name);
    }

    private static String valueOf(String line) {
        return line.substring(line.indexOf('=') + 1);
    }

    /** The lines of an info file, without empty ones. */
    private static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        for (String line : readTxtContent(path).split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static boolean writeLines(String path, List<String> lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line).append("\n");
        }
        return writeText(path, builder.toString());
    }

    /**
     * Records the city of a recording: the line "fileName=city" replaces any line of that file.
     */
    public static void writeCityInfo(String path, String fileName, String city) {
        List<String> lines = readLines(path);
        List<String> kept = new ArrayList<>();
        for (String line : lines) {
            if (!keyMatches(line, fileName)) {
                kept.add(line);
            }
        }
        kept.add(fileName + "=" + city);
        writeLines(path, kept);
    }

    /**
     * After a rename: the city line of oldName becomes the line of newName.
     */
    public static void updateCityFile(String path, String oldName, String newName) {
        List<String> lines = readLines(path);
        boolean changed = false;
        for (int i = 0; i < lines.size(); i++) {
            if (keyMatches(lines.get(i), oldName)) {
                lines.set(i, newName + "=" + valueOf(lines.get(i)));
                changed = true;
            }
        }
        if (changed) {
            writeLines(path, lines);
        }
    }

    /**
     * Drops the city line of a deleted recording (name with or without its extension).
     */
    public static void deleteCityFile(String path, String name) {
        removeLines(path, name);
    }

    /**
     * After a synced recording is renamed: its line becomes "newName=mcuName", mcuName being the
     * recording's name on the recorder (the old line's value when mcuName is empty).
     */
    public static void updateReNameFile(String path, String oldName, String newName, String mcuName) {
        List<String> lines = readLines(path);
        List<String> kept = new ArrayList<>();
        String value = mcuName;
        for (String line : lines) {
            if (keyMatches(line, oldName) || keyMatches(line, newName)) {
                if (TextUtils.isEmpty(value)) {
                    value = valueOf(line);
                }
            } else {
                kept.add(line);
            }
        }
        if (!TextUtils.isEmpty(value)) {
            kept.add(newName + "=" + value);
        }
        writeLines(path, kept);
    }

    /**
     * After a sync: the line "fileName.wav=mcuName" ties the synced file (fileName, without
     * extension, in the sync folder) to the recording's name on the recorder.
     */
    public static void saveSyncReNameFile(String path, String fileName, String mcuName) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(mcuName)) {
            return;
        }
        String key = fileName + ".wav";
        List<String> lines = readLines(path);
        List<String> kept = new ArrayList<>();
        for (String line : lines) {
            if (!keyMatches(line, key)) {
                kept.add(line);
            }
        }
        kept.add(key + "=" + mcuName);
        writeLines(path, kept);
    }

    /**
     * Drops the rename line of a deleted recording (name with or without its extension).
     */
    public static void deleteReNameFile(String path, String name) {
        removeLines(path, name);
    }

    private static void removeLines(String path, String name) {
        List<String> lines = readLines(path);
        List<String> kept = new ArrayList<>();
        for (String line : lines) {
            if (!keyMatches(line, name)) {
                kept.add(line);
            }
        }
        if (kept.size() != lines.size()) {
            writeLines(path, kept);
        }
    }

    /**
     * Writes the part of the wav srcPath from startSecond to endSecond (clipped to the audio's
     * end) as the wav dstPath, with the source's header and its sizes set to the part. The byte
     * rate comes from the header; durationMillis (the whole audio's length) stands in when the
     * header has none.
     *
     * @return true when a non-empty part was written
     */
    public static boolean cutAudioFile(String srcPath, String dstPath, int startSecond, int endSecond, long durationMillis) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            Logger.error(TAG, "cutAudioFile: 文件不存在" + srcPath);
            return false;
        }
        RandomAccessFile in = null;
        RandomAccessFile out = null;
        try {
            in = new RandomAccessFile(src, "r");
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                Logger.error(TAG, "cutAudioFile: 不是wav文件" + srcPath);
                return false;
            }
            long byteRate = 0;
            int blockAlign = 1;
            long dataStart = -1;
            long dataLength = 0;
            long pos = 12;
            byte[] chunk = new byte[8];
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = readInt(chunk, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = readInt(fmt, 8);
                    blockAlign = Math.max(1, (fmt[12] & 0xff) | (fmt[13] & 0xff) << 8);
                } else if ("data".equals(id)) {
                    dataStart = pos + 8;
                    dataLength = size;
                    break;
                }
                pos += 8 + size + (size & 1);
            }
            if (dataStart < 0) {
                Logger.error(TAG, "cutAudioFile: 没有音频数据" + srcPath);
                return false;
            }
            if (dataLength <= 0 || dataStart + dataLength > in.length()) {
                dataLength = in.length() - dataStart;
            }
            if (byteRate <= 0 && durationMillis > 0) {
                byteRate = dataLength * 1000 / durationMillis;
            }
            long from = Math.min((long) startSecond * byteRate, dataLength);
            long to = Math.min((long) endSecond * byteRate, dataLength);
            from -= from % blockAlign;
            to -= to % blockAlign;
            if (to <= from) {
                Logger.error(TAG, "cutAudioFile: 切割范围为空" + startSecond + "-" + endSecond);
                return false;
            }
            long partLength = to - from;

            byte[] header = new byte[(int) dataStart];
            in.seek(0);
            in.readFully(header);
            writeInt(header, 4, dataStart - 8 + partLength);
            writeInt(header, (int) dataStart - 4, partLength);

            File dst = new File(dstPath);
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new RandomAccessFile(dst, "rw");
            out.setLength(0);
            out.write(header);
            in.seek(dataStart + from);
            byte[] buffer = new byte[8192];
            long left = partLength;
            while (left > 0) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (len < 0) {
                    break;
                }
                out.write(buffer, 0, len);
                left -= len;
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "cutAudioFile: 切割失败" + e.getLocalizedMessage());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static long readInt(byte[] b, int offset) {
        return (b[offset] & 0xffL) | (b[offset + 1] & 0xffL) << 8 | (b[offset + 2] & 0xffL) << 16 | (b[offset + 3] & 0xffL) << 24;
    }

    private static void writeInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
