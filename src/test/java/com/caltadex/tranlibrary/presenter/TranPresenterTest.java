/*
 * Runs TranPresenter.tranText against a LocalApiServer started before each test and checks what
 * reaches a recording view. Each test wraps a RecordingView in a presenter, calls tranText, then
 * polls with waitFor until the view's lists show the outcome. The success case compares the first
 * result with the server's own translation. The refusal case expects code 101 to be the last of
 * six recorded errors.
 */
package com.caltadex.tranlibrary.presenter;

import android.os.Looper;

import com.caltadex.tranlibrary.contract.TranContract;
import com.caltadex.tranlibrary.net.ApiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TranPresenter against the local stand-in of the translate API.
 */
@RunWith(RobolectricTestRunner.class)
public class TranPresenterTest {

    /** The view's side: what the presenter reported. */
    static class RecordingView implements TranContract.View {
        /**
         * Only the message of onSuccess, the code of each ApiException and a count of onComplete
         * calls are kept; the other callbacks record nothing.
         */
        final List<String> results = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        int completes;

        @Override public void onSubscribe() { }
        @Override public void onSuccess(int index, boolean onError, String msg) { results.add(msg); }
        @Override public void onComplete() { completes++; }
        @Override public void onTts(String path) { }
        @Override public void onError(ApiException e) { errors.add(e.getCode()); }
        @Override public void onGoogleError() { }
        @Override public void onResponse(String responseStr) { }
    }

    /**
     * Gives up after 15 seconds and returns false, so the assertTrue around it fails instead of
     * hanging. It idles the main looper before each check so that tasks posted to it run first.
     */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        LocalApiServer.start();
    }

    @Test
    public void translatesASentence() throws Exception {
        final RecordingView view = new RecordingView();
        TranPresenter presenter = new TranPresenter(view);
        presenter.tranText("VTR5102", "cmn-Hans-CN", "en-US", "你好世界");
        assertTrue(waitFor(() -> !view.results.isEmpty() && view.completes > 0));
        // The expected text comes from the server's translate for the same input and target, so no
        // translation is written into the test.
        assertEquals(LocalApiServer.translate("你好世界", "en-US"), view.results.get(0));
        assertTrue(view.errors.isEmpty());
    }

    @Test
    public void refusedRequestIsRetriedThenReportedAsTimeout() throws Exception {
        final RecordingView view = new RecordingView();
        TranPresenter presenter = new TranPresenter(view);
        // The API refuses a target that is no language code: every try fails the same way.
        presenter.tranText("VTR5102", "cmn-Hans-CN", "english", "hello");
        assertTrue(waitFor(() -> view.errors.contains(101)));
        // A final idle runs any tasks still queued after 101 appeared, so the count below sees
        // every reported error.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(101), view.errors.get(view.errors.size() - 1));
        // Five silent retries (1001, which the views ignore) before the timeout the views report
        assertEquals(6, view.errors.size());
        assertTrue(view.results.isEmpty());
    }
}
