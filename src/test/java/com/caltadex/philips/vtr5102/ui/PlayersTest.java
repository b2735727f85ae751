package com.caltadex.philips.vtr5102.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.aispeech.AIError;
import com.caltadex.philips.AppStart;
import com.caltadex.philips.TestAudio;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;
import com.caltadex.philips.vtr5102.bean.SyncBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the vtr5102, behind the licence flag: the player of a phone recording
 * (SbcPlayRecordActivity, opened from the local file list as a user opens it) and the errors it
 * handles from the file transcription (the licence errors, the timeout, the retries); and the
 * player of a recording synced from the recorder (SbcSyncPlayRecordActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private static final String SPEAKER_1 = "\u8bb2\u8bdd\u4eba1\uff1a";
    private static final String SPEAKER_2 = "\u8bb2\u8bdd\u4eba2\uff1a";
    /** The folder paths this test points at its own app's folders (put back afterwards). */
    private static final String[] FOLDERS = {"LOCAL_OTG_PATH", "mLocalAudioPath", "mSyncAudioPath",
            "mResultPath", "mResultAudioPath", "mLocalPath", "mJsonPath", "mTmpPath"};

    private Application app;
    private MainActivity main;
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ServiceController<BtService> service;
    private final List<Event.RecTranEvent> requests = new ArrayList<>();
    private final Map<String, Object> folders = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Library state this run's app must not share with screens and services of earlier tests
        // in the same sandbox: EventBus's subscribers and ButterKnife's one-tap-per-frame flag.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field tapAccepted = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        tapAccepted.setAccessible(true);
        tapAccepted.setBoolean(null, true);
        AppStart.launch();
        app = RuntimeEnvironment.getApplication();
        // The folders of this run's app (the folder paths and the FileProvider's roots are kept
        // for the life of the process, while each test has its own external files dir).
        Field served = FileProvider.class.getDeclaredField("sCache");
        served.setAccessible(true);
        ((Map<?, ?>) served.get(null)).clear();
        for (String folder : FOLDERS) {
            folders.put(folder, Constant.class.getField(folder).get(null));
        }
        String root = FileUtils.getAppDir("VTR5102");
        Constant.LOCAL_OTG_PATH = root;
        Constant.mLocalAudioPath = root + "/LocalAudio";
        Constant.mResultPath = root + "/Result/";
        Constant.mResultAudioPath = Constant.mResultPath + "LocalAudio/";
        Constant.mJsonPath = root + "/Json/.";
        Constant.mTmpPath = root + "/Tmp/";
        FileUtils.CreateFile();
        Constant.haveAuth = true;
        // A phone recording: three voiced stretches, at 0.3-1.3, 1.9-2.7 and 3.3-4.5 s.
        File wav = TestAudio.wav(new File(Constant.mLocalAudioPath, "meeting.wav"), TestAudio.pcm(TestAudio.THREE_STRETCHES));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(4900, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Closed as the user leaves them: the players stop and let go of their listeners.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
        Constant.haveAuth = false;
        for (String folder : FOLDERS) {
            Constant.class.getField(folder).set(null, folders.get(folder));
        }
    }

    /** The transcription requests the player sends to the service. */
    @Subscribe
    public void onRequest(Event.RecTranEvent event) {
        if (event.status == RecorderActions.START_AUDIO_TXT) {
            requests.add(event);
        }
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The service that transcribes (MyApplication starts it). */
    private void startService() {
        service = Robolectric.buildService(BtService.class, shadowOf(app).getNextStartedService()).create();
    }

    /** The main screen's local file list, as the user taps its only recording. */
    private void tapRecordingInFileList() throws InterruptedException {
        if (main == null) {
            main = open(MainActivity.class, new Intent(app, MainActivity.class));
            click(main.findViewById(R.id.main_recordFile));
        }
        ListView list = main.findViewById(R.id.file_list);
        TestAudio.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player the tap opened. */
    private SbcPlayRecordActivity openFromFileList() throws InterruptedException {
        tapRecordingInFileList();
        Intent intent = playerStarted();
        assertTrue(intent != null);
        return open(SbcPlayRecordActivity.class, intent);
    }

    /** The player's start among what the main screen started (it also asks for permissions). */
    private Intent playerStarted() {
        for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null;
             intent = shadowOf(main).getNextStartedActivity()) {
            if (intent.getComponent() != null
                    && SbcPlayRecordActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The speaker dialog shown before a transcription: the count, then OK. */
    private static void answerSpeakers(int count) {
        Dialog people = showing();
        ((RadioGroup) people.findViewById(R.id.dlg_people_group)).check(count);
        click(people.findViewById(R.id.dlg_sure));
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** A tap; the bound clicks take the next tap only after the main looper ran. */
    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.app.Activity a, int id) {
        click(a.findViewById(id));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The transcript lines the list shows. */
    private static List<String> rows(android.app.Activity a) {
        RecyclerView list = a.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.content_tv)).getText().toString());
        }
        return out;
    }

    /** The line drawn in the highlight colour (only one may be). */
    private static int lit(SbcPlayRecordActivity a) {
        rows(a);
        RecyclerView list = a.findViewById(R.id.listview);
        int blue = a.getResources().getColor(R.color.blue_color);
        int found = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.content_tv)).getCurrentTextColor() == blue) {
                assertEquals("one line lit", -1, found);
                found = i;
            }
        }
        return found;
    }

    /** Runs the main looper a message at a time (the playing player's tick posts itself again). */
    private static void playUntil(TestAudio.Condition condition) {
        for (int i = 0; i < 100000 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("not reached", condition.met());
    }

    /** The shown lines without their speakers, one a line: the text that is saved and translated. */
    private static String transcript(List<String> shown) {
        StringBuilder text = new StringBuilder();
        for (String line : shown) {
            text.append(text.length() > 0 ? "\n" : "").append(line.substring(line.indexOf('\uff1a') + 1));
        }
        return text.toString();
    }

    /** The player playing the file, if one is. */
    private MediaPlayer playing(File file) {
        for (MediaPlayer player : players) {
            if (player.isPlaying() && DataSource.toDataSource(file.getPath()).equals(shadowOf(player).getDataSource())) {
                return player;
            }
        }
        return null;
    }

    /** Whether the app broadcast the action. */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsWithTheLineInPlayLitAndATapOnALineSeeksToIt() throws Exception {
        // A recording transcribed before: its lines and transcript where the player saves them.
        ArrayList<Lyrics> lines = new ArrayList<>();
        lines.add(new Lyrics("Good morning.", 0.3, 1.3, "Anna"));
        lines.add(new Lyrics("Morning, shall we start?", 1.9, 2.7, "Ben"));
        lines.add(new Lyrics("Yes, the first point.", 3.3, 4.5, "Anna"));
        FileUtils.saveTxt(lines, Constant.mResultAudioPath + "meeting.txt", Constant.mJsonPath + "meeting.txt");
        SbcPlayRecordActivity a = openFromFileList();

        // The lines show with their speakers, no new transcription starts, and playback has run
        // through them to the end.
        assertEquals(Arrays.asList("Anna\uff1aGood morning.", "Ben\uff1aMorning, shall we start?",
                "Anna\uff1aYes, the first point."), rows(a));
        assertTrue(requests.isEmpty());
        SeekBar bar = a.findViewById(R.id.sb_program_play);
        assertEquals(4900, bar.getMax());
        assertEquals(2, lit(a));

        // A tap on the second line plays from its start, and that line is lit.
        RecyclerView list = a.findViewById(R.id.listview);
        list.getChildAt(1).findViewById(R.id.content_layout).performClick();
        playUntil(() -> bar.getProgress() < 4900);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() >= 1900 && bar.getProgress() < 2000);
        click(a, R.id.img_record);
        assertEquals(1, lit(a));

        // Played on: between two lines the one just said stays lit, then the next one is.
        a.findViewById(R.id.img_record).performClick();
        playUntil(() -> bar.getProgress() >= 2800);
        assertEquals(1, lit(a));
        playUntil(() -> bar.getProgress() >= 3400);
        assertEquals(2, lit(a));

        list.getChildAt(0).findViewById(R.id.content_layout).performClick();
        playUntil(() -> bar.getProgress() < 3400);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() >= 300 && bar.getProgress() < 400);
        click(a, R.id.img_record);
        assertEquals(0, lit(a));
    }

    @Test
    public void transcribesWithSpeakersTranslatesReadsAloudEditsSavesAndShares() throws Exception {
        startService();
        SbcPlayRecordActivity a = openFromFileList();

        // An untranscribed recording is transcribed on opening, for the speakers the user names.
        answerSpeakers(2);
        TestAudio.await(() -> a.getString(R.string.transfer_finished).equals(text(a, R.id.resultLog)));
        List<String> shown = rows(a);
        assertEquals(3, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith(SPEAKER_1) && shown.get(0).contains("1.0 s"));
        assertTrue(shown.get(1), shown.get(1).startsWith(SPEAKER_2) && shown.get(1).contains("0.8 s"));
        assertTrue(shown.get(2), shown.get(2).startsWith(SPEAKER_1) && shown.get(2).contains("1.2 s"));
        String transcript = transcript(shown);

        // Saved: the lines (with times and speakers) and the transcript.
        click(a, R.id.img_save);
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        File txt = new File(Constant.mResultAudioPath + "meeting.txt");
        assertTrue(FileUtils.readTxtContent(txt.getPath()).startsWith(transcript));
        assertTrue(FileUtils.readTxtContent(Constant.mJsonPath + "meeting.txt").contains("\"start\":1.9,\"end\":2.7"));

        // Translation switched on in the settings: the transcript is translated and shown, and
        // the offer to save it keeps the translation too.
        click(a, R.id.img_setting);
        Dialog settings = showing();
        ((Switch) settings.findViewById(R.id.dlg_tran_switch)).setChecked(true);
        click(settings.findViewById(R.id.dlg_sure));
        String english = LocalApiServer.translate(transcript, "en");
        TestAudio.await(() -> english.equals(text(a, R.id.tran_text)));
        click(showing().findViewById(R.id.dlg_sure));
        assertTrue(FileUtils.readTxtContent(txt.getPath()).endsWith(english));

        // Read aloud: the speech of the translation is fetched and played.
        File speech = new File(Environment.getExternalStorageDirectory(), "tts.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speech.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(a, R.id.img_tts);
        TestAudio.await(() -> playing(speech) != null);
        assertArrayEquals(LocalApiServer.speech(english), Files.readAllBytes(speech.toPath()));

        // Edit a line: it is shown changed and the transcript is translated again.
        click(a, R.id.img_edit);
        rows(a);
        RecyclerView list = a.findViewById(R.id.listview);
        click(list.getChildAt(1).findViewById(R.id.editImg));
        assertEquals(View.VISIBLE, a.findViewById(R.id.modify_linear).getVisibility());
        ((EditText) a.findViewById(R.id.modify_et)).setText("Shall we start?");
        click(a, R.id.edit_sure);
        assertEquals(SPEAKER_2 + "Shall we start?", rows(a).get(1));
        String edited = transcript.replace(shown.get(1).substring(SPEAKER_2.length()), "Shall we start?");
        TestAudio.await(() -> LocalApiServer.translate(edited, "en").equals(text(a, R.id.tran_text)));

        // Share: saved first, then the transcript offered to other apps.
        click(a, R.id.img_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/meeting.txt"));
        assertTrue(FileUtils.readTxtContent(txt.getPath()).startsWith(edited));
    }

    @Test
    public void syncedRecordingIsTranscribedTranslatedAndSaved() throws Exception {
        // A recording synced from the recorder, opened with the bean the sync list passes.
        Constant.mSyncAudioPath = Constant.LOCAL_OTG_PATH + "/SyncAudio";
        Constant.mLocalPath = Constant.mResultPath + "SyncAudio/";
        FileUtils.CreateFile();
        File synced = TestAudio.wav(new File(Constant.mSyncAudioPath, "REC001.wav"), TestAudio.pcm(TestAudio.THREE_STRETCHES));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(synced.getPath()), new ShadowMediaPlayer.MediaInfo(4900, 0));
        SyncBean bean = new SyncBean(false);
        bean.setFileName("REC001");
        bean.setFilePath(synced.getPath());
        startService();
        // Opened without the bean, the screen just closes.
        assertTrue(open(SbcSyncPlayRecordActivity.class, new Intent(app, SbcSyncPlayRecordActivity.class)).isFinishing());
        SbcSyncPlayRecordActivity a = open(SbcSyncPlayRecordActivity.class,
                new Intent(app, SbcSyncPlayRecordActivity.class).putExtra("syncFile_bean", bean));

        answerSpeakers(2);
        TestAudio.await(() -> a.getString(R.string.transfer_finished).equals(text(a, R.id.resultLog)));
        List<String> shown = rows(a);
        assertEquals(3, shown.size());
        assertTrue(shown.get(1), shown.get(1).startsWith(SPEAKER_2) && shown.get(1).contains("0.8 s"));
        String transcript = transcript(shown);

        // Translation on, into Japanese: translated, shown, and saved with the lines on the offer.
        click(a.findViewById(R.id.img_setting));
        Dialog settings = showing();
        ((Switch) settings.findViewById(R.id.dlg_tran_switch)).setChecked(true);
        ((TextView) settings.findViewById(R.id.dlg_tran_lang)).setText(a.getResources().getStringArray(R.array.gen_language)[2]);
        click(settings.findViewById(R.id.dlg_sure));
        String japanese = LocalApiServer.translate(transcript, "ja");
        TestAudio.await(() -> japanese.equals(text(a, R.id.tran_text)));
        click(showing().findViewById(R.id.dlg_sure));
        String saved = FileUtils.readTxtContent(Constant.mLocalPath + "REC001.txt");
        assertTrue(saved, saved.startsWith(transcript) && saved.endsWith(japanese));
        assertTrue(FileUtils.readTxtContent(Constant.mJsonPath + "REC001.txt").contains("\"start\":1.9,\"end\":2.7"));
    }

    /*
     * In the error cases the service is not started: the test answers the player's requests as
     * BtService passes on the file engine's errors, which the engine stand-in does not make.
     */

    @Test
    public void licenceErrorsAreToldAndTheNextTryAsksForTheLicence() throws Exception {
        // Without the licence the list does not open the player; it asks for the licence.
        Constant.haveAuth = false;
        tapRecordingInFileList();
        assertNull(playerStarted());
        assertTrue(broadcast("com.caltadex.philips.vtr5102.TO_AUTH"));

        Constant.haveAuth = true;
        SbcPlayRecordActivity a = openFromFileList();
        answerSpeakers(1);
        assertEquals(1, requests.size());
        Dialog progress = showing();

        // The engine refuses the licence (70629): the user is told, and nothing is retried.
        Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_AUDIO_ERROR, new AIError("70629", "auth failed").toString()));
        TestAudio.settle(700);
        assertEquals(a.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(Constant.haveAuth);
        assertEquals(1, requests.size());

        // Transcribing again now asks for the licence instead of sending the file.
        shadowOf(app).clearBroadcastIntents();
        click(a, R.id.img_again);
        answerSpeakers(1);
        assertTrue(broadcast("com.caltadex.philips.vtr5102.TO_AUTH"));
        assertEquals(1, requests.size());

        // The server's licence error (72150) is told and the licence is asked for again; the
        // licence check refuses, and after the main screen's retries the user is told so.
        Constant.haveAuth = true;
        SharedPreferencesUtils.setAuthMac("1A2B");
        click(a, R.id.img_again);
        answerSpeakers(1);
        assertEquals(2, requests.size());
        Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_AUDIO_ERROR, new AIError("72150", "licence expired").toString()));
        TestAudio.settle(700);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.transfer_error2)));
        assertFalse(Constant.haveAuth);
        assertTrue(broadcast("com.caltadex.philips.vtr5102.AUTH_ERROR"));
        assertEquals(a.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, requests.size());
    }

    @Test
    public void noAnswerTimesOutAndErrorsAreRetriedThreeTimes() throws Exception {
        SbcPlayRecordActivity a = openFromFileList();
        answerSpeakers(2);
        assertEquals(1, requests.size());
        Dialog progress = showing();

        // Nothing comes back within 80 s: the run ends with the timeout message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
        assertEquals(a.getString(R.string.translation_timout), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        // Another run: an error the player does not know is retried half a second later, three
        // times; the fourth ends the run with its message.
        click(a, R.id.img_again);
        answerSpeakers(2);
        assertEquals(2, requests.size());
        for (int i = 1; i <= 4; i++) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_AUDIO_ERROR, new AIError("70612", "server busy").toString()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(Math.min(2 + i, 5), requests.size());
            assertEquals(2, requests.get(requests.size() - 1).pNum);
        }
        assertEquals(a.getString(R.string.network_instability2) + "70612", text(a, R.id.resultLog));
        assertFalse(progress.isShowing());
    }
}
