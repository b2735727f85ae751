/*
 * Drives each recorder model through a phone call while audio flows from it: recording, real-time
 * transcription and, on the vtr5102, a sync are started from the connected main screen. The
 * telephony call state is then set to off-hook and back to idle. The tests check the message each
 * screen shows, that the phone's raw audio file stops growing during the call and grows again
 * afterwards, and that no sentence arrives during the call but new ones follow it. Connecting,
 * setup and teardown come from LiveRecorderScreens, and each test sets its model's licence flag
 * itself once connected.
 */
package com.caltadex.philips;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102.ui.SbcSyncPlayActivity;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.recorder.StandInRecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On each model, from the scan screen: a phone call (the call state the main screen
 * listens to) pauses what the phone takes from the recorder, recording and real-time
 * transcription, and (vtr5102) a sync; after the call they go on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallJobTest extends LiveRecorderScreens {

    /**
     * Setting the shadow call state reaches the listener the main screen registered; idling the
     * main looper delivers it before the caller's next assertion.
     */
    private void call(int state) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts finished sentences by the "Hz." each one ends with: "a Hz. b Hz." splits with limit
     * -1 into three pieces, giving 2, while a sentence still being heard ends in "Hz" without the
     * period and is not counted.
     */
    private static int sentences(View tab) {
        return text(tab, R.id.ed_result).split("Hz\\.", -1).length - 1;
    }

    @Test
    public void vtr5102CallPausesRecordingTranscriptionAndSync() throws Exception {
        MainActivity main = connectVtr5102();
        // setUp clears this flag, and the transcription part below runs behind it.
        Constant.haveAuth = true;

        // Recording: the phone's copy of the recorder's audio stops for the call and goes on after.
        click(main.findViewById(R.id.img_record_start));
        waitFor("recording", () -> Constant.isRecord && AudioFileFunc.isStatus == 1, 10000);
        File raw = new File(AudioFileFunc.getRawFilePath());
        // The raw file must already be growing (over 32000 bytes) so that a still size during the
        // call shows the pause and not a slow start.
        waitFor("audio copied", () -> raw.length() > 32000, 5000);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(main.getString(R.string.is_on_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AudioFileFunc.isStatus);
        // The size at the call must stay unchanged through a full second of real and looper time.
        long inCall = raw.length();
        pass(1000);
        assertEquals(inCall, raw.length());
        call(TelephonyManager.CALL_STATE_IDLE);
        // Resuming needs both the status back at 1 and at least 16000 bytes past the size the call
        // left.
        waitFor("copy resumed", () -> AudioFileFunc.isStatus == 1 && raw.length() > inCall + 16000, 5000);
        click(main.findViewById(R.id.img_record_stop));
        waitFor("stopped", () -> !Constant.isRecord, 10000);

        // Real-time transcription: nothing is heard during the call; after it, it goes on.
        click(main.findViewById(R.id.main_tranFile));
        // Looked up after the tab tap so the fragment exists; fully qualified because each model
        // has its own RealTranFragment.
        View tran = tab(main, com.caltadex.philips.vtr5102.ui.fragment.RealTranFragment.class).getView();
        click(tran.findViewById(R.id.tran_img));
        waitFor("a sentence", () -> sentences(tran) >= 1, 20000);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(main.getString(R.string.phone_pause), text(tran, R.id.tv_log));
        int before = sentences(tran);
        // Four seconds without a new sentence shows nothing is heard during the call.
        pass(4000);
        assertEquals(before, sentences(tran));
        call(TelephonyManager.CALL_STATE_IDLE);
        // Two more sentences, not one, so a sentence already under way when the call ended cannot
        // pass for resumption.
        waitFor("transcribing again", () -> sentences(tran) >= before + 2, 20000);
        assertEquals(main.getString(R.string.recognition), text(tran, R.id.tv_log));
        click(tran.findViewById(R.id.tran_img));
        waitFor("stopped", () -> !Constant.isSpeech && !Constant.isRecord, 10000);

        // Sync: the call pauses it and its screen says why; a tap there resumes it only after the call.
        click(main.findViewById(R.id.main_syncFile));
        ListView list = main.findViewById(R.id.file_list);
        waitFor("listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        pass(600);
        shadowOf(list).performItemClick(0);
        waitFor("syncing", () -> SyncFragment.playStatus == 1 && StandInRecorder.vtr5102().isPlaying(), 10000);
        // The sync screen is opened from the intent the item tap started, so its log and button
        // can be used.
        Activity sync = open(SbcSyncPlayActivity.class, shadowOf(app).getNextStartedActivity());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        waitFor("sync paused", () -> SyncFragment.playStatus == 2 && !StandInRecorder.vtr5102().isPlaying(), 5000);
        assertEquals(main.getString(R.string.phone_pause_sync), text(sync.getWindow().getDecorView(), R.id.resultLog));
        click(sync.findViewById(R.id.sync_img));
        // A tap while the call is on does not resume; only the toast asking to wait appears.
        assertEquals(main.getString(R.string.wait_phone), ShadowToast.getTextOfLatestToast());
        call(TelephonyManager.CALL_STATE_IDLE);
        pass(1500);
        // After the call ends the sync stays paused (status 2) until tapped again.
        assertEquals(2, SyncFragment.playStatus);
        click(sync.findViewById(R.id.sync_img));
        waitFor("sync resumed", () -> SyncFragment.playStatus == 1 && StandInRecorder.vtr5102().isPlaying(), 5000);
    }

    @Test
    public void plusCallPausesRecordingAndTranscription() throws Exception {
        MainPlusActivity main = connectPlus();
        PlusConstant.haveAuth = true;

        // Recording: the recorder's audio is not kept on the phone during the call.
        click(main.findViewById(R.id.img_record_start));
        waitFor("recording", () -> PlusConstant.isRecord, 10000);
        File raw = new File(com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc.getRawFilePath());
        waitFor("audio kept", () -> raw.length() > 32000, 5000);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(main.getString(R.string.is_on_phone), ShadowToast.getTextOfLatestToast());
        // Unlike the vtr5102 case, the size is taken 300 ms after the call starts, and from there
        // must stay still for a second.
        pass(300);
        long inCall = raw.length();
        pass(1000);
        assertEquals(inCall, raw.length());
        call(TelephonyManager.CALL_STATE_IDLE);
        waitFor("kept again", () -> raw.length() > inCall + 16000, 5000);

        // Real-time transcription of the same recording: stopped for the call, started again after.
        click(main.findViewById(R.id.main_tranFile));
        View tran = tab(main, com.caltadex.philips.vtr5102plus.ui.fragment.RealTranFragment.class).getView();
        click(tran.findViewById(R.id.tran_img));
        waitFor("a sentence", () -> sentences(tran) >= 1, 20000);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        // This model shows a different log message than the vtr5102's phone_pause for the same
        // call.
        assertEquals(main.getString(R.string.opening_stop_rec), text(tran, R.id.tv_log));
        int before = sentences(tran);
        pass(4000);
        assertEquals(before, sentences(tran));
        call(TelephonyManager.CALL_STATE_IDLE);
        waitFor("transcribing again", () -> sentences(tran) >= before + 2, 20000);
        // Transcription is left running; tearDown closes the screens and the service.
        assertEquals(main.getString(R.string.recognition), text(tran, R.id.tv_log));
    }
}
