/*
 * Checks that renaming on the plus local-files tab refuses a name already taken in the local
 * folder but allows a name used only in the sync folder. setUp points the PlusConstant folder
 * paths at a temporary directory and creates the folders. Each test writes its recordings with
 * wav, then opens the tab with openFileTab, and only then renames. tearDown relies on the
 * controller that openFileTab set.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102plus.bean.SyncBean;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.FTools;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the plus local-files tab: rename checks for a clash in the folder it renames in. */
@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainPlusActivity> controller;

    @Before
    public void setUp() {
        // The PlusConstant paths are static fields, so every screen in the test reads the
        // temporary folders set here.
        String root = tmp.getRoot().getPath();
        PlusConstant.LOCAL_OTG_PATH = root;
        PlusConstant.mLocalAudioPath = root + "/LocalAudio";
        PlusConstant.mSyncAudioPath = root + "/SyncAudio";
        PlusConstant.mResultPath = root + "/Result/";
        PlusConstant.mJsonPath = root + "/Json/.";
        for (String dir : new String[]{"LocalAudio", "SyncAudio", "Result", "Json"}) {
            // The folders are made first because wav writes into them before any screen exists.
            new File(root, dir).mkdirs();
        }
    }

    @After
    public void tearDown() {
        // controller is set only by openFileTab, so each test must open the tab before it ends.
        controller.pause().stop().destroy();
    }

    /**
     * Writes the given number of zero bytes as raw PCM, converts them with FTools into a .wav file
     * of the same name, and removes the PCM so that only the wav is left.
     */
    private static File wav(String dir, String name, int bytes) throws IOException {
        File pcm = new File(dir, name + ".pcm");
        Files.write(pcm.toPath(), new byte[bytes]);
        FTools.getInstance().pcmToWav(pcm.getPath(), dir + "/" + name + ".wav");
        pcm.delete();
        return new File(dir, name + ".wav");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FileFragment openFileTab() throws Exception {
        controller = Robolectric.buildActivity(MainPlusActivity.class).setup();
        // The click handler is called directly with the tab's view, as a tap on the recordings tab
        // would.
        controller.get().onViewClicked(controller.get().findViewById(R.id.main_recordFile));
        idle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileFragment) {
                FileFragment files = (FileFragment) fragment;
                // Polls up to 500 times at 20 ms each, about 10 seconds, idling the looper each
                // time until the list has rows. If it never fills, the fragment is still returned
                // and a later rename fails with "not listed".
                for (int i = 0; i < 500 && files.fileList.getAdapter().getCount() == 0; i++) {
                    Thread.sleep(20);
                    idle();
                }
                return files;
            }
        }
        throw new AssertionError("no local-files tab");
    }

    /** A long press on the named row, the new name typed in the rename dialog, and OK. */
    private static void rename(FileFragment files, String name, String newName) {
        ListAdapter adapter = files.fileList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((SyncBean) adapter.getItem(i)).getFileName())) {
                // The long-press listener is called directly. It gets a null row view, and the
                // position is passed as both position and id.
                files.fileList.getOnItemLongClickListener().onItemLongClick(files.fileList, null, i, i);
                // The latest dialog is the rename dialog the long press just opened.
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.dlg_input)).setText(newName);
                dialog.findViewById(R.id.dlg_sure).performClick();
                idle();
                return;
            }
        }
        // Fails when no listed row has the given file name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void renameChecksTheLocalFolder() throws Exception {
        String local = PlusConstant.mLocalAudioPath;
        // The two recordings have different sizes, so the bytes of notes can prove it was not
        // overwritten.
        File meeting = wav(local, "meeting", 32000);
        File notes = wav(local, "notes", 64000);
        byte[] notesBytes = Files.readAllBytes(notes.toPath());
        // A synced recording of the same name as the new one lives in the other folder.
        wav(PlusConstant.mSyncAudioPath, "team", 16000);
        FileFragment files = openFileTab();

        // A local name already taken: refused, both recordings stay.
        rename(files, "meeting", "notes");
        assertTrue(meeting.exists());
        // The refused rename left notes exactly as it was and kept meeting in place.
        assertArrayEquals(notesBytes, Files.readAllBytes(notes.toPath()));

        // A name taken only in the sync folder is free here.
        rename(files, "meeting", "team");
        // The second rename goes through: meeting.wav is gone and team.wav now sits in the local
        // folder.
        assertFalse(meeting.exists());
        assertTrue(new File(local, "team.wav").exists());
    }
}
