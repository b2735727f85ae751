package com.caltadex.philips.vtr5102.recorder;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.DisBean;
import com.caltadex.philips.vtr5102.bean.SyncBean;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102.ui.SbcSyncPlayActivity;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;

import stubs.recorder.Recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the vtr5102: list the recorder's recordings and sync them, transcribed; the sync screen
 * starts with translation off, and its switch translates the synced transcript.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends RecorderScreens {
    private static final String SECOND = "2024-05-19 14_02_11";

    private ListView syncTab(MainActivity main) throws InterruptedException {
        click(main, R.id.main_syncFile);
        ListView list = main.findViewById(R.id.file_list);
        // Three recordings, newest first, and the list's closing row.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    private static SyncBean row(ListView list, int i) {
        return (SyncBean) list.getAdapter().getItem(i);
    }

    private SbcSyncPlayActivity sync(ListView list, int i) throws InterruptedException {
        shadowOf(list).performItemClick(i);
        return open(SbcSyncPlayActivity.class, started(SbcSyncPlayActivity.class));
    }

    @Test
    public void syncsPausesStopsAndResumesFromTheSavedPoint() throws Exception {
        // The player the sync screen opens on the synced wav.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7500, 0));
        Constant.haveAuth = true;
        MainActivity main = connect();
        pass(4000);
        ListView list = syncTab(main);
        assertEquals("2024-05-20 08_45_00", row(list, 0).getFileName());
        assertEquals(SECOND, row(list, 1).getFileName());

        // Sync the second: progress and transcript while it plays, untranslated; pause, resume, stop.
        SbcSyncPlayActivity play = sync(list, 1);
        TextView progress = play.findViewById(R.id.tv_sync_pro);
        TextView translation = play.findViewById(R.id.tran_text);
        waitFor("progress", () -> progress.getText().toString().matches("([3-9][0-9]|100)%"));
        click(play, R.id.sync_img);
        waitFor("paused", () -> SyncFragment.playStatus == 2 && !recorder().isPlaying());
        String pausedAt = progress.getText().toString();
        pass(1000);
        assertEquals(pausedAt, progress.getText().toString());
        click(play, R.id.sync_img);
        waitFor("resumed", () -> SyncFragment.playStatus == 1 && recorder().isPlaying());
        click(play, R.id.img_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure).performClick();
        waitFor("stopped", () -> play.isDestroyed() && SyncFragment.playStatus == 0);

        // The resume point is stored: the recorder's position and what was transcribed so far.
        List<DisBean> saved = LitePal.findAll(DisBean.class);
        assertEquals(1, saved.size());
        DisBean point = saved.get(0);
        assertEquals(SECOND, point.getDisName());
        assertTrue(point.getDisTime() > 1000 && point.getDisTime() < 7500);
        assertTrue(point.getDisMsg().startsWith("AE 12 18 05 13 0E 02 0B "));
        assertTrue(point.getRecText().contains("Voice"));
        assertTrue(point.getTranText().isEmpty() && translation.getText().length() == 0);

        // The app is closed and started again: it finds the point and syncs on from there to the end.
        pass(1000);
        close(main);
        Constant.haveAuth = true;
        MainActivity main2 = connect();
        pass(4000);
        ListView list2 = syncTab(main2);
        assertTrue(row(list2, 1).isDisPause());
        SbcSyncPlayActivity play2 = sync(list2, 1);
        waitFor("the resume command", () -> recorder().received().contains(point.getDisMsg()));
        waitFor("synced", () -> SyncFragment.playStatus == 0 && new File(Constant.mSyncAudioPath, SECOND + ".wav").exists());
        long bytes = new File(Constant.mSyncAudioPath, SECOND + ".wav").length() - 44;
        assertEquals(7.5, bytes / 2.0 / Recording.RATE, 1.0);
        String text = FileUtils.readTxtContent(Constant.mLocalPath + SECOND + ".txt");
        assertTrue(text, text.contains("Voice") && text.contains("=====译文====="));
        assertTrue(new File(Constant.mJsonPath + SECOND + ".txt").exists());
        assertTrue(LitePal.findAll(DisBean.class).isEmpty());
        waitFor("marked synced", () -> row(list2, 1).isSync());

        // Translation switched on in the screen's settings: the synced transcript is translated.
        click(play2, R.id.img_setting);
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tran_switch)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure).performClick();
        TextView translation2 = play2.findViewById(R.id.tran_text);
        waitFor("translated", () -> translation2.getText().length() > 0);

        // A second file, straight through.
        close(play2);
        sync(list2, 0);
        waitFor("synced too", () -> new File(Constant.mSyncAudioPath, "2024-05-20 08_45_00.wav").exists());
    }
}
