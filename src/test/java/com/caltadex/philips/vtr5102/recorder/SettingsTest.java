package com.caltadex.philips.vtr5102.recorder;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * For the vtr5102: the settings screen reads the recorder's settings and storage, and each
 * setting chosen is sent, confirmed by the recorder, shown and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RecorderScreens {

    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps a setting (and picks the item at the given place, from 0, in its choice sheet); the
     * recorder confirms and no failure or timeout follows.
     */
    private void set(SettingActivity screen, int setting, int item) throws InterruptedException {
        ShadowToast.reset();
        click(screen, setting);
        if (item >= 0) {
            Dialog sheet = ShadowDialog.getLatestDialog();
            ((ViewGroup) sheet.findViewById(R.id.dlg_sheet_items)).getChildAt(item).performClick();
        }
        pass(2500);
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readsAndSetsEachSetting() throws Exception {
        connect();
        SettingActivity settings = open(SettingActivity.class, null);
        // Read-outs: the recorder plays in shuffle (stored default: in order) and holds 16.5 s of audio.
        waitFor("read-outs", () -> text(settings, R.id.device_size).equals("1M / 3800M")
                && text(settings, R.id.play_type).equals("Shuffle"));
        assertEquals("30 minutes", text(settings, R.id.light_time));
        assertEquals("Quality level 1", text(settings, R.id.record_type));
        assertEquals(0, SharedPreferencesUtils.getPlayType());

        set(settings, R.id.layout_back_light, 2);
        assertEquals(60, recorder().backlightSeconds());
        assertEquals("60 minutes", text(settings, R.id.light_time));
        assertEquals(2, SharedPreferencesUtils.getMinuteItem());

        set(settings, R.id.layout_record_type, 1);
        assertEquals(0x04, recorder().recordTypeCode());
        assertEquals("Quality level 2", text(settings, R.id.record_type));
        assertEquals(1, SharedPreferencesUtils.getRecordType());

        set(settings, R.id.layout_play, 3);
        assertEquals(0x03, recorder().playTypeCode());
        assertEquals("Repeat one", text(settings, R.id.play_type));
        assertEquals(3, SharedPreferencesUtils.getPlayType());

        // Auto-off is stored as on at first; a tap turns it off on the recorder.
        set(settings, R.id.layout_switch, -1);
        assertFalse(recorder().autoOff());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_off).getVisibility());
        assertFalse(SharedPreferencesUtils.getShutdown());

        set(settings, R.id.layout_time, -1);
        assertEquals("AE 08 07", recorder().received().get(recorder().received().size() - 1).substring(0, 8));
        assertFalse(SharedPreferencesUtils.getFirstRecord());
    }
}
