/*
 * Runs the two file-list tasks and waits for each reply on a main-looper handler. Before each test
 * the app folder tree is deleted and created again, so only the files a test writes are found. The
 * first test gives three wavs fixed modification times, one transcript and two city lines. It then
 * searches by every term, by two terms at once and by a date. The second test writes transcripts
 * through a folder tree and checks their order, titles, first-line content, path and size.
 * search() notes the reply count before it runs a task, so replies to successive tasks do not mix.
 */
package com.caltadex.philips.vtr5102.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltadex.philips.TestAudio;
import com.caltadex.philips.vtr5102.bean.RecordingFileBean;
import com.caltadex.philips.vtr5102.bean.TxtFileBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The list tasks no screen runs. SearchAudioListTask finds local recordings by title, city
 * or transcript (and a second term), newest first; TxtListTask gathers the transcripts of a folder
 * tree, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTasksTest {
    /**
     * Each task gets this code and must send it back as the reply's what.
     */
    private static final int WHAT = 7;
    private final List<Message> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the reply, since the original is recycled after dispatch.
            answers.add(Message.obtain(msg));
        }
    };

    @Before
    public void emptyFolders() {
        // Delete first, then recreate, so each test starts from empty folders that still exist.
        FileUtils.deleteFile(Constant.LOCAL_OTG_PATH);
        FileUtils.CreateFile();
    }

    @Test
    public void searchFindsRecordingsByTitleCityAndTranscript() throws Exception {
        byte[] pcm = TestAudio.pcm(TestAudio.THREE_STRETCHES);
        // The modification times fix the expected order, newest first: …300_000 > …200_000 >
        // 1_699_136_100_000.
        TestAudio.wav(new File(Constant.mLocalAudioPath, "会议记录.wav"), pcm).setLastModified(1_700_000_300_000L);
        TestAudio.wav(new File(Constant.mLocalAudioPath, "interview.wav"), pcm).setLastModified(1_700_000_200_000L);
        // Recorded without a known city: no line in info.txt.
        TestAudio.wav(new File(Constant.mLocalAudioPath, "memo.wav"), pcm).setLastModified(1_699_136_100_000L);
        FileUtils.writeText(Constant.mResultAudioPath + "会议记录.txt", "Budget review for the spring.");
        FileUtils.writeCityInfo(Constant.LOCAL_OTG_PATH + "/info.txt", "会议记录.wav", "Shanghai");
        FileUtils.writeCityInfo(Constant.LOCAL_OTG_PATH + "/info.txt", "interview.wav", "Paris");

        List<RecordingFileBean> all = search(new SearchAudioListTask(handler, WHAT, ".wav"));
        // ".wav" matches every title, so this lists all three recordings with their city,
        // transcript and HH:MM:SS length.
        assertEquals(Arrays.asList("会议记录.wav", "interview.wav", "memo.wav"), titles(all));
        assertEquals("Shanghai", all.get(0).get_city());
        assertEquals("Budget review for the spring.", all.get(0).get_content());
        assertEquals("00:00:04", all.get(0).get_longTime());

        // Each term matches through one field only: "Paris" through the city, "Budget" through the
        // transcript and "memo" through the title.
        assertEquals(Arrays.asList("interview.wav"), titles(search(new SearchAudioListTask(handler, WHAT, "Paris"))));
        assertEquals(Arrays.asList("会议记录.wav"), titles(search(new SearchAudioListTask(handler, WHAT, "Budget"))));
        assertEquals(Arrays.asList("memo.wav"), titles(search(new SearchAudioListTask(handler, WHAT, "memo"))));
        // With two terms only files matching both are kept: ".wav" matches all three, "Paris" only
        // interview.
        assertEquals(Arrays.asList("interview.wav"),
                titles(search(new SearchAudioListTask(handler, WHAT, ".wav", "Paris"))));
        // The second term comes back in the reply's data bundle under "searchMsg2".
        assertEquals("Paris", answers.get(answers.size() - 1).getData().getString("searchMsg2"));
        // No match yields an empty list rather than no reply.
        assertEquals(0, search(new SearchAudioListTask(handler, WHAT, "Lyon")).size());
        // By month and day: memo is ten days older than the others, on a one-digit day.
        Calendar day = Calendar.getInstance();
        // 1_700_000_200_000 − 1_699_136_100_000 = 864_100_000 ms, about ten days (864_000_000 ms),
        // which is why only memo has this date.
        day.setTimeInMillis(1_699_136_100_000L);
        // Calendar.MONTH counts from 0, hence the +1; the day is not zero-padded, so a one-digit
        // day must match as one digit.
        String date = (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals(Arrays.asList("memo.wav"), titles(search(new SearchAudioListTask(handler, WHAT, date))));
    }

    @Test
    public void txtListGathersTranscriptsOfTheTreeNewestFirst() throws Exception {
        // The tree sits under the cache directory, away from the folders the @Before step
        // recreates.
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/Result/";
        FileUtils.writeText(dir + "top.txt", "top");
        FileUtils.writeText(dir + "LocalAudio/a.txt", "first line");
        // The upper-case .TXT extension is still gathered, while a.wav in the same tree is not.
        FileUtils.writeText(dir + "SyncAudio/2024/b.TXT", "deep");
        FileUtils.writeText(dir + "LocalAudio/a.wav", "not a transcript");
        new File(dir + "top.txt").setLastModified(1_700_000_100_000L);
        new File(dir + "LocalAudio/a.txt").setLastModified(1_700_000_300_000L);
        new File(dir + "SyncAudio/2024/b.TXT").setLastModified(1_700_000_200_000L);

        new TxtListTask(handler, dir, WHAT).execute();
        TestAudio.await(() -> !answers.isEmpty());
        assertEquals(WHAT, answers.get(0).what);
        @SuppressWarnings("unchecked")
        List<TxtFileBean> txts = (List<TxtFileBean>) answers.get(0).obj;
        List<String> found = new ArrayList<>();
        for (TxtFileBean txt : txts) {
            found.add(txt.get_title() + "=" + txt.get_content());
        }
        // The order follows modification time: a.txt (…300_000), b.TXT (…200_000), top.txt
        // (…100_000); titles keep their extension.
        assertEquals(Arrays.asList("a.txt=first line", "b.TXT=deep", "top.txt=top"), found);
        assertEquals(new File(dir + "LocalAudio/a.txt").getPath(), txts.get(0).get_path());
        // "first line" is 10 bytes, so the size reads as the byte count followed by B.
        assertEquals("10B", txts.get(0).get_size());
    }

    @SuppressWarnings("unchecked")
    private List<RecordingFileBean> search(SearchAudioListTask task) throws InterruptedException {
        // The reply count before execute is noted so this call reads only its own task's reply,
        // even after earlier searches.
        int before = answers.size();
        task.execute();
        TestAudio.await(() -> answers.size() > before);
        assertEquals(WHAT, answers.get(before).what);
        return (List<RecordingFileBean>) answers.get(before).obj;
    }

    private static List<String> titles(List<RecordingFileBean> beans) {
        List<String> titles = new ArrayList<>();
        for (RecordingFileBean bean : beans) {
            titles.add(bean.get_title());
        }
        return titles;
    }
}
