/*
 * Exercises the channel-group editor under Robolectric. A ChannelFilterFragment opens for a named
 * group, and its add button opens a SearchChannelFragment. Text typed there filters the channels,
 * and row clicks plus the all, clear, back and complete buttons change the selected names. Those
 * names flow back to the group's count, its adapter and the stored preferences. Every test starts
 * from a home screen built after TestSupport.useXtream. The helpers idle the main looper after
 * each UI action, so fragment transactions and list updates have landed before any lookup.
 */
package app.playlist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.platinumSZ.livestore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import helper.PreferenceHelper;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChannelGroupTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.useXtream(RuntimeEnvironment.getApplication());
        home = TestSupport.startHome();
    }

    /**
     * Shows the filter dialog under the tag "channel_filter" and fetches it back by that same tag.
     */
    private ChannelFilterFragment openGroup(String name) {
        ChannelFilterFragment.newInstance(name).show(home.getSupportFragmentManager(), "channel_filter");
        return (ChannelFilterFragment) found("channel_filter");
    }

    /**
     * Idles before the lookup, because a fragment added with show() can only be found by tag once
     * its pending transaction has run.
     */
    private Object found(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Expects the add-channels button to show the picker under the tag "search_channel".
     */
    private SearchChannelFragment openPicker(ChannelFilterFragment filter) {
        filter.requireView().findViewById(R.id.btn_add_channels).performClick();
        return (SearchChannelFragment) found("search_channel");
    }

    /**
     * Idles after setting the text, so any filtering posted by the text change has run.
     */
    private void type(SearchChannelFragment picker, String text) {
        picker.searchEdit.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the checkbox of a bound row. findViewHolderForAdapterPosition returns null for a
     * position that is not laid out, so only rows on screen can be read.
     */
    private boolean shownChecked(SearchChannelFragment picker, int position) {
        return ((CheckBox) picker.recyclerView.findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.chk_selected)).isChecked();
    }

    @Test
    public void searchListsMatchingChannelsWithTheirSelection() {
        new PreferenceHelper(home).saveChannels("Mine", Arrays.asList("News Two"));
        SearchChannelFragment picker = openPicker(openGroup("Mine"));
        // "NEWS t" must match News Two and News Three despite the case difference. Only News Two,
        // already saved in "Mine", shows as checked.
        type(picker, "NEWS t");
        assertEquals(2, picker.adapter.getItemCount());
        assertEquals("News Two", picker.channels.get(0).getName());
        assertEquals("News Three", picker.channels.get(1).getName());
        assertTrue(shownChecked(picker, 0));
        assertTrue(!shownChecked(picker, 1));
    }

    @Test
    public void rowClickSelectAllAndClearAllChangeTheNames() {
        new PreferenceHelper(home).saveChannels("Mine", Arrays.asList("News One", "Kids One"));
        SearchChannelFragment picker = openPicker(openGroup("Mine"));
        type(picker, "kids");
        // Position 1 of the "kids" results is Kids Two. Clicking it appends that name after the
        // existing ones, and a second click removes it again without reordering the rest.
        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("News One", "Kids One", "Kids Two"), picker.selectedNames);
        assertTrue(shownChecked(picker, 1));
        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("News One", "Kids One"), picker.selectedNames);
        // Two presses of all leave each filtered name selected exactly once, so no duplicates
        // appear. News One, outside the filter, keeps its place at the front.
        picker.allButton.performClick();
        picker.allButton.performClick();
        assertEquals(Arrays.asList("News One", "Kids One", "Kids Two", "Kids Three", "Kids Four"), picker.selectedNames);
        assertEquals(4, countFalse(picker.notSelected));
        // Clear removes only the names that match the current filter. News One survives, and no
        // notSelected flag is left false.
        picker.clearButton.performClick();
        assertEquals(Arrays.asList("News One"), picker.selectedNames);
        assertEquals(0, countFalse(picker.notSelected));
        // With a filter that matches nothing, all and clear leave the names unchanged.
        type(picker, "nothing like this");
        picker.allButton.performClick();
        picker.clearButton.performClick();
        assertEquals(Arrays.asList("News One"), picker.selectedNames);
    }

    /**
     * Counts false entries. After all is pressed on the four Kids rows this must be 4, and after
     * clear it must be 0.
     */
    private static int countFalse(boolean[] flags) {
        int n = 0;
        for (boolean f : flags) if (!f) n++;
        return n;
    }

    @Test
    public void backWritesTheNamesToTheGroup() {
        ChannelFilterFragment filter = openGroup("Mine");
        SearchChannelFragment picker = openPicker(filter);
        // "sports t" keeps Sports Two and Sports Three. Back with both selected must write them to
        // "Mine", show 2/300 in the filter and remove the picker.
        type(picker, "sports t");
        picker.allButton.performClick();
        picker.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/300", filter.countLabel.getText().toString());
        assertEquals(2, filter.selectedAdapter.getItemCount());
        assertEquals(Arrays.asList("Sports Two", "Sports Three"), new PreferenceHelper(home).getCustomGroupChannels("Mine"));
        // Index 5 of the filter's channel list must be Sports Two. The test expects its
        // checkedStates entry to be false while entry 0 is true.
        int sportsTwo = 5;
        assertEquals("Sports Two", filter.channels.get(sportsTwo).getName());
        assertTrue(!filter.checkedStates[sportsTwo] && filter.checkedStates[0]);
        assertEquals(null, found("search_channel"));
    }

    @Test
    public void newGroupFromHomeIsListedAndPlaysItsChannels() {
        // Picking the last item of the groups dialog creates a group. The filter is then expected
        // under "channel_filter", and once dismissed, "Group 1" is expected at home list position
        // 5.
        home.findViewById(R.id.home_groups).performClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int last = items.getCount() - 1;
        items.performItemClick(items.getAdapter().getView(last, null, items), last, last);
        ChannelFilterFragment filter = (ChannelFilterFragment) found("channel_filter");
        SearchChannelFragment picker = openPicker(filter);
        type(picker, "kids");
        picker.allButton.performClick();
        // Complete, like back, applies the selection; with four Kids channels the label reads
        // 4/300.
        picker.completeButton.performClick();
        assertEquals("4/300", filter.countLabel.getText().toString());
        filter.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.home_list);
        assertEquals("Group 1", list.getAdapter().getItem(5));
        LiveChannelMobileActivity live = TestSupport.open(home, 5, LiveChannelMobileActivity.class);
        TestSupport.waitFor(() -> live.player != null && live.player.getCurrentMediaItem() != null);
        String uri = live.player.getCurrentMediaItem().localConfiguration.uri.toString();
        // The played URI's last segment must be one of the four Kids stream ids. The regex keeps
        // the digits before ".ts", so ".../110.ts" gives "110".
        List<String> kids = Arrays.asList("109", "110", "111", "112");
        assertTrue(uri, kids.contains(uri.replaceAll(".*/(\\d+)\\.ts$", "$1")));
    }
}
