/*
 * Drives the language picker and the speaker-renaming dialog directly on a bare Robolectric
 * activity. Each test shows a dialog, runs the main looper so its list has rows, acts on those
 * rows, then checks what the callback collected and that the dialog closed itself after answering.
 */
package com.caltadex.philips.vtr5102.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two dialogs no screen opens. The language picker marks the current language and
 * reports the tapped one; the speaker dialog reports the new name typed beside each speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void languagePickerReportsTheTappedLanguage() {
        String[] languages = activity.getResources().getStringArray(R.array.gen_language);
        List<Integer> chosen = new ArrayList<>();
        TranslationLanguageDialog dialog = new TranslationLanguageDialog(activity);
        // The third argument is the index of the current language; here it is 1, so the second row
        // should carry the check mark.
        dialog.showDialog(chosen::add, languages, 1);
        // Runs the pending main-looper work of showing the dialog so the list has laid-out rows
        // for getChildAt to read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = dialog.findViewById(R.id.list_language);
        assertEquals(languages.length, list.getAdapter().getCount());
        assertEquals(languages[1] + "  \u2713", ((TextView) list.getChildAt(1)).getText().toString());
        // Tapping position 2 passes 2 to chosen::add and dismisses the dialog, so chosen holds
        // exactly one entry.
        shadowOf(list).performItemClick(2);
        assertEquals(Arrays.asList(2), chosen);
        assertFalse(dialog.isShowing());

        // Cancel closes it and chooses nothing.
        dialog.showDialog(chosen::add, languages, 2);
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Still only the earlier 2, so cancel never reached the callback.
        assertEquals(Arrays.asList(2), chosen);
    }

    @Test
    public void speakerDialogReportsTheNewNames() {
        Map<String, String> names = new HashMap<>();
        UpdatePeopleDialog dialog = new UpdatePeopleDialog(activity);
        // The callback receives a map from each given speaker label to its new name, and putAll
        // copies those entries into names.
        dialog.showDialog(Arrays.asList("说话人1", "说话人2"), names::putAll);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        ListView list = dialog.findViewById(R.id.people_list);
        assertEquals("说话人2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        ((EditText) list.getChildAt(0).findViewById(R.id.update_name)).setText("Anna");
        // The list binds that row again, as after a scroll: the typed name stays.
        list.getAdapter().getView(0, list.getChildAt(0), list);
        dialog.findViewById(R.id.tv_ok).performClick();

        Map<String, String> expected = new HashMap<>();
        expected.put("说话人1", "Anna");
        // A speaker whose field was left blank is reported with an empty name rather than left out
        // of the map.
        expected.put("说话人2", "");
        assertEquals(expected, names);
        assertFalse(dialog.isShowing());
    }
}
