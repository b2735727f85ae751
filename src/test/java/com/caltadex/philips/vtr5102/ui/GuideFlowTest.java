/*
 * Walks from the launcher through each model's first-run guide to the scan screen. A launcher
 * choice starts the guide and finishes the launcher. The next button moves the title from power to
 * bluetooth to connect, and back steps one step back. The final tap starts ScanBtActivity and
 * finishes the guide. The two models differ only in the launcher button, the guide class and the
 * info text on the last step.
 */
package com.caltadex.philips.vtr5102.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltadex.philips.AppStart;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102plus.ui.GuidePlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher, each model's first-run guide steps through to the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideFlowTest {

    @Test
    public void vtr5102GuideLeadsToScanScreen() throws Exception {
        walk(R.id.select_app_1, GuideActivity.class, R.string.guide_info_connect);
    }

    @Test
    public void plusGuideLeadsToScanScreen() throws Exception {
        walk(R.id.select_app_2, GuidePlusActivity.class, R.string.guide_info_connect_plus);
    }

    /** A tap, then the main looper runs (the bound clicks accept the next tap only after that). */
    private static void click(View view) {
        // Unlike the helper in AboutActivityTest, the result of performClick is not asserted here.
        // The looper idle is what lets the next tap register.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void walk(int choice, Class<? extends Activity> guideClass, int lastInfo) throws Exception {
        Activity launcher = AppStart.launch();
        click(launcher.findViewById(choice));
        Intent toGuide = shadowOf(launcher).getNextStartedActivity();
        assertEquals(guideClass.getName(), toGuide.getComponent().getClassName());
        // The launcher finishes itself, so it is not left underneath the guide.
        assertTrue(launcher.isFinishing());

        Activity guide = Robolectric.buildActivity(guideClass, toGuide).setup().get();
        TextView title = guide.findViewById(R.id.guide_title);
        TextView next = guide.findViewById(R.id.bt_next);
        assertEquals(guide.getString(R.string.guide_title_power), title.getText().toString());
        click(next);
        assertEquals(guide.getString(R.string.guide_title_bluetooth), title.getText().toString());
        // Back goes one step back, not out of the guide.
        click(guide.findViewById(R.id.img_back));
        assertEquals(guide.getString(R.string.guide_title_power), title.getText().toString());
        // Steps before the last one label the button guide_next. On the connect step it reads
        // guide_connect.
        assertEquals(guide.getString(R.string.guide_next), next.getText().toString());
        click(next);
        // From power, two taps pass bluetooth and reach connect.
        click(next);
        assertEquals(guide.getString(R.string.guide_title_connect), title.getText().toString());
        assertEquals(guide.getString(lastInfo),
                ((TextView) guide.findViewById(R.id.guide_info)).getText().toString());
        assertEquals(guide.getString(R.string.guide_connect), next.getText().toString());
        click(next);

        Intent toScan = shadowOf(guide).getNextStartedActivity();
        assertEquals(ScanBtActivity.class.getName(), toScan.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        ScanBtActivity scan = Robolectric.buildActivity(ScanBtActivity.class, toScan).setup().get();
        // The extra idle runs work the scan screen posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // First run, no model chosen on a recorder yet: no way on to a main screen.
        assertEquals(View.GONE, scan.next.getVisibility());
        assertEquals(View.VISIBLE, scan.btnSearch.getVisibility());
    }
}
