/*
 * Opens the file tab of MainActivity on prepared files and checks both what its list shows and
 * what lies on disk afterwards. The @Before step points the static folder paths at the app's
 * VTR5102 directory, creates the folders, and writes recordings, a transcript and lyrics for
 * MEETING, and an info file. It then starts MainActivity the way it is started with a connected
 * recorder and switches to the file tab. The list and the helpers the tests call come from
 * FileTabScreens.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltadex.philips.FileTabScreens;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the vtr5102: the file tab lists, searches, renames, deletes and shares local recordings. */
@RunWith(RobolectricTestRunner.class)
public class FileTabTest extends FileTabScreens {
    private MainActivity main;

    @Before
    public void openFileTab() throws Exception {
        // The paths must be set before CreateFile, so that the folders are made under this app's
        // directory. mJsonPath ends in "/Json/.", so mJsonPath + "budget.txt" gives
        // root/Json/.budget.txt.
        String root = FileUtils.getAppDir("VTR5102");
        Constant.LOCAL_OTG_PATH = root;
        Constant.mLocalAudioPath = root + "/LocalAudio";
        Constant.mResultPath = root + "/Result/";
        Constant.mResultAudioPath = Constant.mResultPath + "LocalAudio/";
        Constant.mJsonPath = root + "/Json/.";
        FileUtils.CreateFile();
        // A transcribed recording (transcript and lyrics where RealTranFragment saves them) and two plain ones.
        recordings(Constant.mLocalAudioPath);
        // Only MEETING gets a transcript and lyrics; the memo row is later expected to show
        // no_tran_file.
        FileUtils.writeText(Constant.mResultAudioPath + MEETING + ".txt", "Budget review for the spring.");
        FileUtils.writeText(Constant.mJsonPath + MEETING + ".txt", "[{\"txt\":\"Budget review for the spring.\"}]");
        // The info file sits at the root; the delete test reads it back and expects it gone once
        // every recording is deleted.
        String info = Constant.LOCAL_OTG_PATH + "/info.txt";
        cities(info);

        // As ScanBtActivity opens the main screen once the recorder is connected.
        BluetoothDevice recorder = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1B:7D:10:1A:2B");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The device goes in under the "SppDevice" extra.
        intent.putExtra("SppDevice", recorder);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        openTab(main);
    }

    @Test
    public void listsSearchesAndShares() {
        assertEquals(List.of(MEETING, "interview", "memo"), titles());
        View meeting = row(MEETING);
        assertEquals("Budget review for the spring.", text(meeting, R.id.file_content));
        assertEquals("Shanghai", text(meeting, R.id.file_time));
        assertEquals("00:00:04", text(meeting, R.id.file_date));
        assertEquals(main.getString(R.string.no_tran_file), text(row("memo"), R.id.file_content));

        // Kept by identity: after the rescan the adapter's first item must be a different object,
        // which shows that the list was reloaded.
        Object before = list.getAdapter().getItem(0);
        click(main.findViewById(R.id.searchFile));
        // Opening search rescans the folder; type once that has come back.
        settle(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(0) != before);
        assertEquals(View.GONE, main.findViewById(R.id.titleLayout).getVisibility());
        search("Budget");
        assertEquals(List.of(MEETING), titles());
        // Neither "hyjl" nor "huiyi" appears in the transcript written in setUp, so these two
        // searches match MEETING through something other than its transcript.
        search("hyjl");
        assertEquals(List.of(MEETING), titles());
        search("huiyi");
        assertEquals(List.of(MEETING), titles());
        search("terv");
        assertEquals(List.of("interview"), titles());
        // With no match, the list is hidden and the noFile view shows the search message.
        search("nothing");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(main.getString(R.string.no_search_file), ((TextView) main.findViewById(R.id.noFile)).getText().toString());
        click(main.findViewById(R.id.cancelSearch));
        // Cancel reloads all three rows and shows the title bar again.
        settle(() -> list.getVisibility() == View.VISIBLE && titles().size() == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.titleLayout).getVisibility());

        click(row("interview").findViewById(R.id.file_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing from a row offers the audio file itself, not its transcript.
        assertTrue(stream.toString(), stream.toString().endsWith("/interview.wav"));
    }

    @Test
    public void renameMovesTranscriptLyricsAndCity() {
        int position = titles().indexOf(MEETING);
        // A long press on the row's child at its index; the position is also passed as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dlg_input);
        // The rename dialog is prefilled with the current name.
        assertEquals(MEETING, input.getText().toString());
        input.setText("budget");
        click(dialog.findViewById(R.id.dlg_sure));
        settle(() -> titles().contains("budget"));

        // Renaming moves the wav, the transcript and the lyrics file to the new name.
        assertFalse(new File(Constant.mLocalAudioPath, MEETING + ".wav").exists());
        assertTrue(new File(Constant.mLocalAudioPath, "budget.wav").exists());
        assertTrue(new File(Constant.mResultAudioPath + "budget.txt").exists());
        assertTrue(new File(Constant.mJsonPath + "budget.txt").exists());
        View renamed = row("budget");
        assertEquals("Budget review for the spring.", text(renamed, R.id.file_content));
        // The city comes through the rename too, so the info entry follows the new name.
        assertEquals("Shanghai", text(renamed, R.id.file_time));
    }

    @Test
    public void editModeDeletesOneThenTheRest() {
        click(main.findViewById(R.id.edit_file));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_all).getVisibility());
        // The bottom bar shown in edit mode is a dialog; the latest one is taken before any row is
        // tapped.
        Dialog bar = ShadowDialog.getLatestDialog();
        tapRow(MEETING);
        click(bar.findViewById(R.id.dlg_bottom_phone));
        // The delete on the bar asks for confirmation before anything is removed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure));
        settle(() -> titles().size() == 2);

        assertEquals(List.of("interview", "memo"), titles());
        assertFalse(new File(Constant.mLocalAudioPath, MEETING + ".wav").exists());
        assertFalse(new File(Constant.mResultAudioPath + MEETING + ".txt").exists());
        assertFalse(new File(Constant.mJsonPath + MEETING + ".txt").exists());
        // Only the deleted recording's entry leaves info.txt; the entries of the others stay.
        String info = FileUtils.readTxtContent(Constant.LOCAL_OTG_PATH + "/info.txt");
        assertFalse(info, info.contains(MEETING));
        assertTrue(info, info.contains("interview.wav=Paris"));

        // Still in edit mode: select all, delete.
        click(main.findViewById(R.id.tv_all));
        // Once every row is selected, the select-all label changes to tv_none.
        assertEquals(main.getString(R.string.tv_none), ((TextView) main.findViewById(R.id.tv_all)).getText().toString());
        click(bar.findViewById(R.id.dlg_bottom_phone));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure));
        settle(() -> list.getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, main.findViewById(R.id.noFile).getVisibility());
        // Deleting everything empties the audio folder, removes info.txt, dismisses the bar and
        // leaves edit mode.
        assertEquals(0, new File(Constant.mLocalAudioPath).listFiles().length);
        assertFalse(new File(Constant.LOCAL_OTG_PATH + "/info.txt").exists());
        assertFalse(bar.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_file).getVisibility());
    }
}
