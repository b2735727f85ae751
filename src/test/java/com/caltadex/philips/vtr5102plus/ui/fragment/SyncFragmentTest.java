/*
 * Tests SyncFragment without PlusRig, by feeding it recorder replies directly. setUp points each
 * PlusConstant path at a temporary folder and fixes the connection flags. It also registers the
 * test on EventBus, so onCommand collects each RecordEvent the fragment posts. reply posts an
 * EventSendMsg, as BtService hands one on, and then idles the main looper. openSyncTab picks the
 * recorder name before building the activity. waitFor polls up to 500 times with 20 ms sleeps,
 * about ten seconds.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.actions.asc.jni.ASCDecoder;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.FTools;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the plus sync tab (the recorder's replies posted as BtService posts them): the list
 * refresh and the decoding of a file synced from the BLE-audio model.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The commands the fragment sent, kept in the order they were posted.
     */
    private final List<Event.RecordEvent> commands = new ArrayList<>();
    private ActivityController<MainPlusActivity> controller;

    /**
     * EventBus's default thread mode delivers on the posting thread, so commands arrive during the
     * click that causes them.
     */
    @Subscribe
    public void onCommand(Event.RecordEvent event) {
        commands.add(event);
    }

    @Before
    public void setUp() {
        String root = tmp.getRoot().getPath();
        PlusConstant.LOCAL_OTG_PATH = root;
        PlusConstant.mLocalAudioPath = root + "/LocalAudio";
        PlusConstant.mSyncAudioPath = root + "/SyncAudio";
        // mOpusAudioPath and mResultPath end in a slash, and mJsonPath in "/.", because callers
        // append file names to them directly.
        PlusConstant.mOpusAudioPath = root + "/OpusAudio/";
        PlusConstant.mResultPath = root + "/Result/";
        PlusConstant.mJsonPath = root + "/Json/.";
        // All five folders exist before the activity starts.
        for (String dir : new String[]{"LocalAudio", "SyncAudio", "OpusAudio", "Result", "Json"}) {
            new File(root, dir).mkdirs();
        }
        // The flags are static, so each test starts connected, not recording, not paused and not
        // syncing, whatever ran before.
        PlusConstant.isConnection = true;
        PlusConstant.isRecord = false;
        PlusConstant.isPause = false;
        PlusConstant.isSync = false;
        // Registered last, once the paths and flags are in place.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops later tests' events from reaching this instance.
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // connName is static; clearing it keeps the next test from starting with this one's
        // recorder.
        PlusConstant.connName = "";
    }

    /** The plus main screen connected to the named recorder, on its sync tab. */
    private SyncFragment openSyncTab(String recorderName) {
        // Set before the activity is built, so the screen sees this name from the start; the
        // second test's name carries BLE.
        PlusConstant.connName = recorderName;
        controller = Robolectric.buildActivity(MainPlusActivity.class).setup();
        controller.get().onViewClicked(controller.get().findViewById(R.id.main_syncFile));
        idle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SyncFragment) {
                return (SyncFragment) fragment;
            }
        }
        throw new AssertionError("no sync tab");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reply of the recorder, as BtService hands it on. */
    private static void reply(String msg) {
        // Idling here lets the fragment handle the reply before the next line runs.
        EventBus.getDefault().post(new Event.EventSendMsg(1, "", msg));
        idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 tries at 20 ms each; the final assert re-checks the condition, so a late
        // success still passes.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    private static SyncBean row(SyncFragment sync, int position) {
        // Reads the fragment's fileList field directly rather than looking the view up.
        return (SyncBean) sync.fileList.getAdapter().getItem(position);
    }

    @Test
    public void refreshGoesOnPastARecordingAlsoKeptOnThePhone() throws Exception {
        SyncFragment sync = openSyncTab("VTR5102PLUS-3C4D");
        reply("MCU&F&20240312094105");
        reply("MCU&F&20240311080000");
        // LIST&002 follows two F replies; the rows keep the order of those replies.
        reply("MCU&LIST&002");
        // Expected names use the same Tool.dateTosiData conversion that the fragment applies to
        // reply names.
        String kept = Tool.dateTosiData("20240312094105");
        String synced = Tool.dateTosiData("20240311080000");
        assertEquals(kept, row(sync, 0).getFileName());
        assertEquals(synced, row(sync, 1).getFileName());
        // The first recording's audio is also kept on the phone, the second one is synced.
        Files.write(new File(PlusConstant.mLocalAudioPath, kept + ".pcm").toPath(), new byte[32000]);
        FTools.getInstance().pcmToWav(PlusConstant.mLocalAudioPath + "/" + kept + ".pcm",
                PlusConstant.mLocalAudioPath + "/" + kept + ".wav");
        Files.write(new File(PlusConstant.mSyncAudioPath, synced + ".pcm").toPath(), new byte[32000]);
        FTools.getInstance().pcmToWav(PlusConstant.mSyncAudioPath + "/" + synced + ".pcm",
                PlusConstant.mSyncAudioPath + "/" + synced + ".wav");

        // Back to the app: the list is rebuilt from the local files.
        controller.pause().resume();

        // Polled, because the rebuild finishes only after the main looper has run.
        waitFor(() -> row(sync, 1).getFilePath() != null);
        assertTrue(row(sync, 1).isSync());
        // The synced row must point at the wav in SyncAudio, joined with a slash.
        assertEquals(PlusConstant.mSyncAudioPath + "/" + synced + ".wav", row(sync, 1).getFilePath());
    }

    @Test
    public void aFileSyncedFromTheBleAudioModelDecodesWholeFrames() throws Exception {
        SyncFragment sync = openSyncTab("VTR5102PLUS-BLE-5E6F");
        // Folder A, its one recording, and a tap on it.
        sync.fileList.performItemClick(null, 0, 0);
        idle();
        reply("MCU&F&A&20240312094105");
        reply("MCU&LIST&001");
        // Cleared so that index 0 holds only the command sent by the next tap.
        commands.clear();
        sync.fileList.performItemClick(null, 0, 0);
        idle();
        // The command and its argument arrive in separate fields: recMsg carries APP&U and info
        // carries the folder and name.
        assertEquals("APP&U", commands.get(0).recMsg);
        assertEquals("A&20240312094105", commands.get(0).info);

        // The recorder sends 100 ASC frames of a steady tone level; BtService appends them to the file.
        short[] steady = new short[ASCDecoder.FRAME_SAMPLES];
        Arrays.fill(steady, (short) 1000);
        int frames = 100;
        // Written where AudioFileFunc puts the opus file, which is where BtService would append
        // incoming frames.
        try (FileOutputStream out = new FileOutputStream(AudioFileFunc.getOpusFilePath())) {
            for (int i = 0; i < frames; i++) {
                out.write(ASCDecoder.encodeFrame(steady, 0));
            }
        }
        // The size reply is the byte count, frames × FRAME_BYTES, padded to nine digits.
        reply("MCU&U&" + String.format("%09d", frames * ASCDecoder.FRAME_BYTES));
        reply("MCU&OFF");

        // Decoding has ended once the row stops reporting isDecode.
        waitFor(() -> !row(sync, 0).isDecode());
        byte[] wav = Files.readAllBytes(new File(AudioFileFunc.getSyncWavFilePath()).toPath());
        short[] samples = new short[(wav.length - 44) / 2];
        // Reads the samples after the 44-byte header as little-endian 16-bit values, the order WAV
        // uses.
        ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        // Exactly 100 × FRAME_SAMPLES samples: whole frames only, none dropped and none padded.
        assertEquals(frames * ASCDecoder.FRAME_SAMPLES, samples.length);
        for (int i = 0; i < samples.length; i++) {
            assertEquals("sample " + i, 1000, samples[i]);
        }
    }
}
