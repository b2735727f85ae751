package com.caltadex.philips.vtr5102plus.ui;

import android.view.View;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102plus.PlusRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntSupplier;

import static com.caltadex.philips.vtr5102plus.PlusRig.click;
import static com.caltadex.philips.vtr5102plus.PlusRig.dialogClick;
import static com.caltadex.philips.vtr5102plus.PlusRig.text;
import static com.caltadex.philips.vtr5102plus.PlusRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the plus model: the recorder's settings on its settings screen, and the replies. */
@RunWith(RobolectricTestRunner.class)
public class PlusSettingsTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private PlusRig rig;
    private SettingActivity settings;

    @Before
    public void setUp() {
        rig = new PlusRig(root.getRoot(), false);
        MainPlusActivity main = rig.connect();
        click(main.findViewById(R.id.setting_tv));
        settings = rig.open(SettingActivity.class, shadowOf(rig.app).getNextStartedActivity()).get();
        // Asked on opening: the settings (led 1, backlight 15 min, meeting, in order, medium) and the storage.
        waitFor("settings shown", () -> text(settings, R.id.device_size).endsWith("M/3800M")
                && text(settings, R.id.record_type).equals("Meeting"));
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** Taps a setting's row, then the n-th choice of its sheet (n 0: no sheet); waits for the reply. */
    private void set(int row, int choice, int label, String shown, IntSupplier stored, int value) {
        // Every setting shows the same success text, so without this reset a toast left by the
        // previous call would end the wait before the new reply arrives.
        ShadowToast.reset();
        click(settings.findViewById(row));
        // A choice of 0 is used for rows that act on a single tap with no sheet, such as the
        // switch and the clock sync.
        if (choice > 0) {
            dialogClick(R.id.dlg_sheet_items, choice);
        }
        waitFor("reply to " + shown, () -> settings.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // A label of 0 skips the text check for rows that have no text field. Those rows are
        // checked only through the stored value.
        if (label != 0) {
            assertEquals(shown, text(settings, label));
        }
        // The stored value is not the sheet position. For example, choice 3 on the scene sheet
        // shows "Dictation" but stores 2, while choice 3 on the backlight sheet stores 3.
        assertEquals(value, stored.getAsInt());
    }

    @Test
    public void eachSettingIsSentAndItsReplyShownAndStored() {
        // These match the reply setUp waited for: backlight 15 minutes, in order, medium, with the
        // on image shown for the switch.
        assertEquals("15 minutes", text(settings, R.id.light_time));
        assertEquals("In order", text(settings, R.id.play_type));
        assertEquals("Medium", text(settings, R.id.record_quality));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_on).getVisibility());

        set(R.id.layout_back_light, 3, R.id.light_time, "60 minutes", SharedPreferencesUtils::getMinuteItem, 3);
        set(R.id.layout_record_type, 3, R.id.record_type, "Dictation", SharedPreferencesUtils::getRecordType, 2);
        set(R.id.layout_play, 1, R.id.play_type, "Shuffle", SharedPreferencesUtils::getPlayType, 0);
        set(R.id.layout_record_quality, 3, R.id.record_quality, "High", SharedPreferencesUtils::getRecordQuality, 2);
        // The switch (LED and auto-off) goes off.
        set(R.id.layout_switch, 0, 0, "", () -> SharedPreferencesUtils.getShutdown() ? 1 : 0, 0);
        // Turning the switch off swaps the on image for the off image.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_off).getVisibility());
        // The recorder holds them: led, backlight, scene, play mode, quality.
        assertArrayEquals(new int[]{0, 3, 2, 0, 2}, rig.recorder.settings());

        // Clock syncs are counted before the tap because earlier APP&T& messages may already be in
        // the log. The tap must then add exactly one and store syncTime as true.
        int clockSyncs = count("APP&T&");
        set(R.id.layout_time, 0, 0, "", () -> SharedPreferencesUtils.getSyncTime() ? 1 : 0, 1);
        assertEquals(clockSyncs + 1, count("APP&T&"));
    }

    private int count(String prefix) {
        // Counts every received message that begins with the prefix, duplicates included.
        return (int) rig.recorder.received().stream().filter(s -> s.startsWith(prefix)).count();
    }

    @Test
    public void repliesAreReadByTheirFieldsAndMalformedOnesIgnored() {
        // The storage text is kept to prove that a settings reply leaves the storage line alone.
        String size = text(settings, R.id.device_size);
        // Too few fields, no fields at all: nothing changes.
        rig.recorder.sendText("MCU&SET&0&3");
        // A settings reply with too few fields, a storage reply missing its total, and a bare MCU
        // all leave the screen unchanged.
        rig.recorder.sendText("MCU&SPA&7");
        rig.recorder.sendText("MCU");
        // A whole reply the recorder sends by itself is shown.
        rig.recorder.sendText("MCU&SET&0&0&4&3&0");
        // The reply's fields are read in this order: led, backlight, scene, play mode, quality. So
        // 0&0&4&3&0 gives the off image, "Always on", "Lecture", "Repeat one" and "Low". Only the
        // scene is waited for, so one reply must update all the other fields together.
        waitFor("new settings shown", () -> text(settings, R.id.record_type).equals("Lecture"));
        assertEquals("Always on", text(settings, R.id.light_time));
        assertEquals("Repeat one", text(settings, R.id.play_type));
        assertEquals("Low", text(settings, R.id.record_quality));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_off).getVisibility());
        assertEquals(size, text(settings, R.id.device_size));
        // A storage reply carries used and total, shown as "12M/3800M".
        rig.recorder.sendText("MCU&SPA&12&3800");
        waitFor("storage shown", () -> text(settings, R.id.device_size).equals("12M/3800M"));
        // The malformed replies did not drop the link.
        assertTrue(rig.recorder.isConnected());
    }
}
