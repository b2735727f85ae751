/*
 * Turns pcm files into wavs through AudioRecordFunc, then checks how SyncAudioListTask lists them.
 * setUp points the PlusConstant paths at a temporary folder. list runs the task's doInBackground
 * directly on the test thread, handing it a main-looper Handler, then idles the looper. It expects
 * exactly one message, with what 103, carrying a List<SyncBean>. The city set before each
 * conversion ends up as that wav's city line. tearDown resets the city and AUIO_NAME statics.
 */
package com.caltadex.philips.vtr5102plus.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioRecordFunc;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plus recordings lists: decoded audio becomes a wav with its city line (AudioRecordFunc), and
 * SyncAudioListTask matches each wav with its folder's city line, transcript and lyrics.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAudioListTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Message> messages = new ArrayList<>();
    /**
     * Each message is copied with Message.obtain, because the looper recycles the original once
     * handleMessage returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        String root = tmp.getRoot().getPath();
        PlusConstant.LOCAL_OTG_PATH = root;
        PlusConstant.mLocalAudioPath = root + "/LocalAudio";
        PlusConstant.mSyncAudioPath = root + "/SyncAudio";
        PlusConstant.mResultPath = root + "/Result/";
        // Json file names are appended straight after "/.", as the meeting entry below shows.
        PlusConstant.mJsonPath = root + "/Json/.";
        new File(PlusConstant.mLocalAudioPath).mkdirs();
        new File(PlusConstant.mSyncAudioPath).mkdirs();
        new File(root + "/Result").mkdirs();
        new File(root + "/Json").mkdirs();
    }

    @After
    public void tearDown() {
        // Static state this class changes; reset so later tests start empty.
        PlusConstant.city = "";
        AudioFileFunc.AUIO_NAME = "";
    }

    private static void write(String path, String text) throws IOException {
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** name.pcm of the given length in the folder, as BtService's decoder leaves it. */
    private static String pcm(String dir, String name, int bytes) throws IOException {
        // Returns the path, so it can be passed straight into the wav conversion.
        String path = dir + "/" + name + ".pcm";
        Files.write(new File(path).toPath(), new byte[bytes]);
        return path;
    }

    @SuppressWarnings("unchecked")
    private List<SyncBean> list(String dir) {
        messages.clear();
        // doInBackground is called directly, with no execute, so it finishes before the looper is
        // idled; the 103 passed in comes back as the message's what.
        new SyncAudioListTask(handler, dir, 103).doInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals(103, messages.get(0).what);
        return (List<SyncBean>) messages.get(0).obj;
    }

    @Test
    public void localRecordingsGetTheirOwnCityTranscriptAndLyrics() throws IOException {
        String local = PlusConstant.mLocalAudioPath;
        // Two recordings made on the recorder, decoded and saved with the phone's city at the time.
        PlusConstant.city = "Hangzhou";
        // The city in effect at conversion time is the one stored for that wav.
        AudioRecordFunc.getInstance().pcmAudioToWav(pcm(local, "meeting", 32000), local + "/meeting.wav");
        PlusConstant.city = "Ningbo";
        AudioRecordFunc.getInstance().pcmAudioToWav(pcm(local, "team meeting", 64000), local + "/team meeting.wav");
        // An empty city stores no line, and the listed bean's city comes back null.
        PlusConstant.city = "";
        AudioRecordFunc.getInstance().pcmAudioToWav(pcm(local, "note", 16000), local + "/note.wav");
        // A synced file's city line does not belong to the local list.
        write(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt", "note.wav=Shanghai\n");
        // Only meeting gets a transcript and lyrics JSON, which makes it the only transferred
        // bean.
        write(PlusConstant.mResultPath + "meeting.txt", "hello everyone");
        write(PlusConstant.mJsonPath + "meeting.txt",
                "[{\"txt\":\"hello everyone\",\"start\":0.0,\"end\":1.0,\"speaker\":\"1\",\"tranTxt\":\"\"}]");
        // A pcm with no wav beside it is not listed: three beans, not four.
        Files.write(new File(local, "unfinished.pcm").toPath(), new byte[100]);
        // These timestamps fix the order, newest first: note, then team meeting, then meeting.
        new File(local, "meeting.wav").setLastModified(1_700_000_000_000L);
        new File(local, "team meeting.wav").setLastModified(1_700_000_100_000L);
        new File(local, "note.wav").setLastModified(1_700_000_200_000L);

        // The decoded PCM is gone once its wav is written.
        assertFalse(new File(local, "meeting.pcm").exists());

        List<SyncBean> beans = list(local);

        assertEquals(3, beans.size());
        SyncBean note = beans.get(0);
        SyncBean team = beans.get(1);
        SyncBean meeting = beans.get(2);
        assertEquals("note", note.getFileName());
        assertEquals("team meeting", team.getFileName());
        assertEquals("meeting", meeting.getFileName());

        assertEquals("Hangzhou", meeting.getCity());
        assertEquals("Ningbo", team.getCity());
        assertNull(note.getCity());

        assertTrue(meeting.isTransfer());
        assertEquals("hello everyone", meeting.getContent());
        assertEquals(1, meeting.getLyricsList().size());
        assertEquals("hello everyone", meeting.getLyricsList().get(0).txt);
        assertFalse(team.isTransfer());
        assertNull(team.getLyricsList());

        // Durations scale at 32 pcm bytes per millisecond: 32 000 bytes give 1000 ms and 64 000
        // give 2000; the next test's 48 000 give 1500.
        assertEquals(Tool.toPlayTime(1000), meeting.getFileLongTime());
        assertEquals(Tool.toPlayTime(2000), team.getFileLongTime());
        assertEquals(local + "/meeting.wav", meeting.getFilePath());
        // A local wav also counts as synced.
        assertTrue(meeting.isSync());
    }

    @Test
    public void aFinishedSyncIsListedWithTheSyncCityAndAnnounced() throws IOException {
        // At sync time the phone's city is Suzhou, while audioInfo.txt holds Hangzhou for the same
        // name.
        PlusConstant.city = "Suzhou";
        AudioFileFunc.AUIO_NAME = "2024-03-12 09_41_05";
        // The raw pcm is named after AUIO_NAME in SyncAudio, where the sync path reads it.
        pcm(PlusConstant.mSyncAudioPath, AudioFileFunc.AUIO_NAME, 48000);
        write(PlusConstant.LOCAL_OTG_PATH + "/audioInfo.txt", "2024-03-12 09_41_05.wav=Hangzhou\n");

        // BtService's sync decoder ends with these calls; the file's end is announced after the sync's.
        AudioRecordFunc.getInstance().pcmToWav();
        // pcmToWav alone must not announce WRITE_FILE_END.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.caltadex.philips.VTR5102Plus.WRITE_FILE_END".equals(i.getAction())));
        // The announcement follows the APP&OFF message and is the last broadcast once the looper
        // idles.
        Event.sendMsg(new Event.EventSendMsg(2, "", "APP&OFF"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.caltadex.philips.VTR5102Plus.WRITE_FILE_END", sent.get(sent.size() - 1).getAction());
        // The raw sync file is gone after the conversion.
        assertFalse(new File(AudioFileFunc.getSyncRawFilePath()).exists());

        List<SyncBean> beans = list(PlusConstant.mSyncAudioPath);
        assertEquals(1, beans.size());
        assertEquals("2024-03-12 09_41_05", beans.get(0).getFileName());
        // The wav path comes from AUIO_NAME through getSyncWavFilePath.
        assertEquals(AudioFileFunc.getSyncWavFilePath(), beans.get(0).getFilePath());
        // The synced list takes Suzhou from syncInfo.txt and ignores the Hangzhou line in
        // audioInfo.txt.
        assertEquals("Suzhou", beans.get(0).getCity());
        assertEquals(Tool.toPlayTime(1500), beans.get(0).getFileLongTime());
    }
}
