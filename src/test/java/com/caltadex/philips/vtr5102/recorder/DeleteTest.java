package com.caltadex.philips.vtr5102.recorder;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.SyncBean;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the vtr5102: delete recordings on the recorder from the sync list, one and then all;
 * the settings then read the recorder's storage as empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest extends RecorderScreens {

    @Test
    public void deletesOneAndThenAll() throws Exception {
        MainActivity main = connect();
        pass(4000);
        click(main, R.id.main_syncFile);
        ListView list = main.findViewById(R.id.file_list);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // Edit mode: the bar offers deleting on the recorder; one row chosen, then confirmed.
        click(main, R.id.edit_file);
        View onRecorder = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_bottom_device);
        shadowOf(list).performItemClick(1);
        onRecorder.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure).performClick();
        waitFor("one deleted", () -> recorder().recordings().size() == 2 && list.getAdapter().getCount() == 3);
        assertReceived("AE 16 18 05 13 0E 02 0B 1F 00 BF");
        assertEquals("2024-05-20 08_45_00", ((SyncBean) list.getAdapter().getItem(0)).getFileName());
        assertEquals("2024-05-18 10_15_30", ((SyncBean) list.getAdapter().getItem(1)).getFileName());

        // Still in edit mode: all chosen, deleted on the recorder.
        click(main, R.id.tv_all);
        onRecorder.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure).performClick();
        waitFor("all deleted", () -> recorder().recordings().isEmpty() && list.getAdapter().getCount() == 0);
        assertLast("AE 11 03 00 00 12 00 BF");
        TextView none = main.findViewById(R.id.noFile);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(main.getString(R.string.device_no_file2), none.getText().toString());

        // The settings' storage read-out of the empty recorder keeps its one digit.
        SettingActivity settings = open(SettingActivity.class, null);
        TextView storage = settings.findViewById(R.id.device_size);
        waitFor("storage", () -> storage.getText().toString().equals("0M / 3800M"));
    }
}
