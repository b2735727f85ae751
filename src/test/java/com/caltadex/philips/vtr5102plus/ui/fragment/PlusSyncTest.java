/*
 * Exercises the plus sync list on both tab variants, against PlusRig's recorder stub, in four
 * scenarios. The first is pausing a transfer and resuming it in a new main screen. The second is
 * folder listing with single and select-all deletes on the BLE-audio model. The third stops a sync
 * on the pre-Android-8 player and goes on from the saved point, and the fourth queues two syncs on
 * that older tab. Each test builds its own rig with the model flag it needs. openSyncTab and row
 * read the ListView's SyncBean items. The assertions watch four things: the rows' flags
 * (isSyncing, isDisPause, isWaiting, isSync), the DisPlusBean rows LitePal keeps for a paused
 * transfer, the commands the stub received, and the files under PlusConstant's paths.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102plus.PlusRig;
import com.caltadex.philips.vtr5102plus.bean.DisPlusBean;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.ui.PlayRecord2Activity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubs.recorder.PlusRecorder;
import stubs.recorder.Recording;
import stubs.server.LocalApiServer;

import static com.caltadex.philips.vtr5102plus.PlusRig.click;
import static com.caltadex.philips.vtr5102plus.PlusRig.dialogClick;
import static com.caltadex.philips.vtr5102plus.PlusRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the plus model on the sync tab (SyncFragment, the tab of Android 8 and up):
 * the recorder's list, syncs with progress, pause and resume from the saved point, and deletes on
 * the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlusSyncTest {
    /**
     * Each test's root folder, handed to the rig and deleted afterwards.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    /**
     * Assigned inside each test, because the model flag differs from test to test; tearDown closes
     * whichever rig was built.
     */
    private PlusRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Clicks the sync tab, then waits until the adapter exists and holds exactly the expected
     * number of rows. On the BLE-audio model these rows are folders until one is tapped.
     */
    private ListView openSyncTab(MainPlusActivity main, int rows) {
        click(main.findViewById(R.id.main_syncFile));
        ListView list = main.findViewById(R.id.file_list);
        // The null check comes first because the adapter may not be set when the tab has only just
        // opened.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * clear() zeroes every field, milliseconds included, so two calls with the same day and hour
     * give equal instants.
     */
    private static Calendar at(int day, int hour) {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2024, Calendar.MAY, day, hour, 0, 0);
        return start;
    }

    /**
     * Every adapter item on this list is a SyncBean; the cast relies on that.
     */
    private static SyncBean row(ListView list, int position) {
        return (SyncBean) list.getAdapter().getItem(position);
    }

    /** The synced wav holds every frame of the recording, decoded, and its city line. */
    private static void assertSynced(Recording recording, String name) {
        // Exact equality: bytes after the 44-byte header, two per sample, must match lengthSamples
        // with no tolerance, unlike the recording test.
        File wav = new File(PlusConstant.mSyncAudioPath, name + ".wav");
        assertEquals(recording.lengthSamples(), (wav.length() - 44) / 2);
        // Synced audio gets its city line in syncInfo.txt, not in audioInfo.txt.
        assertTrue(FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/syncInfo.txt").contains(name + ".wav=Suzhou"));
    }

    @Test
    public void syncsPausesAndResumesFromTheSavedPointInANewMainScreen() throws Exception {
        // Flat list with no folders: the held recording plus the stub's others make five rows.
        rig = new PlusRig(root.getRoot(), false);
        // A long recording, the newest, so the transfer can be paused half way.
        Recording longOne = rig.recorder.hold("", at(20, 8), 20.0);
        PlusRig.placePhone(rig.app, "Suzhou");
        MainPlusActivity main = rig.connect();
        // The newly held recording is the newest, and the assert below checks that it sits in row
        // 0.
        ListView list = openSyncTab(main, 5);
        assertEquals(longOne.mcuName(), row(list, 0).getMcuName());

        // The first tap on an idle row starts its sync.
        shadowOf(list).performItemClick(0);
        // mOpusAudioPath is joined with no separator, so it is expected to end in one.
        File opus = new File(PlusConstant.mOpusAudioPath + row(list, 0).getFileName() + ".opus");
        // A tenth of the audio is in, so the saved point lies well inside the recording.
        waitFor("transfer under way", () -> row(list, 0).isSyncing()
                && opus.length() > longOne.lengthSamples() / 320 * 80 / 10);
        // A tap on the row that is syncing pauses it.
        shadowOf(list).performItemClick(0);
        waitFor("paused", () -> row(list, 0).isDisPause() && !PlusConstant.isSync);
        // Pausing stores exactly one saved point.
        List<DisPlusBean> saved = LitePal.findAll(DisPlusBean.class);
        assertEquals(1, saved.size());
        DisPlusBean point = saved.get(0);
        // The saved fileSize is the opus size on disk at the pause. The total uses integer
        // division: a lengthSamples of 320 100 gives 1000 × 80 = 80 000.
        assertEquals(opus.length(), point.getFileSize());
        assertEquals(longOne.lengthSamples() / 320 * 80, point.getTotalSize());
        // The progress must lie strictly between 0 and 100, so the pause really happened midway.
        assertTrue(point.getFileSize() < point.getTotalSize() && point.getSyncPro() > 0 && point.getSyncPro() < 100);

        // A new main screen (the old one disconnects as it goes) shows the row paused at its point.
        rig.close(main);
        // The new main screen must rebuild the row's paused state from the stored DisPlusBean, not
        // from memory.
        main = rig.connect();
        ListView again = openSyncTab(main, 5);
        assertTrue(row(again, 0).isDisPause());
        // The restored row carries the same byte offset that was saved.
        assertEquals(point.getFileSize(), row(again, 0).getDisBean().getFileSize());
        // A tap on a paused row resumes it from the saved point.
        shadowOf(again).performItemClick(0);
        // The next one, tapped during that sync: it waits its turn, then syncs from the start.
        waitFor("resumed", () -> row(again, 0).isSyncing());
        // Row 1 is tapped while row 0 syncs, and the waiting state is asserted at once, with no
        // wait.
        shadowOf(again).performItemClick(1);
        assertTrue(row(again, 1).isWaiting());
        waitFor("both synced", () -> row(again, 0).isSync() && row(again, 1).isSync());
        // The resume command carries the mcuName and the saved size, padded to nine digits under
        // Locale.US; a size of 8000 gives 000008000.
        assertTrue(rig.recorder.received().contains(String.format(Locale.US, "APP&C&%s&%09d",
                longOne.mcuName(), point.getFileSize())));
        // This recording is taken by index from the stub's entries, and its audio is checked
        // against row 1's file name.
        Recording next = rig.recorder.entries().get(2).recording;
        assertSynced(longOne, row(again, 0).getFileName());
        assertSynced(next, row(again, 1).getFileName());
        // Finishing the resumed sync leaves no saved point behind.
        assertEquals(0, LitePal.findAll(DisPlusBean.class).size());
        // renameInfo.txt maps each synced wav name back to the recorder's mcuName.
        String renamed = FileUtils.readTxtContent(PlusConstant.LOCAL_OTG_PATH + "/renameInfo.txt");
        assertTrue(renamed, renamed.contains(row(again, 0).getFileName() + ".wav=" + longOne.mcuName())
                && renamed.contains(row(again, 1).getFileName() + ".wav=" + next.mcuName()));
    }

    @Test
    public void bleAudioModelSyncsFromAFolderAndDeletesOneAndAll() throws Exception {
        // true selects the BLE-audio model, whose list opens on folders.
        rig = new PlusRig(root.getRoot(), true);
        PlusRig.placePhone(rig.app, "Suzhou");
        MainPlusActivity main = rig.connect();
        // Folders A to D, then folder A's two recordings.
        ListView list = openSyncTab(main, 4);
        // Tapping folder row 0 sends APP&LIST&A; the list then shows three rows.
        shadowOf(list).performItemClick(0);
        waitFor("folder A listed", () -> list.getAdapter().getCount() == 3);
        assertTrue(rig.recorder.received().contains("APP&LIST&A"));

        // In the folder view, a tap on row 0 syncs that recording.
        shadowOf(list).performItemClick(0);
        waitFor("synced", () -> row(list, 0).isSync());
        PlusRecorder.Entry newest = rig.recorder.entries().get(1);
        // The sync command names both the folder and the recording.
        assertTrue(rig.recorder.received().contains("APP&U&A&" + newest.recording.mcuName()));
        String synced = row(list, 0).getFileName();
        assertSynced(newest.recording, synced);

        // Delete one: edit, tick the second row, delete on the recorder, confirm.
        click(main.findViewById(R.id.edit_file));
        // In edit mode a tap ticks row 1 instead of syncing it.
        shadowOf(list).performItemClick(1);
        // Chooses deletion on the recorder, then confirms in the next dialog.
        dialogClick(R.id.dlg_bottom_device, 0);
        dialogClick(R.id.dlg_sure, 0);
        waitFor("one deleted", () -> list.getAdapter().getCount() == 2);
        // The stub itself must have dropped the entry, not only the list.
        assertEquals(2, rig.recorder.entries().size());

        // Delete all: edit, select all, delete on the recorder, confirm.
        click(main.findViewById(R.id.edit_file));
        // tv_all ticks every row before the same delete-and-confirm steps.
        click(main.findViewById(R.id.tv_all));
        dialogClick(R.id.dlg_bottom_device, 0);
        dialogClick(R.id.dlg_sure, 0);
        // APP&UPDATA must also reach the stub before the delete-all counts as done.
        waitFor("all deleted", () -> rig.recorder.received().contains("APP&UPDATA") && list.getAdapter().getCount() == 1);
        assertEquals(1, rig.recorder.entries().size());
        // The single entry left is in folder B.
        assertEquals("B", rig.recorder.entries().get(0).dir);
        // Deleted on the recorder, gone from the phone too.
        assertTrue(!new File(PlusConstant.mSyncAudioPath, synced + ".wav").exists());
    }

    /** The main screen, past the licence, as onCreate sets it up on Android before 8. */
    private MainPlusActivity connectBeforeAndroid8() throws Exception {
        // Connects first, then sets the statics, so they hold for every tap that follows on this
        // screen.
        PlusRig.placePhone(rig.app, "Suzhou");
        MainPlusActivity main = rig.connect();
        PlusConstant.haveAuth = true;
        // What onCreate decides there: the Sync2Fragment tab, and BtService decoding.
        MainPlusActivity.isHighVersion = false;
        return main;
    }

    /** The player that the tab before Android 8 opens once the recorder answers a tap. */
    private ActivityController<PlayRecord2Activity> openPlayer() {
        // A one-slot array lets the lambda keep the intent it found. getNextStartedActivity
        // removes each intent it returns, so intents for other activities are passed over.
        Intent[] next = {null};
        waitFor("the player", () -> (next[0] = shadowOf(rig.app).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(PlayRecord2Activity.class.getName()));
        // Builds the player from the very intent the app started.
        return rig.open(PlayRecord2Activity.class, next[0]);
    }

    @Test
    public void bleAudioModelBeforeAndroid8StopsResumesAndReadsAloudAtTheEnd() throws Exception {
        // The stub API server that the player's translation calls reach.
        LocalApiServer.start();
        rig = new PlusRig(root.getRoot(), true);
        // Held in folder A, so it shows among that folder's four rows.
        Recording longOne = rig.recorder.hold("A", at(22, 9), 20.0);
        MainPlusActivity main = connectBeforeAndroid8();
        ListView list = openSyncTab(main, 4);
        shadowOf(list).performItemClick(0);
        waitFor("folder A listed", () -> list.getAdapter().getCount() == 4);
        // The name is read before syncing and is checked later against the synced wav.
        String name = row(list, 0).getFileName();

        // Progress on the player, then the user leaves it and stops the sync.
        shadowOf(list).performItemClick(0);
        // On this tab, a tap on the row opens the player, which shows the progress.
        ActivityController<PlayRecord2Activity> first = openPlayer();
        TextView progress = first.get().findViewById(R.id.tv_sync_pro);
        // length > 1 skips an empty or bare-"%" text before parsing; for example "12.5%" parses to
        // 12.5.
        waitFor("a tenth synced", () -> progress.length() > 1
                && Float.parseFloat(progress.getText().toString().replace("%", "")) >= 10);
        // Leaving the player and confirming stops the sync, finishes the activity and pauses the
        // row.
        click(first.get().findViewById(R.id.img_back));
        dialogClick(R.id.dlg_sure, 0);
        waitFor("stopped", () -> first.get().isFinishing() && row(list, 0).isDisPause() && !PlusConstant.isSync);
        rig.close(first);
        DisPlusBean point = LitePal.findAll(DisPlusBean.class).get(0);
        // The saved offset must lie strictly inside the file and be a whole multiple of 82 bytes.
        assertTrue(point.getFileSize() > 0 && point.getFileSize() < point.getTotalSize() && point.getFileSize() % 82 == 0);

        // A new main screen finds the same point beside the partial audio, and syncs on from it.
        rig.close(main);
        main = connectBeforeAndroid8();
        ListView again = openSyncTab(main, 4);
        shadowOf(again).performItemClick(0);
        // The row is paused again only once folder A's rows are back.
        waitFor("folder A listed", () -> again.getAdapter().getCount() == 4 && row(again, 0).isDisPause());
        assertEquals(point.getFileSize(), row(again, 0).getDisBean().getFileSize());
        // ShadowMediaPlayer needs media info for a path before a player uses it; this gives the
        // synced wav a 20 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlusConstant.mSyncAudioPath + "/" + name + ".wav"),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        shadowOf(again).performItemClick(0);
        PlayRecord2Activity player = openPlayer().get();
        // The sync is done only when the row reports it and the player's resultLog shows the
        // sync_end text.
        waitFor("synced", () -> row(again, 0).isSync() && PlusRig.text(player, R.id.resultLog).equals(player.getString(R.string.sync_end)));
        assertSynced(longOne, name);

        // Translation on, then read aloud through the player built at the sync's end.
        File speech = new File(Environment.getExternalStorageDirectory(), "tts.mp3");
        // The same registration for the speech file, with a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speech.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the one built for speech can be
        // found.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        // Opens settings, turns translation on, and confirms.
        click(player.findViewById(R.id.img_setting));
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tran_switch)).setChecked(true);
        dialogClick(R.id.dlg_sure, 0);
        waitFor("translated", () -> PlusRig.text(player, R.id.tran_text).length() > 0);
        click(player.findViewById(R.id.img_tts));
        // Reading aloud passes once any collected player is playing with the speech file as its
        // source.
        waitFor("read aloud", () -> players.stream().anyMatch(p -> p.isPlaying()
                && DataSource.toDataSource(speech.getPath()).equals(shadowOf(p).getDataSource())));
    }

    @Test
    public void theTabBeforeAndroid8TranscribesAndTranslatesWhileSyncingQueuedFilesInTurn() throws Exception {
        LocalApiServer.start();
        rig = new PlusRig(root.getRoot(), false);
        // Two held recordings an hour apart join the stub's others, making six rows.
        Recording first = rig.recorder.hold("", at(21, 9), 5.0);
        Recording second = rig.recorder.hold("", at(21, 10), 5.0);
        MainPlusActivity main = connectBeforeAndroid8();
        ListView list = openSyncTab(main, 6);
        // The older flow shows Sync2Fragment, not SyncFragment.
        assertTrue(PlusRig.tab(main, Sync2Fragment.class).isVisible());

        // Row 1 holds the earlier of the two, going by the check in the loop below.
        shadowOf(list).performItemClick(1);
        waitFor("first syncing", () -> row(list, 1).isSyncing());
        // Tapped during the sync: waits its turn.
        shadowOf(list).performItemClick(0);
        // The second tap, made during the first sync, only queues its row.
        assertTrue(row(list, 0).isWaiting());
        waitFor("both synced", () -> row(list, 1).isSync() && row(list, 0).isSync());

        // The target language value, looked up by the index stored in preferences.
        String to = main.getResources().getStringArray(R.array.tran_lang_value)[SharedPreferencesUtils.getToLan()];
        // The header line expected before the translated text.
        String header = "=====" + SharedPreferencesUtils.getToLan() + "\n\n";
        for (int i = 0; i < 2; i++) {
            SyncBean synced = row(list, i);
            // Row 0 is the later recording and row 1 the earlier one.
            assertSynced(i == 0 ? second : first, synced.getFileName());
            // The transcript, then the translation of its sentences, the first one at least.
            String said = synced.getLyricsList().get(0).txt;
            // Keeps everything up to and including " Hz.", which is the four characters added to
            // the index.
            String firstSentence = said.substring(0, said.indexOf(" Hz.") + 4);
            String txt = FileUtils.readTxtContent(PlusConstant.mResultPath + synced.getFileName() + ".txt");
            // The result file must start with the transcript, and then hold the header followed by
            // the stub server's translation of the first sentence.
            assertTrue(txt, firstSentence.startsWith("Voice 1, 0:00.") && txt.startsWith(said)
                    && txt.contains(header + LocalApiServer.translate(firstSentence, to)));
        }
        // Both syncs finished, so no paused point is left behind.
        assertEquals(0, LitePal.findAll(DisPlusBean.class).size());
    }
}
