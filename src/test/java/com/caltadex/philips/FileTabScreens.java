package com.caltadex.philips;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.FileUtils;

import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the two models' file tab tests share: a started app, three recordings with their cities,
 * opening the tab, and the list's rows, taps and searches with the wait for its background scans.
 */
public abstract class FileTabScreens {
    protected static final String MEETING = "会议记录";

    private Activity main;
    protected ListView list;

    @Before
    public void startApp() throws Exception {
        AppStart.launch();
        // The folders of this run's app: each test has its own external files dir, while the
        // folder paths and the FileProvider's served roots are kept for the life of the process.
        Field served = FileProvider.class.getDeclaredField("sCache");
        served.setAccessible(true);
        ((Map<?, ?>) served.get(null)).clear();
    }

    /** Three recordings in folder, MEETING the newest, then "interview" and "memo". */
    protected static void recordings(String folder) throws IOException {
        byte[] pcm = TestAudio.pcm(TestAudio.THREE_STRETCHES);
        TestAudio.wav(new File(folder, MEETING + ".wav"), pcm).setLastModified(1_700_000_300_000L);
        TestAudio.wav(new File(folder, "interview.wav"), pcm).setLastModified(1_700_000_200_000L);
        TestAudio.wav(new File(folder, "memo.wav"), pcm).setLastModified(1_700_000_100_000L);
    }

    /** The three recordings' cities: Shanghai, Paris and Lyon. */
    protected static void cities(String info) {
        FileUtils.writeCityInfo(info, MEETING + ".wav", "Shanghai");
        FileUtils.writeCityInfo(info, "interview.wav", "Paris");
        FileUtils.writeCityInfo(info, "memo.wav", "Lyon");
    }

    /** Opens main's file tab and waits until it lists the three recordings. */
    protected void openTab(Activity main) {
        this.main = main;
        click(main.findViewById(R.id.main_recordFile));
        list = main.findViewById(R.id.file_list);
        settle(() -> titles().size() == 3);
    }

    protected void search(String text) {
        ((EditText) main.findViewById(R.id.searchEdit)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tapRow(String title) {
        int position = titles().indexOf(title);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles the list shows, top down. */
    protected List<String> titles() {
        List<String> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return out;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.file_name));
        }
        return out;
    }

    protected View row(String title) {
        return list.getChildAt(titles().indexOf(title));
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A tap, then the main looper runs (the bound clicks accept the next tap only after that). */
    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds: the file lists are read on a background thread. */
    protected static void settle(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the screen did not settle");
    }
}
