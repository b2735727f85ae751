package com.caltadex.philips.vtr5102.tool;

import android.app.Application;
import android.media.AudioFormat;

import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local recordings list (FileFragment): which wav files it lists and how it finds each one's
 * transcript (where RealTranFragment writes it), lyrics JSON and city line (as AudioRecordFunc and
 * the rename write info.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalAudioListTaskTest {

    private final String infoPath = Constant.LOCAL_OTG_PATH + "/info.txt";

    @Before
    public void emptyFolders() {
        FileUtils.deleteFile(Constant.LOCAL_OTG_PATH);
        FileUtils.CreateFile();
    }

    /** A one-second 16 kHz mono wav named name in the local audio folder. */
    private File wav(String name, long lastModified) throws IOException {
        File pcm = new File(Constant.mTmpPath, name + ".pcm");
        FileOutputStream out = new FileOutputStream(pcm);
        out.write(new byte[32000]);
        out.close();
        File wav = new File(Constant.mLocalAudioPath, name);
        new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .pcmToWav(pcm.getPath(), wav.getPath());
        wav.setLastModified(lastModified);
        return wav;
    }

    private List<RecordingFileBean> list() {
        return new LocalAudioListTask(null, 1).listRecordings();
    }

    @Test
    public void onlyWavFilesAreListedNewestFirst() throws IOException {
        wav("2024-01-05 12_30_45.wav", 1_700_000_000_000L);
        wav("meeting.WAV", 1_700_000_100_000L);
        new File(Constant.mLocalAudioPath, "2024-01-06 08_00_00.pcm").createNewFile();
        new File(Constant.mLocalAudioPath, "folder.wav").mkdirs();

        List<RecordingFileBean> beans = list();

        assertEquals(2, beans.size());
        assertEquals("meeting", beans.get(0).get_title());
        assertEquals("2024-01-05 12_30_45", beans.get(1).get_title());
        assertEquals(new File(Constant.mLocalAudioPath, "meeting.WAV").getPath(), beans.get(0).get_path());
        assertEquals("00:00:01", beans.get(0).get_longTime());
    }

    @Test
    public void transcriptAndLyricsAreFoundWhereRealTranFragmentSavesThem() throws IOException {
        String name = "2024-01-05 12_30_45";
        wav(name + ".wav", 1_700_000_000_000L);
        wav("untranscribed.wav", 1_700_000_000_000L);
        // RealTranFragment: allFilePath = mResultAudioPath + NAME + ".txt",
        // lyricsFilePath = mJsonPath + NAME + ".txt".
        ArrayList<Lyrics> lyrics = new ArrayList<>();
        lyrics.add(new Lyrics("Good morning.", 0, 0, ""));
        FileUtils.writeText(Constant.mResultAudioPath + name + ".txt", "Good morning.\n\n1=====译文=====0\n\n早上好。");
        FileUtils.writeText(Constant.mJsonPath + name + ".txt", new Gson().toJson(lyrics));
        // A JSON without its transcript is not read.
        FileUtils.writeText(Constant.mJsonPath + "untranscribed.txt", new Gson().toJson(lyrics));

        RecordingFileBean done = null;
        RecordingFileBean notDone = null;
        for (RecordingFileBean bean : list()) {
            if (bean.get_title().equals(name)) {
                done = bean;
            } else {
                notDone = bean;
            }
        }

        assertTrue(done.isTransfer());
        assertEquals(Constant.mResultAudioPath + name + ".txt", done.get_resultPath());
        assertEquals("Good morning.\n\n1=====译文=====0\n\n早上好。", done.get_content());
        assertEquals(1, done.getLyricsList().size());
        assertEquals("Good morning.", done.getLyricsList().get(0).txt);
        // The hidden JSON name the rename in FileFragment keeps ("." + name + ".txt").
        assertEquals("." + name + ".txt", new File(done.getJsonPath()).getName());

        assertFalse(notDone.isTransfer());
        assertNull(notDone.getLyricsList());
        assertEquals("", notDone.getJsonPath());
    }

    @Test
    public void cityComesFromTheInfoLineOfTheFile() throws IOException {
        wav("a.wav", 1_700_000_000_000L);
        wav("b.wav", 1_700_000_100_000L);
        wav("c.wav", 1_700_000_200_000L);
        FileUtils.writeCityInfo(infoPath, "a.wav", "Paris");
        FileUtils.writeCityInfo(infoPath, "b.wav", "Lyon");
        // A new line for a file replaces its old one.
        FileUtils.writeCityInfo(infoPath, "a.wav", "Berlin");
        // Renaming c.wav's old name moves its line to the new name.
        FileUtils.writeCityInfo(infoPath, "old.wav", "Rome");
        FileUtils.updateCityFile(infoPath, "old.wav", "c.wav");

        List<RecordingFileBean> beans = list();

        assertEquals("c", beans.get(0).get_title());
        assertEquals("Rome", beans.get(0).get_city());
        assertEquals("Lyon", beans.get(1).get_city());
        assertEquals("Berlin", beans.get(2).get_city());

        // Deleting a recording drops its line (the plus passes names without extension).
        FileUtils.deleteCityFile(infoPath, "b");
        assertNull(list().get(1).get_city());
        assertEquals("a.wav=Berlin\nc.wav=Rome\n", FileUtils.readTxtContent(infoPath));
    }
}
