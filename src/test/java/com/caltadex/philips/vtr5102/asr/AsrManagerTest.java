/*
 * Runs AsrManager's Sibichi engine from start to finish: a generated WAV is transcribed, a request
 * is stopped during upload and then sent again, a missing path is given, a silent file is sent,
 * and PCM is streamed in 1280-byte chunks. Each test passes an AudioEvents or RealEvents object,
 * and the SDK's callbacks fill that object's fields. TestAudio.await polls until the field that
 * marks the awaited event is set, and only then are the other fields asserted. setUp calls
 * initSibichi before every test, because every start call relies on it.
 */
package com.caltadex.philips.vtr5102.asr;

import android.app.Application;

import com.aispeech.AIError;
import com.caltadex.philips.TestAudio;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sibichi transcription through AsrManager and the SDK listener adapters: a recorded file becomes
 * timed lines with speakers, fed audio becomes sentences, and the file errors the
 * players handle (cancel during upload, then the retry; an unusable file).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsrManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test method, so this callback and its lists start empty
     * in every test.
     */
    private final AudioEvents audio = new AudioEvents();

    @Before
    public void setUp() {
        AsrManager.getInstance().initSibichi();
    }

    @Test
    public void fileTranscriptionGivesTimedLinesWithSpeakersInTurn() throws Exception {
        // The expected times below show the three voiced stretches in THREE_STRETCHES: 0.3–1.3 s,
        // 1.9–2.7 s and 3.3–4.5 s.
        File wav = TestAudio.wav(folder.newFile("meeting.wav"), TestAudio.pcm(TestAudio.THREE_STRETCHES));

        AsrManager.getInstance().startSibichiAudioAsr(2, wav.getPath(), audio);
        // lyrics is set only in recognitionResult, so non-null means the final result arrived.
        TestAudio.await(() -> audio.lyrics != null);

        assertEquals(3, audio.lyrics.size());
        double[][] times = {{0.3, 1.3}, {1.9, 2.7}, {3.3, 4.5}};
        // Each line's text carries its own duration, end minus start: 1.3−0.3 = 1.0 s, 2.7−1.9 =
        // 0.8 s and 4.5−3.3 = 1.2 s.
        String[] lengths = {"1.0 s", "0.8 s", "1.2 s"};
        for (int i = 0; i < 3; i++) {
            Lyrics line = audio.lyrics.get(i);
            // A delta of 0.021 allows about 20 ms of error on each bound.
            assertEquals(times[i][0], line.start, 0.021);
            assertEquals(times[i][1], line.end, 0.021);
            assertTrue(line.txt, line.txt.contains(lengths[i]));
        }
        // The first and third lines share one speaker label and the second has another, so the
        // labels follow the turns.
        assertEquals(Arrays.asList("\u8bb2\u8bdd\u4eba1", "\u8bb2\u8bdd\u4eba2", "\u8bb2\u8bdd\u4eba1"),
                Arrays.asList(audio.lyrics.get(0).speaker, audio.lyrics.get(1).speaker, audio.lyrics.get(2).speaker));
        assertTrue(audio.text.startsWith("\u8bb2\u8bdd\u4eba1\uff1a"));
        // The last progress value for upload and for the task must be 100; get(size−1) throws if
        // nothing was reported.
        assertEquals(Integer.valueOf(100), audio.upload.get(audio.upload.size() - 1));
        assertEquals(Integer.valueOf(100), audio.task.get(audio.task.size() - 1));
        assertTrue(audio.ended);
    }

    @Test
    public void cancelDuringUploadIsReportedAndARetryTranscribes() throws Exception {
        File wav = TestAudio.wav(folder.newFile("call.wav"), TestAudio.pcm(TestAudio.THREE_STRETCHES));

        // What a player does on the back key or its 80 s timeout while the file uploads.
        AsrManager.getInstance().startSibichiAudioAsr(1, wav.getPath(), audio);
        // Stopping right after the start hits the upload phase, which is reported as errId
        // "74146".
        AsrManager.getInstance().stopSibichiAudioAsr();
        TestAudio.await(() -> audio.error != null);
        assertEquals("74146", new JSONObject(audio.error.toString()).getString("errId"));
        // After 400 ms lyrics must still be null, so a cancelled request delivers no late result.
        TestAudio.settle(400);
        assertNull(audio.lyrics);

        // The players' retry sends the same request again.
        AudioEvents retry = new AudioEvents();
        // A new callback keeps the retry's events apart from the cancelled request's.
        AsrManager.getInstance().startSibichiAudioAsr(1, wav.getPath(), retry);
        TestAudio.await(() -> retry.lyrics != null);
        assertEquals(3, retry.lyrics.size());
        assertNull(retry.error);
    }

    @Test
    public void unreadableFileEndsWithItsDescription() throws Exception {
        String missing = new File(folder.getRoot(), "gone.wav").getPath();

        // This overload takes a language string first; the path is never created in the folder.
        AsrManager.getInstance().startSibichiAudioAsr("en", 2, missing, audio);
        TestAudio.await(() -> audio.error != null);

        // The players stop on "074143" with a text and show the text.
        JSONObject error = new JSONObject(audio.error.toString());
        // Compared as a string, so the leading zero in "074143" matters, unlike cancel's "74146".
        assertEquals("074143", error.getString("errId"));
        assertTrue(error.getString("error").contains("gone.wav"));
        TestAudio.settle(300);
        assertNull(audio.lyrics);
    }

    @Test
    public void silentFileGivesAnEmptyTranscript() throws Exception {
        // A two-second file with no voiced stretch.
        File wav = TestAudio.wav(folder.newFile("quiet.wav"), TestAudio.pcm(new double[][]{{2.0, 0}}));

        AsrManager.getInstance().startSibichiAudioAsr(2, wav.getPath(), audio);
        TestAudio.await(() -> audio.lyrics != null);

        // Silence still ends in a result: an empty list, not null and not an error.
        assertTrue(audio.lyrics.isEmpty());
        assertNull(audio.error);
    }

    @Test
    public void fedAudioGivesOneSentencePerVoicedStretch() throws Exception {
        RealEvents real = new RealEvents();
        AsrManager.getInstance().startSibichiRealAsr(true, real);
        // Feeding starts only after recognitionStart.
        TestAudio.await(() -> real.started);

        byte[] pcm = TestAudio.pcm(TestAudio.THREE_STRETCHES);
        // Chunks are 1280 bytes and Math.min shortens the last one; a 3000-byte buffer, for
        // example, goes out as 1280, 1280 and 440.
        for (int offset = 0; offset < pcm.length; offset += 1280) {
            byte[] chunk = Arrays.copyOfRange(pcm, offset, Math.min(pcm.length, offset + 1280));
            AsrManager.getInstance().upSibichiFeed(chunk, chunk.length);
        }
        AsrManager.getInstance().stopSibichiRealAsr();
        TestAudio.await(() -> real.ended);

        // There is one final sentence per voiced stretch, with the same durations as in the file
        // test.
        assertEquals(3, real.sentences.size());
        assertTrue(real.sentences.get(0).contains("1.0 s"));
        assertTrue(real.sentences.get(2).contains("1.2 s"));
        assertFalse(real.partials.isEmpty());
        assertTrue(real.endedAfterSentences);
    }

    private static class AudioEvents implements AudioRecognitionCallback {
        final List<Integer> upload = new ArrayList<>();
        final List<Integer> task = new ArrayList<>();
        ArrayList<Lyrics> lyrics;
        String text;
        AIError error;
        boolean ended;

        @Override
        public void recognitionStart() {
        }

        @Override
        public void recognitionEnd() {
            ended = true;
        }

        @Override
        public void recognitionError(AIError error) {
            this.error = error;
        }

        @Override
        public void recognitionResult(String msg, ArrayList<Lyrics> lyricsList) {
            text = msg;
            lyrics = lyricsList;
        }

        @Override
        public void recognitionProcess(int process) {
            task.add(process);
        }

        @Override
        public void uploadFileProcess(int process) {
            upload.add(process);
        }
    }

    private static class RealEvents implements RealRecognitionCallback {
        final List<String> partials = new ArrayList<>();
        final List<String> sentences = new ArrayList<>();
        boolean started;
        boolean ended;
        boolean endedAfterSentences;

        @Override
        public void recognitionTemResult(String msg) {
            partials.add(msg);
        }

        @Override
        public void recognitionAllResult(String msg) {
            sentences.add(msg);
        }

        @Override
        public void recognitionStart() {
            started = true;
        }

        @Override
        public void recognitionEnd() {
            ended = true;
            // Whether all three sentences had arrived is recorded at end time, so a sentence that
            // comes later can't make the check pass.
            endedAfterSentences = sentences.size() == 3;
        }

        @Override
        public void recognitionError() {
        }

        @Override
        public void recognitionError(AIError error) {
        }
    }
}
