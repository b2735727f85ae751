/*
 * Drives AudioRecordFunc and RecordThread against Robolectric's ShadowAudioRecord, with the source
 * replaced by a fake microphone that counts in captured every byte it hands out. setUp points
 * Constant's storage paths into the temporary folder. tearDown closes the singleton, clears the
 * source and resets the static city and AUIO_NAME, since these statics outlive a single test. The
 * tests compare raw and WAV file sizes, WAV header fields, the info text lines and the WRITE_FILE
 * broadcasts with what the microphone delivered.
 */
package com.caltadex.philips.vtr5102.tool.audio;

import android.content.Intent;

import com.caltadex.philips.vtr5102.sbc.RecordThread;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vtr5102 phone-side copy of a recording: the microphone is captured into the raw
 * file of the recording's name across pause and resume, and stopping turns it into the wav in the
 * local folder with its city line, between WRITE_FILE_START and WRITE_FILE_END.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordFuncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Bytes the fake microphone has handed out. */
    private long captured;

    @Before
    public void setUp() {
        String root = tmp.getRoot().getPath();
        Constant.LOCAL_OTG_PATH = root;
        Constant.mLocalAudioPath = root + "/LocalAudio";
        Constant.mSyncAudioPath = root + "/SyncAudio";
        // A microphone giving 20 ms of 16 kHz 16-bit audio per read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The sleep paces reads like a real device. An interrupted read returns 0
                    // bytes so a stopping thread is not held up.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                // 20 ms of 16 kHz 16-bit mono is 16000 × 2 × 0.02 = 640 bytes, and smaller
                // requested buffers are filled only up to their size.
                int size = Math.min(sizeInBytes, 640);
                for (int i = 0; i < size; i++) {
                    audioData[offsetInBytes + i] = (byte) i;
                }
                // Reads run on the recording thread while the test reads captured on its own
                // thread. Both sides lock the same test instance.
                synchronized (AudioRecordFuncTest.this) {
                    captured += size;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // The singleton outlives the test, so it is closed here before the next test uses it.
        AudioRecordFunc.getInstance().close();
        ShadowAudioRecord.clearSource();
        Constant.city = "";
        AudioFileFunc.AUIO_NAME = "";
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only the WRITE_FILE actions are kept, so other broadcasts the app sends do not
            // change the counts.
            if (intent.getAction() != null && intent.getAction().startsWith("com.caltadex.philips.vtr5102.WRITE_FILE")) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    @Test
    public void recordingPausedAndResumedIsSavedAsOneWavWithItsCity() throws Exception {
        AudioRecordFunc func = AudioRecordFunc.getInstance();
        Constant.city = "Hangzhou";
        func.initFile();
        // the name the recorder reports for the recording it started
        AudioFileFunc.AUIO_NAME = "2024-03-12 09_41_05";

        func.startRecord();
        // The status goes 1 while recording, 2 when paused and 0 after stop.
        assertEquals(1, AudioFileFunc.isStatus);
        // 150 ms lets about seven 20 ms reads through.
        Thread.sleep(150);
        func.pauseRecord();
        assertEquals(2, AudioFileFunc.isStatus);
        long afterPause = new File(AudioFileFunc.getRawFilePath()).length();
        assertTrue(afterPause > 0);
        // Pausing leaves the raw file in place and makes no WAV yet, so conversion happens only on
        // stop.
        assertFalse(new File(AudioFileFunc.getWavFilePath()).exists());

        // A second startRecord resumes into the same raw file. The later dataSize > afterPause
        // check shows the second stretch was appended, not written over the first.
        func.startRecord();
        Thread.sleep(150);
        func.stopRecord();
        assertEquals(0, AudioFileFunc.isStatus);

        File wav = new File(Constant.mLocalAudioPath + "/2024-03-12 09_41_05.wav");
        assertTrue(wav.exists());
        // The raw file is removed once it has been converted.
        assertFalse(new File(AudioFileFunc.getRawFilePath()).exists());
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // The data size at header offset 40 matching captured shows that no read was lost across
        // the pause and that nothing was written twice.
        long dataSize = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(40);
        synchronized (this) {
            assertEquals(captured, dataSize);
        }
        assertTrue(dataSize > afterPause);
        assertEquals(16000, ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(24));

        assertTrue(FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/info.txt")
                .contains("2024-03-12 09_41_05.wav=Hangzhou"));
        List<String> sent = broadcasts();
        // Exactly one START and one END notice are sent, even with a pause in between.
        assertEquals(2, sent.size());
        assertEquals("com.caltadex.philips.vtr5102.WRITE_FILE_START", sent.get(0));
        assertEquals("com.caltadex.philips.vtr5102.WRITE_FILE_END", sent.get(1));
    }

    @Test
    public void realTimeCaptureWritesItsLastReadWhenStopped() throws Exception {
        AudioFileFunc.AUIO_NAME = "2024-03-12 11_00_00";
        RecordThread thread = new RecordThread();
        AtomicLong handedOn = new AtomicLong();
        // The callback adds up every buffer handed on, which is compared with the raw file length
        // after the thread ends.
        thread.setOnSendAudioStream((audio, size) -> handedOn.addAndGet(audio.length));
        thread.startRecord();
        Thread.sleep(150);
        thread.stopRecord(true);
        // join waits for the thread to finish, so the raw file is complete before its length is
        // read.
        thread.join();
        // every buffer read and handed to the engine is also in the raw file
        assertEquals(handedOn.get(), new File(AudioFileFunc.getRawFilePath()).length());
    }

    @Test
    public void syncedAudioGoesToTheSyncFolderAndNothingHappensWithoutAudio() throws IOException {
        AudioFileFunc.AUIO_NAME = "2024-03-12 10_00_00";
        Constant.city = "Suzhou";
        // no raw audio: no wav and no saving notice
        AudioRecordFunc.getInstance().syncPcmToWav();
        // With no raw file, no WAV is made.
        assertFalse(new File(AudioFileFunc.getSyncWavFilePath()).exists());
        // No broadcast is sent either when there is no raw audio.
        assertTrue(broadcasts().isEmpty());

        // The test creates the sync folder itself before writing the raw file into it.
        new File(Constant.mSyncAudioPath).mkdirs();
        Files.write(new File(AudioFileFunc.getSyncRawFilePath()).toPath(), new byte[3200]);
        AudioRecordFunc.getInstance().syncPcmToWav();

        // 3200 raw bytes plus the 44-byte header gives 3244.
        assertEquals(44 + 3200, new File(Constant.mSyncAudioPath + "/2024-03-12 10_00_00.wav").length());
        assertTrue(FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/syncInfo.txt")
                .contains("2024-03-12 10_00_00.wav=Suzhou"));
        // With audio present, the START and END pair is sent.
        assertEquals(2, broadcasts().size());
    }
}
