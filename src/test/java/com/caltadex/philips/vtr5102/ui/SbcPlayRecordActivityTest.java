package com.caltadex.philips.vtr5102.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.caltadex.philips.AppStart;
import com.caltadex.philips.TestAudio;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.LocalAudioListTask;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vtr5102 player of a phone recording (SbcPlayRecordActivity, opened from the local file list
 * with the list's RecordingFileBean), behind the licence flag.
 */
@RunWith(RobolectricTestRunner.class)
public class SbcPlayRecordActivityTest {
    private Application app;
    private File wav;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.launch();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(BtService.class, shadowOf(app).getNextStartedService()).create();
        Constant.haveAuth = true;
        FileUtils.CreateFile();
        wav = TestAudio.wav(new File(Constant.mLocalAudioPath, "meeting.wav"), TestAudio.pcm(TestAudio.THREE_STRETCHES));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(4900, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private SbcPlayRecordActivity open() {
        RecordingFileBean bean = new RecordingFileBean();
        bean.set_title("meeting");
        bean.set_path(wav.getPath());
        Intent intent = new Intent(app, SbcPlayRecordActivity.class).putExtra("recordingFile_bean", bean);
        return Robolectric.buildActivity(SbcPlayRecordActivity.class, intent).setup().get();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static List<String> rows(SbcPlayRecordActivity a) {
        RecyclerView list = a.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content_tv);
            out.add(content.getText().toString());
        }
        return out;
    }

    /** A tap; ButterKnife takes the next one only after the main looper ran. */
    private static void click(SbcPlayRecordActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(SbcPlayRecordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper one message at a time (the player's tick re-posts itself) until the condition holds. */
    private static void playUntil(TestAudio.Condition condition) {
        for (int i = 0; i < 100000 && !condition.met(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertTrue("not reached", condition.met());
    }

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

    @Test
    public void playsWithTheLineInPlayLitAndATapOnALineSeeksToIt() throws Exception {
        ArrayList<Lyrics> lines = new ArrayList<>();
        lines.add(new Lyrics("Good morning.", 0.3, 1.3, "Anna"));
        lines.add(new Lyrics("Morning, shall we start?", 1.9, 2.7, "Ben"));
        lines.add(new Lyrics("Yes, the first point.", 3.3, 4.5, "Anna"));
        FileUtils.saveTxt(lines, Constant.mResultAudioPath + "meeting.txt", Constant.mJsonPath + "meeting.txt");
        // The file list's loader gives the bean the list opens the player with.
        final List<RecordingFileBean> listed = new ArrayList<>();
        new LocalAudioListTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                listed.addAll((List<RecordingFileBean>) msg.obj);
            }
        }, 1).execute();
        TestAudio.await(() -> !listed.isEmpty());
        Intent intent = new Intent(app, SbcPlayRecordActivity.class).putExtra("recordingFile_bean", listed.get(0));
        SbcPlayRecordActivity a = Robolectric.buildActivity(SbcPlayRecordActivity.class, intent).setup().get();

        // The saved lines show with their speakers, and playback has run through them to the end.
        assertEquals(Arrays.asList("Anna\uff1aGood morning.", "Ben\uff1aMorning, shall we start?",
                "Anna\uff1aYes, the first point."), rows(a));
        assertEquals(2, lit(a));
        SeekBar bar = a.findViewById(R.id.sb_program_play);
        assertEquals(4900, bar.getMax());

        // A tap on the second line plays from its start, and that line is lit.
        RecyclerView list = a.findViewById(R.id.listview);
        list.getChildAt(1).findViewById(R.id.content_layout).performClick();
        playUntil(() -> bar.getProgress() < 4900);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() >= 1900 && bar.getProgress() < 2000);
        click(a, R.id.img_record);
        assertEquals(1, lit(a));

        // Between two lines the one just said stays lit; then the next one is.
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
        SbcPlayRecordActivity a = open();

        // Opening an untranscribed recording asks how many people speak.
        Dialog people = dialog();
        ((RadioGroup) people.findViewById(R.id.dlg_people_group)).check(2);
        people.findViewById(R.id.dlg_sure).performClick();
        TestAudio.await(() -> a.getString(R.string.transfer_finished).equals(text(a, R.id.resultLog)));
        System.out.println("ROWS " + rows(a));
        String transcript = FileUtils.getShareTxt(new ArrayList<>());
        // Save
        click(a, R.id.img_save);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        File txt = new File(Constant.mResultAudioPath + "meeting.txt");
        System.out.println("TXT " + FileUtils.readTxtContent(txt.getPath()));
        System.out.println("JSON " + FileUtils.readTxtContent(Constant.mJsonPath + "meeting.txt"));
        // Translation on
        click(a, R.id.img_setting);
        Dialog settings = dialog();
        ((Switch) settings.findViewById(R.id.dlg_tran_switch)).setChecked(true);
        settings.findViewById(R.id.dlg_sure).performClick();
        TestAudio.await(() -> text(a, R.id.tran_text).length() > 0);
        System.out.println("TRAN " + text(a, R.id.tran_text));
        System.out.println("DIALOG " + AppStart.texts(dialog().getWindow().getDecorView()));
        dialog().findViewById(R.id.dlg_sure).performClick();
        System.out.println("TXT2 " + FileUtils.readTxtContent(txt.getPath()));
        // TTS
        File tts = new File(Environment.getExternalStorageDirectory(), "tts.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tts.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(a, R.id.img_tts);
        TestAudio.await(() -> { for (MediaPlayer p : players) if (p.isPlaying() && shadowOf(p).getDataSource().equals(DataSource.toDataSource(tts.getPath()))) return true; return false; });
        System.out.println("TTS file " + tts.length() + " expected " + LocalApiServer.speech(text(a, R.id.tran_text)).length);
        // Edit
        click(a, R.id.img_edit);
        rows(a);
        RecyclerView list = a.findViewById(R.id.listview);
        list.getChildAt(1).findViewById(R.id.editImg).performClick();
        ((EditText) a.findViewById(R.id.modify_et)).setText("Second line, edited");
        click(a, R.id.edit_sure);
        TestAudio.await(() -> text(a, R.id.tran_text).contains("detide"));
        System.out.println("ROWS2 " + rows(a));
        System.out.println("TRAN2 " + text(a, R.id.tran_text));
        // Share
        click(a, R.id.img_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        System.out.println("SHARE " + chooser);
        System.out.println("TXT3 " + FileUtils.readTxtContent(txt.getPath()));
    }
}
