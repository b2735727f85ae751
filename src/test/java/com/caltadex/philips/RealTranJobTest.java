package com.caltadex.philips;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.recorder.StandInRecorder;
import stubs.server.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5 on each model, from the scan screen: real-time transcription of the recorder's audio with
 * each sentence translated, then save, share and edit in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTranJobTest {
    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<BtService> service;

    @Before
    public void setUp() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field served = FileProvider.class.getDeclaredField("sCache");
        served.setAccessible(true);
        ((Map<?, ?>) served.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalApiServer.start();
        String root = FileUtils.getAppDir("VTR5102");
        Constant.LOCAL_OTG_PATH = root;
        Constant.mLocalAudioPath = root + "/LocalAudio";
        Constant.mResultPath = root + "/Result/";
        Constant.mResultAudioPath = Constant.mResultPath + "LocalAudio/";
        Constant.mJsonPath = root + "/Json/.";
        root = FileUtils.getAppDir("VTR5102Plus");
        PlusConstant.LOCAL_OTG_PATH = root;
        PlusConstant.mLocalAudioPath = root + "/LocalAudio";
        PlusConstant.mResultPath = root + "/Result/";
        PlusConstant.mJsonPath = root + "/Json/.";
        FileUtils.CreateFile();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        StandInRecorder.uninstall();
        Constant.haveAuth = false;
        Constant.isConnected = false;
        PlusConstant.haveAuth = false;
        PlusConstant.isConnection = false;
    }

    static void waitFor(String what, BooleanSupplier c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) fail("timeout: " + what);
            Thread.sleep(20);
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(String suffix) throws Exception {
        final Intent[] next = {null};
        waitFor(suffix, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().endsWith(suffix), 20000);
        return next[0];
    }

    private <F extends Fragment> F tab(FragmentActivity main, Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void vtr5102TranscribesTranslatesSavesSharesAndEdits() throws Exception {
        StandInRecorder.install(true, false);
        service = Robolectric.buildService(BtService.class).create();
        open(ScanBtActivity.class, null);
        MainActivity main = open(MainActivity.class, started(".MainActivity"));
        waitFor("connected", () -> Constant.isConnected, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Constant.haveAuth = true;

        click(main.findViewById(R.id.main_tranFile));
        View v = tab(main, com.caltadex.philips.vtr5102.ui.fragment.RealTranFragment.class).getView();
        translationOn(v);
        click(v.findViewById(R.id.tran_img));
        waitFor("three sentences translated", () -> count(text(v, R.id.tran_result), "[en] ") >= 3, 30000);
        click(v.findViewById(R.id.tran_img));
        waitFor("stopped", () -> !Constant.isSpeech && !Constant.isRecord, 10000);
        checkShownSavedSharedAndEdited(main, v, Constant.mResultAudioPath, Constant.mJsonPath,
                com.caltadex.philips.vtr5102.ui.SbcPlayRecordActivity.class);
    }

    @Test
    public void plusTranscribesTranslatesSavesSharesAndEdits() throws Exception {
        StandInRecorder.install(false, true);
        service = Robolectric.buildService(BtService.class).create();
        Activity scan = open(ScanBtActivity.class, null);
        ListView devices = scan.findViewById(R.id.bt_list_view);
        waitFor("listed", () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0
                && devices.getVisibility() == View.VISIBLE, 10000);
        shadowOf(devices).performItemClick(0);
        MainPlusActivity main = open(MainPlusActivity.class, started(".MainPlusActivity"));
        waitFor("status", () -> StandInRecorder.plus().received().contains("APP&STE"), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlusConstant.haveAuth = true;

        click(main.findViewById(R.id.main_tranFile));
        View v = tab(main, com.caltadex.philips.vtr5102plus.ui.fragment.RealTranFragment.class).getView();
        translationOn(v);
        click(v.findViewById(R.id.tran_img));
        waitFor("three sentences translated", () -> count(text(v, R.id.tran_result), "[en] ") >= 3, 30000);
        click(v.findViewById(R.id.tran_img));
        waitFor("stopped", () -> !PlusConstant.isSpeech && !PlusConstant.isRecord, 10000);
        checkShownSavedSharedAndEdited(main, v, PlusConstant.mResultPath, PlusConstant.mJsonPath,
                com.caltadex.philips.vtr5102plus.ui.PlayRecordActivity.class);
    }

    private static void translationOn(View tab) {
        click(tab.findViewById(R.id.tran_setting));
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Switch) settings.findViewById(R.id.dlg_tran_switch)).setChecked(true);
        click(settings.findViewById(R.id.dlg_sure));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * After a stop: each sentence heard is shown with its translation; saved, shared, and edited
     * in the player, whose saved edit comes back to the tab.
     */
    private void checkShownSavedSharedAndEdited(FragmentActivity main, View v, String txtDir, String jsonPrefix,
                                                Class<? extends Activity> player) throws Exception {
        // The sentences the engine computed from the recorder's audio, each translated.
        String rec = text(v, R.id.ed_result);
        String[] sentences = rec.split("(?<=Hz\\.)");
        assertTrue(rec, sentences.length >= 3);
        for (String sentence : sentences) {
            assertTrue(sentence, sentence.matches("Voice \\d+, [0-9:.]+-[0-9:.]+: .* s at -\\d+ dB, about \\d+ Hz\\."));
        }
        waitFor("all translated", () -> count(text(v, R.id.tran_result), "[en] ") == sentences.length, 5000);
        String tran = text(v, R.id.tran_result);
        for (String sentence : sentences) {
            assertTrue(tran, tran.contains(LocalApiServer.translate(sentence, "en")));
        }
        ListView list = v.findViewById(R.id.listview);
        List<Lyrics> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((Lyrics) list.getAdapter().getItem(i));
        assertTrue(FileUtils.getShareTxt(rows).replace("\n", "").startsWith(rec));

        // Saved: the transcript with its language line and translation, and the lines as JSON.
        click(v.findViewById(R.id.tv_save));
        assertEquals(main.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(txtDir).listFiles(File::isFile);
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertEquals(Arrays.asList(rec, SharedPreferencesUtils.getFromLan() + "=====\u8bd1\u6587====="
                + SharedPreferencesUtils.getToLan(), tran), FileUtils.readTxtFile(saved[0].getPath()));
        List<Lyrics> json = new Gson().fromJson(FileUtils.readTxtContent(jsonPrefix + name),
                new TypeToken<List<Lyrics>>() { }.getType());
        assertEquals(FileUtils.getShareTxt(rows), FileUtils.getShareTxt(json));

        // Shared: the saved transcript offered to other apps.
        click(v.findViewById(R.id.tv_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + Uri.encode(name)));

        // Edited in the player: the first line changed and saved comes back to the tab.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(v.findViewById(R.id.tv_edit));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(player.getName(), edit.getComponent().getClassName());
        Activity p = open(player, edit);
        RecyclerView lines = p.findViewById(R.id.listview);
        lines.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 1080, 1920);
        click(lines.getChildAt(0).findViewById(R.id.editImg));
        ((EditText) p.findViewById(R.id.modify_et)).setText("Edited line.");
        click(p.findViewById(R.id.edit_sure));
        click(p.findViewById(R.id.img_back));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure));
        assertTrue(p.isFinishing());
        assertTrue(FileUtils.readTxtContent(saved[0].getPath()).startsWith("Edited line."));
        shadowOf(main).receiveResult(edit, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edited line.", ((Lyrics) list.getAdapter().getItem(0)).txt);
    }
}
