/*
 * Drives one plus-model recording through the main screen's record buttons against the recorder
 * stub held by PlusRig, then checks the wav it leaves behind. A fresh PlusRig over a temporary
 * folder is built before the test and closed after it. The test taps start, pause, resume and stop
 * in turn. After each tap it waits until the stub's state, the PlusConstant flags and the
 * on-screen timer all agree, and only then goes on.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.os.Looper;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.PlusRig;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubs.recorder.PlusRecorder;
import stubs.recorder.Recording;

import static com.caltadex.philips.vtr5102plus.PlusRig.click;
import static com.caltadex.philips.vtr5102plus.PlusRig.text;
import static com.caltadex.philips.vtr5102plus.PlusRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the plus model: record on the recorder from the recording tab, kept as a wav. */
@RunWith(RobolectricTestRunner.class)
public class PlusRecordingTest {
    /**
     * Each test gets its own root folder, removed afterwards, and the rig builds its files under
     * it.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private PlusRig rig;

    @Before
    public void setUp() {
        // Here the second argument is false, while PlusSyncTest's BLE-audio tests pass true.
        rig = new PlusRig(root.getRoot(), false);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        rig.close();
    }

    @Test
    public void startPauseResumeStopKeepsTheDecodedAudioWithItsCity() throws Exception {
        // The city placed on the phone here must reappear as the wav's line in audioInfo.txt at
        // the end.
        PlusRig.placePhone(rig.app, "Hangzhou");
        MainPlusActivity main = rig.connect();
        // The count is taken after connecting, so the check at the end looks only for the one
        // entry this test adds, whatever the recorder held before.
        int held = rig.recorder.entries().size();

        // The same img_record_start button starts, pauses and resumes; the current state decides
        // which one happens.
        click(main.findViewById(R.id.img_record_start));
        // The timer must also leave 00:00:00, which shows that the fragment's clock is running and
        // not only the stub.
        waitFor("recording", () -> rig.recorder.state() == PlusRecorder.State.RECORDING
                && !text(main, R.id.time_tv).equals("00:00:00"));
        // Half a real second of recording before the pause, so there is audio on both sides of it.
        Thread.sleep(500);
        click(main.findViewById(R.id.img_record_start));
        // isPause and the left label turning into the continue-record text show that the screen
        // took the pause, not just the stub.
        waitFor("paused", () -> rig.recorder.state() == PlusRecorder.State.PAUSED && PlusConstant.isPause
                && text(main, R.id.record_left).equals(main.getString(R.string.tv_continue_record)));
        String pausedAt = text(main, R.id.time_tv);
        // Three seconds pass on the main looper while paused, and the timer text must not change;
        // a clock that kept ticking would fail the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(pausedAt, text(main, R.id.time_tv));
        click(main.findViewById(R.id.img_record_start));
        // The resume is proven by the timer moving on past the value it held while paused.
        waitFor("resumed", () -> rig.recorder.state() == PlusRecorder.State.RECORDING && PlusConstant.isRecord
                && !text(main, R.id.time_tv).equals(pausedAt));
        click(main.findViewById(R.id.img_record_stop));
        // Stop counts only when all three agree: the stub is idle, isRecord is cleared and the
        // timer is back at zero.
        waitFor("stopped", () -> rig.recorder.state() == PlusRecorder.State.IDLE && !PlusConstant.isRecord
                && text(main, R.id.time_tv).equals("00:00:00"));

        List<PlusRecorder.Entry> entries = rig.recorder.entries();
        assertEquals(held + 1, entries.size());
        Recording made = entries.get(entries.size() - 1).recording;
        // The wav name comes from the recording's mcuName through Tool.dateTosiData, the same
        // conversion the app's file names use.
        String name = Tool.dateTosiData(made.mcuName());
        File wav = new File(PlusConstant.mLocalAudioPath, name + ".wav");
        // The wav and its city line may appear after the stopped state, so they are waited on
        // rather than checked at once.
        waitFor("wav written", () -> wav.exists() && FileUtils.readTxtContent(
                PlusConstant.LOCAL_OTG_PATH + "/audioInfo.txt").contains(name + ".wav=Hangzhou"));
        // Every 20 ms frame the recorder sent while not paused, decoded.
        long samples = (wav.length() - 44) / 2;
        // Bytes after the 44-byte WAV header, two per sample, are compared with a tolerance of 640
        // samples. For example, a 48 044-byte file gives 24 000 samples and passes for any
        // lengthSamples from 23 360 to 24 640.
        assertTrue(samples + " of " + made.lengthSamples(), Math.abs(samples - made.lengthSamples()) <= 2 * 320);
        // The intermediate pcm must be removed once the wav is written.
        assertTrue(!new File(PlusConstant.mLocalAudioPath, name + ".pcm").exists());
    }
}
