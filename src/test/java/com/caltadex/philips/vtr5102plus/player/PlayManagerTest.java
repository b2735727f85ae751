/*
 * Checks the shared PlayManager against Robolectric's ShadowMediaPlayer, where the playback
 * position advances only as main-looper time is idled forward. One callback instance counts end
 * and error reports and records the latest progress. Each test inits the player with that
 * callback, drives the looper, and reads the counters; the player is released after every test.
 */
package com.caltadex.philips.vtr5102plus.player;

import android.os.Looper;

import com.caltadex.philips.TestAudio;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plus player screen's player plays a file from a point, reports its progress while
 * playing, pauses, and tells the end, or an error for a file it cannot open.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts at -1 so that a reported position of 0 can be told apart from no report at all.
     */
    private final AtomicInteger progress = new AtomicInteger(-1);
    private final AtomicInteger ends = new AtomicInteger();
    private final AtomicInteger errors = new AtomicInteger();
    private final PlayManager.PlayCallBack callBack = new PlayManager.PlayCallBack() {
        @Override
        public void playEnd() {
            ends.incrementAndGet();
        }

        @Override
        public void playError() {
            errors.incrementAndGet();
        }

        @Override
        public void playProgress(int position) {
            progress.set(position);
        }
    };

    @After
    public void release() {
        // getInstance returns one player for all tests, so it is released here before another test
        // inits it.
        PlayManager.getInstance().release();
    }

    @Test
    public void playsFromAPointReportsProgressPausesAndEnds() throws Exception {
        File wav = TestAudio.wav(folder.newFile("memo.wav"), TestAudio.pcm(new double[][]{{2.0, 440}}));
        // Registers the file with the shadow player as 2000 ms long with no preparation delay, so
        // init can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PlayManager player = PlayManager.getInstance();
        player.init(wav.getPath(), callBack);
        assertEquals(2000, player.getDuration());

        player.seekTo(500);
        player.startPlay();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The player was seeked to 500 ms and then ran for 700 ms of looper time: 500 + 700 =
        // 1200.
        assertEquals(1200, player.getCurrentPosition());
        TestAudio.await(() -> progress.get() == 1200);

        player.pausePlay();
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // While paused, 300 ms of looper time leaves the position unchanged.
        assertEquals(1200, player.getCurrentPosition());

        player.startPlay();
        // From 1200 ms, 900 ms of looper time passes the 2000 ms end, since only 800 ms remain.
        // Playback therefore completes and playEnd fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(player.isPlaying());
        assertEquals(1, ends.get());
        assertEquals(0, errors.get());
    }

    @Test
    public void aFileThatCannotBeOpenedIsAnError() {
        String gone = new File(folder.getRoot(), "gone.wav").getPath();
        // Setting this path as the data source throws the given IOException, which init must turn
        // into a single playError call.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("no such file"));
        PlayManager.getInstance().init(gone, callBack);
        assertEquals(1, errors.get());
    }
}
