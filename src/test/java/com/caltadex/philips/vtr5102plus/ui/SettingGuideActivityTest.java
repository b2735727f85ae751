/*
 * Builds the main screen the way it is opened after a scan, taps through to settings and then to
 * the guide, and checks the guide's pager. Every page must have one dot, and only the current
 * page's dot may be filled, for adjacent and distant page jumps alike. The follow helper checks
 * that each tap starts the expected screen and builds it from the recorded intent. click idles the
 * main looper so that work posted by a tap runs before the asserts.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltadex.philips.AppStart;
import com.caltadex.philips.vtr5102.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide pages from the settings screen flip, and the dots follow the page. */
@RunWith(RobolectricTestRunner.class)
public class SettingGuideActivityTest {

    @Test
    public void pagesFlipAndDotsFollow() throws Exception {
        AppStart.launch();
        Intent toMain = new Intent(RuntimeEnvironment.getApplication(), MainPlusActivity.class);
        // The main screen is given a BleDevice extra, as a scan does when it opens it.
        toMain.putExtra("BleDevice", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("CB:1B:7D:10:3C:4D"));
        Activity main = Robolectric.buildActivity(MainPlusActivity.class, toMain).setup().get();
        Activity settings = follow(main, R.id.setting_tv, SettingActivity.class);
        SettingGuideActivity guide = (SettingGuideActivity) follow(settings, R.id.layout_app_guide, SettingGuideActivity.class);

        ViewPager pager = guide.findViewById(R.id.viewPager);
        LinearLayout dots = guide.findViewById(R.id.guide_ll_point);
        assertEquals(7, pager.getAdapter().getCount());
        // One dot per page, so the counts must match.
        assertEquals(7, dots.getChildCount());
        assertFilledDot(dots, 0);
        pager.setCurrentItem(1);
        assertFilledDot(dots, 1);
        // Jumping from page 1 to page 6 checks that the dots follow any page change, not only a
        // step to the next page.
        pager.setCurrentItem(6);
        assertFilledDot(dots, 6);
        pager.setCurrentItem(2);
        assertFilledDot(dots, 2);

        click(guide.findViewById(R.id.img_back));
        assertTrue(guide.isFinishing());
    }

    /** Taps the view and builds the screen that tap starts. */
    private static Activity follow(Activity from, int id, Class<? extends Activity> expected) {
        click(from.findViewById(id));
        // Robolectric records the intent instead of starting it, so the test checks its target
        // class and then builds that screen itself.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        // performClick returns true only if a click listener ran, so a tap on a dead view fails
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFilledDot(LinearLayout dots, int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // getCreatedFromResId tells which mipmap each dot image was made from.
            int drawn = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // Exactly one dot, the one at the page index, must use full_holo; all the others must
            // use empty_holo.
            assertEquals("dot " + i + " on page " + page, i == page ? R.mipmap.full_holo : R.mipmap.empty_holo, drawn);
        }
    }
}
