/*
 * Checks RealmController's channel lookups and its favourite, lock and recent updates against four
 * channels stored before each test. names() runs a category query and reduces the result to
 * channel names, so each assertion compares plain name lists. setUp resets shared state first
 * because the controller is one instance for the whole JVM and would otherwise keep the previous
 * test's channels and flags.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.LockedCategories;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RealmControllerTest {
    private final RealmController realm = RealmController.getInstance();

    @Before
    public void setUp() {
        TestSupport.reset();
        realm.setChannels(channels());
    }

    private static List<EPGChannel> channels() {
        List<EPGChannel> list = new ArrayList<>();
        String[][] rows = {{"1", "News One", "1", "News"}, {"2", "beach TV", "2", "adult night"},
                {"3", "Alpha News", "1", "News"}, {"4", "Kids", "3", "Kids"}};
        for (String[] r : rows) {
            EPGChannel c = new EPGChannel();
            c.setNum(r[0]);
            c.setName(r[1]);
            c.setCategory_id(r[2]);
            c.setCategory_name(r[3]);
            list.add(c);
        }
        return list;
    }

    /**
     * sort is passed through unchanged: the first test pins 0 to stored order, 1 to names A to Z
     * ignoring case ("Alpha News" before "beach TV") and 2 to Z to A.
     */
    private List<String> names(String categoryId, String search, boolean m3u, int sort) {
        List<String> names = new ArrayList<>();
        for (Object o : realm.getCategoryChannels(new CategoryModel(categoryId, ""), search, m3u, sort)) {
            names.add(((EPGChannel) o).getName());
        }
        return names;
    }

    @Test
    public void listsCategoriesSearchesAndSorts() {
        assertEquals(Arrays.asList("News One", "beach TV", "Alpha News", "Kids"), names("all_id", "", false, 0));
        assertEquals(Arrays.asList("Alpha News", "beach TV", "Kids", "News One"), names("all_id", null, false, 1));
        assertEquals(Arrays.asList("News One", "Kids", "beach TV", "Alpha News"), names("all_id", "", false, 2));
        assertEquals(Arrays.asList("News One", "Alpha News"), names("1", "", false, 0));
        assertEquals(Arrays.asList("Alpha News"), names("1", "alpha", false, 0));
        assertEquals(Arrays.asList("News One", "Alpha News"), names("all_id", "NEWS", false, 0));
        // With m3u set, the category argument is compared with category names rather than ids, so
        // "News" finds both news channels while "1" finds nothing.
        assertEquals(Arrays.asList("News One", "Alpha News"), names("News", "", true, 0));
        assertTrue(names("1", "", true, 0).isEmpty());

        // With categories 3 and 9 locked, adult_id is expected to list the category-3 channel when
        // m3u is off, but the channel in category "adult night" when it is on.
        LockedCategories.load("3,9", null);
        assertEquals(Arrays.asList("Kids"), names("adult_id", "", false, 0));
        assertEquals(Arrays.asList("beach TV"), names("adult_id", "", true, 0));

        List<String> group = Arrays.asList("Kids", "News One", "Gone");
        // "Gone" is not stored and is expected to be skipped, leaving two; the search "one" then
        // keeps only News One.
        assertEquals(2, realm.getChannelsByNames(group, "").size());
        assertEquals("News One", ((EPGChannel) realm.getChannelsByNames(group, "one").get(0)).getName());
    }

    @Test
    public void favouriteLockAndRecentReachTheListsAfterTheCallback() {
        int[] done = {0};
        realm.setFavorite("Kids", true, () -> done[0]++);
        realm.setLocked("beach TV", true, () -> done[0]++);
        realm.addToRecent("Kids", true, () -> done[0]++);
        realm.addToRecent("News One", true, () -> done[0]++);
        // None of the four updates is applied at once: until the main looper runs, the favourite
        // list is still empty and no callback has fired.
        assertTrue(names("fav_id", "", false, 0).isEmpty());
        assertEquals(0, done[0]);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, done[0]);
        assertEquals(Arrays.asList("Kids"), names("fav_id", "", false, 0));
        assertEquals(Arrays.asList("beach TV"), names("lock_id", "", false, 0));
        // Recent channels come back newest first even with sort 1, which orders A to Z elsewhere.
        assertEquals(Arrays.asList("News One", "Kids"), names("resume_id", "", false, 1));

        // Storing fresh channel objects is expected to keep the favourite on Kids, and the call
        // that clears it takes a null callback.
        realm.setChannels(channels());
        assertEquals(Arrays.asList("Kids"), names("fav_id", "", false, 0));
        realm.setFavorite("Kids", false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((EPGChannel) realm.getChannelsByNames(Arrays.asList("Kids"), "").get(0)).is_favorite());
    }
}
