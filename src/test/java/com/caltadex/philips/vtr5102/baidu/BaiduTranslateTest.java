/*
 * Checks TranslateManager.tran and TransAsyncTask against LocalApiServer's translate endpoint. The
 * expected strings are built with LocalApiServer.translate on the same text. Results may come off
 * the main thread, so the callback appends under a lock and waitFor keeps idling the main looper
 * until a list changes.
 */
package com.caltadex.philips.vtr5102.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Baidu translation classes against the local stand-in of the translate API.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduTranslateTest {

    private final List<String> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<BaiduTranInfo.TransResultBean> segments = new ArrayList<>();

    /**
     * synchronized so that appends from two deliveries never interleave within one list.
     */
    private final BaiduTranUtil.BaiduTranCallBack callBack = new BaiduTranUtil.BaiduTranCallBack() {
        @Override
        public synchronized void onSuccess(String result, List<BaiduTranInfo.TransResultBean> trans_result) {
            segments.addAll(trans_result);
            results.add(result);
        }

        @Override
        public synchronized void onError(String error) {
            errors.add(error);
        }
    };

    /**
     * Idles the main looper every 10 ms so posted callbacks and handler messages run; it returns
     * false after 15 s instead of failing, and callers wrap it in assertTrue.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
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
    public void translateManagerJoinsTheSegments() throws Exception {
        // The newline splits the text into two segments, and the result joins the per-line
        // translations with nothing between them.
        TranslateManager.tran("good morning\nthank you", "en", "zh", callBack);
        assertTrue(waitFor(() -> !results.isEmpty() || !errors.isEmpty()));
        assertTrue(errors.isEmpty());
        assertEquals(2, segments.size());
        assertEquals("good morning", segments.get(0).src);
        assertEquals(LocalApiServer.translate("good morning", "zh") + LocalApiServer.translate("thank you", "zh"),
                results.get(0));

        // A text that names the error field is translated all the same.
        TranslateManager.tran("the error_code field", "en", "zh", callBack);
        // The first result stays in the list, so a size above one means the second request
        // answered.
        assertTrue(waitFor(() -> results.size() > 1 || !errors.isEmpty()));
        assertTrue(errors.isEmpty());
        assertEquals(LocalApiServer.translate("the error_code field", "zh"), results.get(1));
    }

    @Test
    public void refusedTargetLanguageGivesItsMessage() throws Exception {
        // "auto" as the target is refused, and the error text is getErrorMsg("58001").
        TranslateManager.tran("hello", "en", "auto", callBack);
        assertTrue(waitFor(() -> !results.isEmpty() || !errors.isEmpty()));
        assertEquals(BaiduTranUtil.getErrorMsg("58001"), errors.get(0));
    }

    @Test
    public void transAsyncTaskPostsTheTranslation() throws Exception {
        final List<Message> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message after handleMessage returns, so a copy is kept for
                // the assertions.
                Message copy = new Message();
                copy.copyFrom(msg);
                posted.add(copy);
            }
        };
        new TransAsyncTask(handler, "see you tomorrow", "en", "zh", 1).execute();
        assertTrue(waitFor(() -> !posted.isEmpty()));
        assertEquals(10, posted.get(0).what);
        assertEquals(LocalApiServer.translate("see you tomorrow", "zh"), posted.get(0).obj);

        // Over 200 characters: cut after the last full stop, which stays with the first part.
        String first = "word ".repeat(29) + "end.";
        String rest = "more text ".repeat(10);
        new TransAsyncTask(handler, first + rest, "en", "zh", 1).execute();
        assertTrue(waitFor(() -> posted.size() > 1));
        // Each part is translated on its own and the two are concatenated.
        assertEquals(LocalApiServer.translate(first, "zh") + LocalApiServer.translate(rest, "zh"), posted.get(1).obj);
    }
}
