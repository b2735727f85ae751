/*
 * Runs MyRecognizer on audio files built by TestAudio. Every message its
 * MessageStatusRecogListener posts is copied into a list through a main-looper handler, and the
 * checks then look the list up by message code. A complete wav read with the listener's flag false
 * gives three 1002 sentences, 1001 audio messages, 1006 and the end code 1005. A raw file opened
 * through InFileStream and appended to after start gives the sentences but no 1005 until stop2,
 * and never 1006. A path that does not exist gives 401 to the listener built with true and 4 to
 * the one built with false.
 */
package com.caltadex.philips.vtr5102.speech.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltadex.philips.TestAudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The recognizer the screens use when Tool.isBaiduRec picks it: the handler codes it posts for a
 * player's file, for a live screen's growing raw file, and for a source that cannot be opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRecognizerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message once handleMessage returns, so a copy is kept instead
            // of the original, whose fields could be cleared.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    /**
     * Returns each matching message's obj in arrival order, so index 0 is the first such message.
     */
    private List<Object> objects(int what) {
        List<Object> out = new ArrayList<>();
        for (Message message : messages) {
            if (message.what == what) {
                out.add(message.obj);
            }
        }
        return out;
    }

    private boolean has(int what) {
        for (Message message : messages) {
            if (message.what == what) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> params(Object infile, boolean acceptAudio) {
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("accept-audio-data", acceptAudio);
        params.put("vad.endpoint-timeout", 0);
        params.put("infile", infile);
        return params;
    }

    @Test
    public void playerFileGivesSentencesAudioAndEnd() throws Exception {
        File wav = TestAudio.wav(folder.newFile("memo.wav"), TestAudio.pcm(TestAudio.THREE_STRETCHES));
        MyRecognizer recognizer = new MyRecognizer(RuntimeEnvironment.getApplication(),
                new MessageStatusRecogListener(handler, false));

        recognizer.start(params(wav.getPath(), true));
        TestAudio.await(() -> has(1005));

        List<Object> sentences = objects(1002);
        assertEquals(3, sentences.size());
        // Index 1 is the second sentence in the order the recognizer posted it.
        assertTrue((String) sentences.get(1), ((String) sentences.get(1)).contains("0.8 s"));
        assertFalse(objects(1001).isEmpty());
        // Each 1006 pushes back the players' end of transcription.
        assertTrue(has(1006));
    }

    @Test
    public void liveRawFileIsFollowedUntilStopped() throws Exception {
        File raw = folder.newFile("rec.pcm");
        // The stream must be set before start, because the infile string below names
        // InFileStream.create16kStream(), which reads the stream set here.
        InFileStream.reset();
        InFileStream.setInputStream(new FileInputStream(raw));
        MyRecognizer recognizer = new MyRecognizer(RuntimeEnvironment.getApplication(),
                new MessageStatusRecogListener(handler, true));

        recognizer.start(params("#com.caltadex.philips.vtr5102.speech.manager.InFileStream.create16kStream()", false));
        // The decoder appends to the file after recognition has started.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(raw, true)) {
            out.write(TestAudio.pcm(TestAudio.THREE_STRETCHES));
        }
        TestAudio.await(() -> objects(1002).size() == 3);
        // With the source still open, three sentences arrive and no end.
        assertFalse(has(1005));

        // stop2 is what ends a live recognition; only then does 1005 arrive.
        recognizer.stop2();
        TestAudio.await(() -> has(1005));
        assertFalse(has(1006));
    }

    @Test
    public void missingSourceIsAnInitFailureForLiveScreensAndAnErrorForPlayers() throws Exception {
        String missing = new File(folder.getRoot(), "none.wav").getPath();

        // Both recognizers post to the same handler; the one built with true must give 401 and the
        // one built with false must give 4.
        new MyRecognizer(RuntimeEnvironment.getApplication(), new MessageStatusRecogListener(handler, true))
                .start(params(missing, true));
        new MyRecognizer(RuntimeEnvironment.getApplication(), new MessageStatusRecogListener(handler, false))
                .start(params(missing, true));
        TestAudio.await(() -> has(401) && has(4));

        // The first code-4 message carries the source error constant as its obj.
        assertEquals(MyRecognizer.ERROR_AUDIO_SOURCE, objects(4).get(0));
    }
}
