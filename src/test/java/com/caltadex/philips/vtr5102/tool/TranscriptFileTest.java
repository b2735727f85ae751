/*
 * Checks that the transcript layout survives a write and read: saveAllTxtLayout rebuilds the saved
 * text, writeTranscript stores it through FileUtils.writeText, and each test reads it back with
 * FileUtils.readTxtFile and checks the list of parts. The last test checks FileUtils.saveTxt,
 * which writes the non-empty lyric lines as plain text and the whole lyric list as Gson JSON. The
 * TemporaryFolder rule gives each test a fresh root, so no file carries over from one test to the
 * next.
 */
package com.caltadex.philips.vtr5102.tool;

import android.app.Application;

import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The transcript file: RealTranFragment.saveAllTxt (and the other saveAllTxt) write the
 * recognized text, "\n\n" + from + "=====译文=====" + to + "\n\n", then the translation when there
 * is one; the players read it back with FileUtils.readTxtFile and expect three parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TranscriptFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What RealTranFragment.saveAllTxt writes. */
    private static String saveAllTxtLayout(String contentStr, int from, int to, String tranStr) {
        StringBuilder sb = new StringBuilder();
        sb.append(contentStr);
        // The language line puts a blank line on each side of the two numbers joined by
        // "=====译文=====". With from 3 and to 1 this gives "\n\n3=====译文=====1\n\n".
        sb.append("\n\n" + from + "=====译文=====" + to + "\n\n");
        sb.append(tranStr);
        return sb.toString();
    }

    private String writeTranscript(String text) {
        // The "Result/LocalAudio" folders do not exist yet under the temporary root, so writeText
        // has to create them and return true for the assertion to pass.
        String path = new File(tmp.getRoot(), "Result/LocalAudio/2024-01-05 12_30_45.txt").getPath();
        assertTrue(FileUtils.writeText(path, text));
        return path;
    }

    @Test
    public void savedTextLanguagesAndTranslationAreReadBackAsThreeParts() {
        String path = writeTranscript(saveAllTxtLayout("今天开会。\n下午三点。", 3, 1, "Meeting today.\n\nAt three."));

        List<String> parts = FileUtils.readTxtFile(path);

        assertEquals(3, parts.size());
        assertEquals("今天开会。\n下午三点。", parts.get(0));
        // The translation's own blank line stays inside the third part, so reading does not split
        // on every "\n\n", only on the blank lines around the language line.
        assertEquals("Meeting today.\n\nAt three.", parts.get(2));
        // The players split the middle part on "=====" into recognition and translation index.
        assertEquals(Arrays.asList("3", "译文", "1"), Arrays.asList(parts.get(1).split("=====")));
    }

    @Test
    public void withoutTranslationTheThirdPartIsEmpty() {
        // Translation off: the file ends after the language line.
        String path = writeTranscript(saveAllTxtLayout("Hello there.", 1, 0, ""));

        List<String> parts = FileUtils.readTxtFile(path);

        // An empty translation still gives three parts, the last one an empty string, so readers
        // can index part 2 without checking the size first.
        assertEquals(Arrays.asList("Hello there.", "1=====译文=====0", ""), parts);
    }

    @Test
    public void textWithoutLanguageLineIsOnePartAndMissingFileNone() {
        String path = writeTranscript("only text\n\nsecond paragraph");
        // Text with no language line comes back whole as a single part, even though it contains a
        // blank line.
        assertEquals(Arrays.asList("only text\n\nsecond paragraph"), FileUtils.readTxtFile(path));
        // A missing file gives an empty list rather than null, because isEmpty is called on the
        // result.
        assertTrue(FileUtils.readTxtFile(new File(tmp.getRoot(), "none.txt").getPath()).isEmpty());
    }

    @Test
    public void saveTxtWritesTheLinesAndTheLyricsJsonTheListsReadBack() {
        ArrayList<Lyrics> lyrics = new ArrayList<>();
        lyrics.add(new Lyrics("First line.", 0.5, 2.0, "1"));
        // The empty middle lyric checks that the text file skips blank entries while the JSON
        // keeps them.
        lyrics.add(new Lyrics("", 0, 0, ""));
        lyrics.add(new Lyrics("Second line.", 2.0, 4.5, "2"));
        String txt = new File(tmp.getRoot(), "a.txt").getPath();
        String json = new File(tmp.getRoot(), "Json/.a.txt").getPath();

        FileUtils.saveTxt(lyrics, txt, json);

        // Only the two non-empty lines are written, joined by "\n" with no trailing newline, and
        // getShareTxt builds the same text.
        assertEquals("First line.\nSecond line.", FileUtils.readTxtContent(txt));
        assertEquals(FileUtils.getShareTxt(lyrics), FileUtils.readTxtContent(txt));
        List<Lyrics> back = new Gson().fromJson(FileUtils.readTxtContent(json), new TypeToken<List<Lyrics>>() {
        }.getType());
        // All three entries come back from the JSON, including the empty one, with their times
        // intact.
        assertEquals(3, back.size());
        assertEquals("Second line.", back.get(2).txt);
        assertEquals(4.5, back.get(2).end, 0);
    }
}
