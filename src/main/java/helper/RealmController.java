/*
 * Keeps the channel store behind a lazily created singleton and answers every query by scanning
 * all stored channels in memory. setChannels replaces the whole set but carries the favourite,
 * lock and recent flags over by channel name. Flag changes are posted to the main looper, run
 * later, and then call the optional done callback there; queries run directly, so a query made
 * right after a flag change may not see it yet.
 */
package helper;

import android.os.Handler;
import android.os.Looper;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.LockedCategories;
import io.realm.Realm;
import io.realm.RealmResults;

public class RealmController {
    private static RealmController instance;
    public Realm realm = new Realm();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last timestamp given to a recent channel, kept so that recent_time keeps rising.
     */
    private long recentClock;

    /**
     * Synchronized so two threads cannot both create an instance.
     */
    public static synchronized RealmController getInstance() {
        if (instance == null) instance = new RealmController();
        return instance;
    }

    public void setChannels(List<EPGChannel> channels) {
        Map<String, EPGChannel> old = new HashMap<>();
        // Old channels are keyed by name, so with duplicate names the last one scanned wins.
        for (EPGChannel c : realm.where(EPGChannel.class).findAll()) old.put(c.getName(), c);
        for (EPGChannel c : channels) {
            EPGChannel o = old.get(c.getName());
            // A new channel with no earlier match keeps its own flag values.
            if (o == null) continue;
            c.is_favorite = o.is_favorite;
            c.is_locked = o.is_locked;
            c.is_recent = o.is_recent;
            c.recent_time = o.recent_time;
        }
        // The delete comes after the flags are copied, because copying reads the old rows.
        realm.delete(EPGChannel.class);
        realm.insert(channels);
    }

    public RealmResults getCategoryChannels(CategoryModel category, String search, boolean isM3u, int sort) {
        String id = category.getId();
        RealmResults<EPGChannel> result = new RealmResults<>();
        for (EPGChannel c : realm.where(EPGChannel.class).findAll()) {
            boolean in;
            // Special ids select by flag; any other id is a real category, matched on the category
            // name in M3U mode and on the category id otherwise.
            switch (id) {
                case "fav_id": in = c.is_favorite; break;
                case "all_id": in = true; break;
                case "resume_id": in = c.is_recent; break;
                case "lock_id": in = c.is_locked; break;
                // In M3U mode this matches category names by case-sensitive keyword; otherwise it
                // uses the ids in LockedCategories, so load has to run first.
                case "adult_id": in = isM3u ? isAdultName(c.getCategory_name()) : LockedCategories.ids.contains(c.getCategory_id()); break;
                default: in = id.equals(isM3u ? c.getCategory_name() : c.getCategory_id());
            }
            if (in && matches(c, search)) result.add(c);
        }
        // Recents ignore the sort setting and list the newest first.
        if (id.equals("resume_id")) {
            Collections.sort(result, (a, b) -> Long.compare(b.recent_time, a.recent_time));
        } else if (sort == 1) {
            Collections.sort(result, byName());
        } else if (sort == 2) {
            Collections.sort(result, Collections.reverseOrder(byName()));
        } else {
            // A number that fails to parse sorts last as Integer.MAX_VALUE, so nums 3, x and 1
            // sort as 1, 3, x.
            Collections.sort(result, (a, b) -> Integer.compare(number(a.getNum()), number(b.getNum())));
        }
        return result;
    }

    public RealmResults getChannelsByNames(List<String> names, String search) {
        List<EPGChannel> all = realm.where(EPGChannel.class).findAll();
        RealmResults<EPGChannel> result = new RealmResults<>();
        // The result follows the order of names, not the store; a name matching several channels
        // adds each one, and a repeated name adds them again.
        for (String name : names) {
            for (EPGChannel c : all) {
                if (name.equals(c.getName()) && matches(c, search)) result.add(c);
            }
        }
        return result;
    }

    public void addToRecent(String name, boolean value, Runnable done) {
        handler.post(() -> {
            // Takes the wall clock or one more than the previous value, whichever is larger, so
            // two calls in the same millisecond still keep their order: two calls at t=1000 give
            // 1000 and 1001.
            recentClock = Math.max(System.currentTimeMillis(), recentClock + 1);
            for (EPGChannel c : named(name)) {
                c.is_recent = value;
                // Clearing a recent resets its time to 0.
                c.recent_time = value ? recentClock : 0;
            }
            if (done != null) done.run();
        });
    }

    public void setFavorite(String name, boolean value, Runnable done) {
        handler.post(() -> {
            for (EPGChannel c : named(name)) c.is_favorite = value;
            if (done != null) done.run();
        });
    }

    public void setLocked(String name, boolean value, Runnable done) {
        handler.post(() -> {
            for (EPGChannel c : named(name)) c.is_locked = value;
            if (done != null) done.run();
        });
    }

    private List<EPGChannel> named(String name) {
        List<EPGChannel> list = new ArrayList<>();
        for (EPGChannel c : realm.where(EPGChannel.class).findAll()) {
            // Exact, case-sensitive name match.
            if (c.getName().equals(name)) list.add(c);
        }
        return list;
    }

    private static boolean isAdultName(String name) {
        return name != null && (name.contains("adult") || name.contains("xxx") || name.contains("porn"));
    }

    private static boolean matches(EPGChannel c, String search) {
        // Case-insensitive substring match: a null or empty search matches everything, and a
        // channel without a name matches only then.
        return search == null || search.isEmpty() || (c.getName() != null && c.getName().toLowerCase().contains(search.toLowerCase()));
    }

    private static Comparator<EPGChannel> byName() {
        // String.valueOf turns a null name into "null", so this comparator does not throw on
        // missing names.
        return (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
    }

    private static int number(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
