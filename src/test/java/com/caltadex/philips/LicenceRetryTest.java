/*
 * Drives each model's main screen: it marks the recorder connected, opens the transcription tab,
 * clears the licence flags and taps the transcribe button. It then checks the loading dialog, the
 * AUTH_ERROR broadcasts and the toast. setUp and tearDown handle what the tests share: the stored
 * licence key, the broadcast receiver and the static connection flags.
 */
package com.caltadex.philips;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the user's side: a tap on the real-time transcription button without a licence asks
 * the main screen to authorize; the refused try and the main screen's four retries end in the
 * refusal message, on both models.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceRetryTest {
    /**
     * AUTH_ERROR actions received, in order; cleared right before each tap.
     */
    private final List<String> refusals = new ArrayList<>();
    private ActivityController<? extends FragmentActivity> screen;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The licence key the first connection to the recorder stores.
        SharedPreferencesUtils.setAuthMac("1A2B");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refusals.add(intent.getAction());
            }
        }, new IntentFilter("com.caltadex.philips.vtr5102.AUTH_ERROR"));
    }

    @After
    public void tearDown() {
        // Runs the screen through the rest of its lifecycle. The static connection flags are reset
        // too, because they outlive the screen and would carry into the next test.
        screen.pause().stop().destroy();
        Constant.isConnected = false;
        PlusConstant.isConnection = false;
    }

    @Test
    public void vtr5102TranscriptionTapEndsInTheRefusalMessage() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = (MainActivity) screen.get();
        // Marked connected only after setup, just before the taps that need a connected recorder.
        Constant.isConnected = true;
        // OnClick is the vtr5102 screen's click handler; the plus screen's is onViewClicked.
        main.OnClick(main.findViewById(R.id.main_tranFile));
        tapTranscribe(main, com.caltadex.philips.vtr5102.ui.fragment.RealTranFragment.class);

        assertRefusedAfterRetries(main);
        assertFalse(Constant.haveAuth);
    }

    @Test
    public void plusTranscriptionTapEndsInTheRefusalMessage() {
        screen = Robolectric.buildActivity(MainPlusActivity.class).setup();
        MainPlusActivity main = (MainPlusActivity) screen.get();
        PlusConstant.isConnection = true;
        main.onViewClicked(main.findViewById(R.id.main_tranFile));
        tapTranscribe(main, com.caltadex.philips.vtr5102plus.ui.fragment.RealTranFragment.class);

        assertRefusedAfterRetries(main);
        assertFalse(PlusConstant.haveAuth);
    }

    private void tapTranscribe(FragmentActivity main, Class<? extends Fragment> tab) {
        // Runs the tab switch's pending work first, so the transcription fragment has its view
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Both flags are cleared so the tap finds no licence, whichever model is tested. Toasts
        // and broadcasts from start-up are dropped so the counts below cover only this tap.
        Constant.haveAuth = false;
        PlusConstant.haveAuth = false;
        ShadowToast.reset();
        refusals.clear();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only the given tab's fragment is tapped; if none matches, nothing is tapped and the
            // assertions fail.
            if (tab.isInstance(fragment)) {
                fragment.getView().findViewById(R.id.tran_img).performClick();
            }
        }
    }

    private void assertRefusedAfterRetries(Activity main) {
        // Lets the work queued by the tap, including the broadcasts, run before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The main screen showed that it was authorizing; the first try and four retries were
        // all refused; then the message, and the loading is closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.to_auth),
                ((TextView) loading.findViewById(R.id.dlg_loading_text)).getText().toString());
        assertFalse(loading.isShowing());
        assertEquals(5, refusals.size());
        // Exactly one toast, so the message appears once rather than once per refused try.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
    }
}
