/*
 * GoogleSpeak fetches speech for a text from LocalApiServer, writes it to VTR8062/audio/play.mp3
 * on external storage and plays it. The test records the SpeakCallBack events, then checks their
 * order and the saved bytes.
 */
package com.caltadex.philips.vtr5102.google;

import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GoogleSpeak reads a text aloud through the local stand-in of the TTS API.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSpeakTest {

    private final List<String> events = new ArrayList<>();

    /**
     * The same poll as elsewhere: it idles the main looper, sleeps 10 ms and gives up with false
     * after 15 s.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        LocalApiServer.start();
        // Robolectric's player decodes nothing: any file plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void speaksTheText() throws Exception {
        GoogleSpeak speak = new GoogleSpeak();
        speak.init(RuntimeEnvironment.getApplication());
        speak.speak("good morning", 0, new SpeakManager.SpeakCallBack() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onPlaying() {
                events.add("playing");
            }

            @Override
            public void onStop(String msg) {
                events.add("stop:" + msg);
            }
        });
        // Waiting also on any stop event ends a failing run early instead of letting it time out.
        assertTrue(waitFor(() -> events.contains("playing") || events.toString().contains("stop")));
        // The exact order is start and then playing, with no stop before the file has played.
        assertEquals("[start, playing]", events.toString());
        File mp3 = new File(Environment.getExternalStorageDirectory(), "VTR8062/audio/play.mp3");
        // The saved file must match, byte for byte, what the server returns for the same text.
        assertArrayEquals(LocalApiServer.speech("good morning"), Files.readAllBytes(mp3.toPath()));
        speak.release();
    }
}
