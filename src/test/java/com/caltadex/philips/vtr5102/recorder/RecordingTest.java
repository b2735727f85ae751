/*
 * Drives the main screen's record button through start, pause, resume and stop against a simulated
 * recorder, using the screen helpers inherited from RecorderScreens. It checks that the timer
 * freezes while paused and reads "00:00:00" after stop. It then rebuilds the local wav name from
 * the recorder's last recording. It checks that wav's length and loudness, its city line in
 * info.txt, and two frames the recorder received.
 */
package com.caltadex.philips.vtr5102.recorder;

import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102plus.PlusRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import stubs.recorder.Recording;
import stubs.recorder.Vtr5102Recorder.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** For the vtr5102: record on the recorder; the phone keeps the headset (SCO) copy. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends RecorderScreens {

    @Test
    public void startPauseResumeStopKeepsTheWavAndItsCity() throws Exception {
        // The phone's city is set before connecting, so the finished recording's line in info.txt
        // must read name=Shanghai.
        PlusRig.placePhone(app, "Shanghai");

        MainActivity main = connect();
        pass(4000);
        TextView timer = main.findViewById(R.id.time_tv);
        click(main, R.id.img_record_start);
        waitFor("recording", () -> Constant.isRecord && recorder().state() == State.RECORDING);
        // A plain string comparison works because the timer text is zero-padded, e.g. "00:00:10"
        // sorts after "00:00:02" at the '1'.
        waitFor("the timer", () -> timer.getText().toString().compareTo("00:00:02") >= 0);

        click(main, R.id.img_record_start);
        waitFor("paused", () -> Constant.isPause && recorder().state() == State.PAUSED);
        String pausedAt = timer.getText().toString();
        // If the 1.5 s pass changes the text, the pause did not stop the timer.
        pass(1500);
        assertEquals(pausedAt, timer.getText().toString());

        click(main, R.id.img_record_start);
        waitFor("resumed", () -> Constant.isRecord && recorder().state() == State.RECORDING);
        pass(1500);
        click(main, R.id.img_record_stop);
        waitFor("stopped", () -> !Constant.isRecord && recorder().state() == State.IDLE);
        assertEquals("00:00:00", timer.getText().toString());

        List<Recording> held = recorder().recordings();
        String n = held.get(held.size() - 1).mcuName();
        // Slices the recorder's digit name into the local file name, e.g. "20240519140211" becomes
        // "2024-05-19 14_02_11.wav"; substring(12) takes whatever follows the seconds.
        String name = n.substring(0, 4) + "-" + n.substring(4, 6) + "-" + n.substring(6, 8) + " "
                + n.substring(8, 10) + "_" + n.substring(10, 12) + "_" + n.substring(12) + ".wav";
        File wav = new File(Constant.mLocalAudioPath, name);
        waitFor("the wav", wav::exists);
        // About the time the recorder recorded, less the pause, in the recorder's voice.
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Skips the 44-byte header and counts 2·RATE bytes per second with truncating division,
        // e.g. at RATE 16000 a 112044-byte file gives 3.
        long seconds = (bytes.length - 44) / (2L * Recording.RATE);
        // The range allows about 2 s before the pause plus 1.5 s after resume, with slack for
        // polling delays.
        assertTrue("seconds " + seconds, seconds >= 2 && seconds <= 8);
        ByteBuffer pcm = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        int loud = 0;
        while (pcm.remaining() >= 2) {
            // getShort is widened to int before abs, so -32768 gives 32768 instead of overflowing.
            loud = Math.max(loud, Math.abs(pcm.getShort()));
        }
        // A peak above 1000 shows the file holds the recorder's sound rather than silence.
        assertTrue(loud > 1000);
        assertTrue(FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/info.txt").contains(name + "=Shanghai"));
        assertReceived("AE 08 03 00 00 0B 00 BF");
        assertReceived("AE 08 02 00 00 0A 00 BF");
    }
}
