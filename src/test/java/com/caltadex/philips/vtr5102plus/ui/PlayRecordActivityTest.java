package com.caltadex.philips.vtr5102plus.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;
import com.caltadex.philips.vtr5102plus.ui.fragment.FileFragment;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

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
import java.util.Locale;
import java.util.Map;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the vtr5102plus: the player of a recording (PlayRecordActivity), opened from
 * the local file list as a user opens it, behind the licence flag; and the errors it handles from
 * the file transcription (the licence error, the timeout, the retries).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {
    private static final String SPEAKER_1 = "\u8bb2\u8bdd\u4eba1\uff1a";
    private static final String SPEAKER_2 = "\u8bb2\u8bdd\u4eba2\uff1a";
    /** The folder paths this test points at its own app's folders (put back afterwards). */
    private static final String[] FOLDERS = {"LOCAL_OTG_PATH", "mLocalAudioPath", "mResultPath", "mJsonPath"};

    private Application app;
    private MainPlusActivity main;
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ServiceController<BtService> service;
    private final List<Event.RecTranEvent> requests = new ArrayList<>();
    private final Locale locale = Locale.getDefault();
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
            folders.put(folder, PlusConstant.class.getField(folder).get(null));
        }
        String root = FileUtils.getAppDir("VTR5102Plus");
        PlusConstant.LOCAL_OTG_PATH = root;
        PlusConstant.mLocalAudioPath = root + "/LocalAudio";
        PlusConstant.mResultPath = root + "/Result/";
        PlusConstant.mJsonPath = root + "/Json/.";
        FileUtils.CreateFile();
        PlusConstant.haveAuth = true;
        // A recording: three voiced stretches, at 0.3-1.3, 1.9-2.7 and 3.3-4.5 s.
        File wav = TestAudio.wav(new File(PlusConstant.mLocalAudioPath, "interview.wav"),
                TestAudio.pcm(TestAudio.THREE_STRETCHES));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(4900, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        // Closed as the user leaves them: the players stop and let go of their listeners.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
        PlusConstant.haveAuth = false;
        for (String folder : FOLDERS) {
            PlusConstant.class.getField(folder).set(null, folders.get(folder));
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

    /** The player opened from the main screen's local file list, as the user taps the recording. */
    private PlayRecordActivity openFromFileList() throws InterruptedException {
        main = open(MainPlusActivity.class, new Intent(app, MainPlusActivity.class));
        click(main.findViewById(R.id.main_recordFile));
        ListView list = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileFragment) {
                list = fragment.getView().findViewById(R.id.file_list);
            }
        }
        ListView files = list;
        TestAudio.await(() -> files.getChildCount() == 1);
        files.performItemClick(files.getChildAt(0), 0, 0);
        for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null;
             intent = shadowOf(main).getNextStartedActivity()) {
            if (intent.getComponent() != null
                    && PlayRecordActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return open(PlayRecordActivity.class, intent);
            }
        }
        throw new AssertionError("the list did not open the player");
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

    private static void click(PlayRecordActivity a, int id) {
        click(a.findViewById(id));
    }

    private static String text(PlayRecordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The transcript lines the list shows. */
    private static List<String> rows(PlayRecordActivity a) {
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
    private static int lit(PlayRecordActivity a) {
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

    @Test
    public void playsWithTheLineInPlayLitAndATapOnALineSeeksToIt() throws Exception {
        // On a phone set to a language that writes decimals with a comma (the player finds the
        // line in play by the time in tenths of a second).
        Locale.setDefault(Locale.GERMANY);
        // A recording transcribed before: its lines and transcript where the player saves them.
        ArrayList<Lyrics> lines = new ArrayList<>();
        lines.add(new Lyrics("Welcome to the show.", 0.3, 1.3, "Host"));
        lines.add(new Lyrics("Thanks for having me.", 1.9, 2.7, "Guest"));
        lines.add(new Lyrics("Let us begin.", 3.3, 4.5, "Host"));
        FileUtils.saveTxt(lines, PlusConstant.mResultPath + "interview.txt", PlusConstant.mJsonPath + "interview.txt");
        PlayRecordActivity a = openFromFileList();

        assertEquals(Arrays.asList("Host\uff1aWelcome to the show.", "Guest\uff1aThanks for having me.",
                "Host\uff1aLet us begin."), rows(a));
        SeekBar bar = a.findViewById(R.id.sb_program_play);
        assertEquals(4900, bar.getMax());

        // A tap on a line plays from its start, and that line is lit.
        assertTrue(bar.getProgress() + " ms", bar.getProgress() < 3000);
        RecyclerView list = a.findViewById(R.id.listview);
        list.getChildAt(2).findViewById(R.id.content_layout).performClick();
        TestAudio.await(() -> bar.getProgress() >= 3000);
        click(a, R.id.img_record);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() >= 3300 && bar.getProgress() < 4500);
        assertEquals(2, lit(a));

        list.getChildAt(0).findViewById(R.id.content_layout).performClick();
        TestAudio.await(() -> bar.getProgress() < 3000);
        click(a, R.id.img_record);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() >= 300 && bar.getProgress() < 1300);
        assertEquals(0, lit(a));
    }

    @Test
    public void aLineFromTheVeryStartSeeksAndALineWithoutSpeakerShows() throws Exception {
        ArrayList<Lyrics> lines = new ArrayList<>();
        lines.add(new Lyrics("From the first second.", 0, 1.3, null));
        lines.add(new Lyrics("Let us begin.", 3.3, 4.5, "Host"));
        FileUtils.saveTxt(lines, PlusConstant.mResultPath + "interview.txt", PlusConstant.mJsonPath + "interview.txt");
        PlayRecordActivity a = openFromFileList();
        assertEquals(Arrays.asList("From the first second.", "Host\uff1aLet us begin."), rows(a));

        SeekBar bar = a.findViewById(R.id.sb_program_play);
        RecyclerView list = a.findViewById(R.id.listview);
        list.getChildAt(1).findViewById(R.id.content_layout).performClick();
        TestAudio.await(() -> bar.getProgress() >= 3000);
        list.getChildAt(0).findViewById(R.id.content_layout).performClick();
        TestAudio.await(() -> bar.getProgress() < 3000);
        click(a, R.id.img_record);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() < 1300);
    }

    @Test
    public void transcribesWithSpeakersTranslatesReadsAloudEditsSavesAndShares() throws Exception {
        service = Robolectric.buildService(BtService.class, shadowOf(app).getNextStartedService()).create();
        PlayRecordActivity a = openFromFileList();

        // An untranscribed recording is transcribed on opening, for the speakers the user names.
        answerSpeakers(2);
        TestAudio.await(() -> a.getString(R.string.transfer_finished).equals(text(a, R.id.resultLog)));
        List<String> shown = rows(a);
        assertEquals(3, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith(SPEAKER_1) && shown.get(0).contains("1.0 s"));
        assertTrue(shown.get(1), shown.get(1).startsWith(SPEAKER_2) && shown.get(1).contains("0.8 s"));
        assertTrue(shown.get(2), shown.get(2).startsWith(SPEAKER_1) && shown.get(2).contains("1.2 s"));
        String transcript = transcript(shown);

        click(a, R.id.img_save);
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        File txt = new File(PlusConstant.mResultPath + "interview.txt");
        assertTrue(FileUtils.readTxtContent(txt.getPath()).startsWith(transcript));
        assertTrue(FileUtils.readTxtContent(PlusConstant.mJsonPath + "interview.txt").contains("\"start\":1.9,\"end\":2.7"));

        // Translation switched on in the settings: translated, shown, and saved on the offer.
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
        TestAudio.await(() -> playing(speech));
        assertArrayEquals(LocalApiServer.speech(english), Files.readAllBytes(speech.toPath()));

        // Edit a line: shown changed, and the transcript is translated again.
        click(a, R.id.img_edit);
        rows(a);
        RecyclerView list = a.findViewById(R.id.listview);
        click(list.getChildAt(1).findViewById(R.id.editImg));
        ((EditText) a.findViewById(R.id.modify_et)).setText("Thanks for having me.");
        click(a, R.id.edit_sure);
        assertEquals(SPEAKER_2 + "Thanks for having me.", rows(a).get(1));
        String edited = transcript.replace(shown.get(1).substring(SPEAKER_2.length()), "Thanks for having me.");
        TestAudio.await(() -> LocalApiServer.translate(edited, "en").equals(text(a, R.id.tran_text)));

        // Share: saved first, then the transcript offered to other apps.
        click(a, R.id.img_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/interview.txt"));
        assertTrue(FileUtils.readTxtContent(txt.getPath()).startsWith(edited));
    }

    /*
     * The service is not started here: the test answers the player's requests as BtService passes
     * on the file engine's errors, which the engine stand-in does not make.
     */
    @Test
    public void licenceErrorIsToldNoAnswerTimesOutAndErrorsAreRetriedThreeTimes() throws Exception {
        PlayRecordActivity a = openFromFileList();
        answerSpeakers(1);
        assertEquals(1, requests.size());
        Dialog progress = showing();

        // The engine refuses the licence (70629): the user is told; the next try asks for the
        // licence instead of sending the file.
        Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_AUDIO_ERROR, new AIError("70629", "auth failed").toString()));
        TestAudio.settle(700);
        assertEquals(a.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(PlusConstant.haveAuth);
        click(a, R.id.img_again);
        answerSpeakers(1);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.caltadex.philips.vtr5102.TO_AUTH".equals(intent.getAction())));
        assertEquals(1, requests.size());

        // With the licence: nothing comes back within 80 s, and the run ends with the timeout.
        PlusConstant.haveAuth = true;
        click(a, R.id.img_again);
        answerSpeakers(1);
        assertEquals(2, requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
        assertEquals(a.getString(R.string.translation_timout), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        // An error the player does not know is retried half a second later, three times; the
        // fourth ends the run with its message.
        click(a, R.id.img_again);
        answerSpeakers(1);
        for (int i = 1; i <= 4; i++) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_AUDIO_ERROR, new AIError("70612", "server busy").toString()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(Math.min(3 + i, 6), requests.size());
        }
        assertEquals(a.getString(R.string.network_instability2) + "70612", text(a, R.id.resultLog));
        assertFalse(progress.isShowing());
    }

    /** The speaker dialog shown before a transcription: the count, then OK. */
    private static void answerSpeakers(int count) {
        Dialog people = showing();
        ((RadioGroup) people.findViewById(R.id.dlg_people_group)).check(count);
        click(people.findViewById(R.id.dlg_sure));
    }

    /** The shown lines without their speakers, one a line: the text that is saved and translated. */
    private static String transcript(List<String> shown) {
        StringBuilder text = new StringBuilder();
        for (String line : shown) {
            text.append(text.length() > 0 ? "\n" : "").append(line.substring(line.indexOf('\uff1a') + 1));
        }
        return text.toString();
    }

    private boolean playing(File file) {
        for (MediaPlayer player : players) {
            if (player.isPlaying() && DataSource.toDataSource(file.getPath()).equals(shadowOf(player).getDataSource())) {
                return true;
            }
        }
        return false;
    }
}
