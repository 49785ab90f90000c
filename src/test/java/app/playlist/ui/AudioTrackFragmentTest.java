/*
 * Drives AudioTrackFragment as a dialog under Robolectric, then reads its rows back to check the
 * checked mark and the index sent to its listener. The test sets the fragment's fields directly
 * before show(). It idles the main looper after the show and after each click, so dialog creation
 * and click handling have run before the assertions.
 */
package app.playlist.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckedTextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackFragmentTest {

    /**
     * Joins the rows into one line and wraps the checked row in brackets, so rows 1080p, 720p
     * (checked) and 480p give "1080p [720p] 480p". Each child is cast to CheckedTextView, so a
     * child of another type would throw.
     */
    private static String rows(AudioTrackFragment f) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < f.groupList.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) f.groupList.getChildAt(i);
            s.append(row.isChecked() ? "[" + row.getText() + "]" : row.getText()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void listsResolutionsWithTheSelectionAndReportsThePick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AudioTrackFragment f = new AudioTrackFragment();
        f.context = activity;
        f.resolutions = Arrays.asList("1080p", "720p", "480p");
        f.selectedIndex = 1;
        List<Integer> picked = new ArrayList<>();
        f.listener = picked::add;
        f.show(activity.getSupportFragmentManager(), "resolution");
        shadowOf(getMainLooper()).idle();
        assertTrue(f.getDialog().isShowing());
        assertEquals("Resolution", f.headerLabel.getText().toString());
        assertEquals("1080p [720p] 480p", rows(f));

        f.groupList.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(2), picked);
        assertEquals("1080p 720p [480p]", rows(f));

        // With the listener cleared, a click must still move the checkmark to 1080p without
        // throwing, and picked must stay [2].
        f.listener = null;
        f.groupList.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[1080p] 720p 480p", rows(f));
        assertEquals(Arrays.asList(2), picked);
    }
}
