/*
 * Checks whether the plus real-time tab shows a translation-timeout toast. openTranTab builds the
 * main screen, clicks the tab and finds the RealTranFragment. The test then calls the fragment's
 * onError twice with an ApiException of code 101 and reads the latest toast each time.
 * PlusConstant.isSpeech and Constant.isSpeech are set to opposite values in both cases, which
 * shows that only the plus flag decides. tearDown destroys the activity and resets
 * Constant.isSpeech.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.tranlibrary.net.ApiException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** On the plus real-time tab: a translation timeout is told only while not transcribing. */
@RunWith(RobolectricTestRunner.class)
public class RealTranFragmentTest {

    /**
     * Set by openTranTab, which every test must call before tearDown runs.
     */
    private ActivityController<MainPlusActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Constant.isSpeech = false;
    }

    private RealTranFragment openTranTab() {
        controller = Robolectric.buildActivity(MainPlusActivity.class).setup();
        // The tab click is delivered straight to onViewClicked with the tab's view.
        controller.get().onViewClicked(controller.get().findViewById(R.id.main_tranFile));
        // Idling commits the fragment transaction, so the tab is among the fragments listed below.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every attached fragment, since the tab's position in the list is not fixed.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RealTranFragment) {
                return (RealTranFragment) fragment;
            }
        }
        throw new AssertionError("no real-time tab");
    }

    @Test
    public void translationTimeoutFollowsThePlusTranscriptionFlag() {
        RealTranFragment tran = openTranTab();

        // Transcribing on the plus model (the vtr5102 flag is not set): the timeout stays quiet.
        PlusConstant.isSpeech = true;
        Constant.isSpeech = false;
        // With the toasts reset, a null result below means no toast was shown by this call.
        ShadowToast.reset();
        // The code 101 is the error that the expected toast text treats as a translation timeout.
        tran.onError(new ApiException(101, ""));
        // Runs anything posted to the main looper, so a toast would already be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Not transcribing on the plus model, whatever the vtr5102 flag says: the timeout is told.
        PlusConstant.isSpeech = false;
        Constant.isSpeech = true;
        tran.onError(new ApiException(101, ""));
        shadowOf(Looper.getMainLooper()).idle();
        // No reset before this call; the latest toast must now be the timeout message.
        assertEquals(tran.getString(R.string.tran_timeout), ShadowToast.getTextOfLatestToast());
    }
}
