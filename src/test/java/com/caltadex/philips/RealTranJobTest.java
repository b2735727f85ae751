package com.caltadex.philips;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On each model, from the scan screen, behind the licence flag: real-time transcription
 * of what the recorder hears, each sentence translated as it comes; then save, share, and an edit
 * in the player that comes back to the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTranJobTest extends LiveRecorderScreens {
    /** A finished sentence as the stand-in engine words it: its number, times, length, level, pitch. */
    private static final Pattern SENTENCE =
            Pattern.compile("Voice \\d+, [0-9:.]+-[0-9:.]+: [0-9.]+ s at -\\d+ dB, about \\d+ Hz\\.");

    @Test
    public void vtr5102TranscribesTranslatesSavesSharesAndEdits() throws Exception {
        MainActivity main = connectVtr5102();
        Constant.haveAuth = true;
        click(main.findViewById(R.id.main_tranFile));
        View v = tab(main, com.caltadex.philips.vtr5102.ui.fragment.RealTranFragment.class).getView();
        translationOn(v);

        // A tap starts the recorder, whose audio is transcribed; another tap stops both.
        click(v.findViewById(R.id.tran_img));
        waitFor("three sentences translated", () -> count(text(v, R.id.tran_result), "[en] ") >= 3, 30000);
        click(v.findViewById(R.id.tran_img));
        waitFor("stopped", () -> !Constant.isSpeech && !Constant.isRecord, 10000);
        checkShownSavedSharedAndEdited(main, v, Constant.mResultAudioPath, Constant.mJsonPath,
                com.caltadex.philips.vtr5102.ui.SbcPlayRecordActivity.class);
    }

    @Test
    public void plusTranscribesTranslatesSavesSharesAndEdits() throws Exception {
        MainPlusActivity main = connectPlus();
        PlusConstant.haveAuth = true;
        click(main.findViewById(R.id.main_tranFile));
        View v = tab(main, com.caltadex.philips.vtr5102plus.ui.fragment.RealTranFragment.class).getView();
        translationOn(v);

        click(v.findViewById(R.id.tran_img));
        waitFor("three sentences translated", () -> count(text(v, R.id.tran_result), "[en] ") >= 3, 30000);
        click(v.findViewById(R.id.tran_img));
        waitFor("stopped", () -> !PlusConstant.isSpeech && !PlusConstant.isRecord, 10000);
        checkShownSavedSharedAndEdited(main, v, PlusConstant.mResultPath, PlusConstant.mJsonPath,
                com.caltadex.philips.vtr5102plus.ui.PlayRecordActivity.class);
    }

    private static void translationOn(View tab) {
        click(tab.findViewById(R.id.tran_setting));
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Switch) settings.findViewById(R.id.dlg_tran_switch)).setChecked(true);
        click(settings.findViewById(R.id.dlg_sure));
    }

    private static int count(String s, String part) {
        return s.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * After a stop: each sentence heard is shown with its translation; saved, shared, and edited
     * in the player, whose saved edit comes back to the tab.
     */
    private void checkShownSavedSharedAndEdited(FragmentActivity main, View v, String txtDir, String jsonPrefix,
                                                Class<? extends Activity> player) throws Exception {
        // The sentences the engine computed from the recorder's audio (and the one the stop cut
        // off, as heard so far), each finished one translated.
        String rec = text(v, R.id.ed_result);
        Matcher finished = SENTENCE.matcher(rec);
        List<String> sentences = new ArrayList<>();
        while (finished.find()) {
            sentences.add(finished.group());
        }
        assertTrue(rec, sentences.size() >= 3);
        String cut = SENTENCE.matcher(rec).replaceAll("");
        assertTrue(cut, cut.isEmpty() || cut.matches("Voice \\d+, from [0-9:.]+: [0-9.]+ s at -\\d+ dB, about \\d+ Hz"));
        waitFor("all translated", () -> count(text(v, R.id.tran_result), "[en] ") == sentences.size(), 5000);
        String tran = text(v, R.id.tran_result);
        for (String sentence : sentences) {
            assertTrue(tran, tran.contains(LocalApiServer.translate(sentence, "en")));
        }
        ListView list = v.findViewById(R.id.listview);
        List<Lyrics> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((Lyrics) list.getAdapter().getItem(i));
        assertEquals(rec, FileUtils.getShareTxt(rows).replace("\n", ""));

        // Saved: the transcript with its language line and translation, and the lines as JSON.
        click(v.findViewById(R.id.tv_save));
        assertEquals(main.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(txtDir).listFiles(File::isFile);
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertEquals(Arrays.asList(rec, SharedPreferencesUtils.getFromLan() + "=====\u8bd1\u6587====="
                + SharedPreferencesUtils.getToLan(), tran), FileUtils.readTxtFile(saved[0].getPath()));
        List<Lyrics> json = new Gson().fromJson(FileUtils.readTxtContent(jsonPrefix + name),
                new TypeToken<List<Lyrics>>() { }.getType());
        assertEquals(FileUtils.getShareTxt(rows), FileUtils.getShareTxt(json));

        // Shared: the saved transcript offered to other apps.
        click(v.findViewById(R.id.tv_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + Uri.encode(name)));

        // Edited in the player: the first line changed and saved comes back to the tab.
        click(v.findViewById(R.id.tv_edit));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(player.getName(), edit.getComponent().getClassName());
        Activity p = open(player, edit);
        assertFalse("the player opened the recording", p.isFinishing());
        RecyclerView lines = p.findViewById(R.id.listview);
        lines.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 1080, 1920);
        click(lines.getChildAt(0).findViewById(R.id.editImg));
        ((EditText) p.findViewById(R.id.modify_et)).setText("Edited line.");
        click(p.findViewById(R.id.edit_sure));
        click(p.findViewById(R.id.img_back));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure));
        assertTrue(p.isFinishing());
        assertTrue(FileUtils.readTxtContent(saved[0].getPath()).startsWith("Edited line."));
        shadowOf(main).receiveResult(edit, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edited line.", ((Lyrics) list.getAdapter().getItem(0)).txt);
    }
}
