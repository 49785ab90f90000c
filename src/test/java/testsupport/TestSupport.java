/*
 * Shared helpers for the Robolectric tests: a lazily started panel server kept for the whole JVM,
 * settings that point the app at it with or without M3U mode, a polling wait that keeps the main
 * looper running, and helpers that start HomeActivity, open a list entry and reset shared app
 * state. waitFor is what lets network callbacks posted to the main looper run while a test waits.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import common.LockedCategories;
import helper.PreferenceHelper;
import helper.RealmController;
import panel.PanelServer;

public final class TestSupport {

    /**
     * Started on first use and never stopped, so every test in the JVM shares it and any playlists
     * it has registered.
     */
    private static PanelServer panel;

    /**
     * synchronized so two threads cannot start two servers; port 0 lets the system pick a free
     * port, and the IOException becomes an AssertionError so callers fail without declaring it.
     */
    public static synchronized PanelServer panel() {
        if (panel == null) {
            try {
                panel = PanelServer.start(0, "stubs/panel/panel-data.json");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return panel;
    }

    public static String panelUrl() {
        return "http://localhost:" + panel().port();
    }

    public static void useXtream(Context context) {
        PreferenceHelper settings = new PreferenceHelper(context);
        settings.setM3uMode(false);
        settings.setServerUrl(panelUrl());
        settings.setUsername("tester");
        settings.setPassword("secret");
    }

    public static void useM3u(Context context) {
        PreferenceHelper settings = new PreferenceHelper(context);
        settings.setM3uMode(true);
        settings.setM3uUrl(panelUrl() + "/get.php?username=tester&password=secret&type=m3u_plus&output=ts");
    }

    /**
     * Each round runs everything queued on the paused main looper, then checks; the deadline is
     * tested after the condition, so a condition met at the last round still passes. The 20 ms
     * sleep gives background threads, such as HTTP calls, time to finish.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.home_list);
        // The list is expected to hold 5 fixed rows plus one per custom group before loaded data
        // arrives; with no custom groups this waits for a sixth row.
        int fixed = 5 + new PreferenceHelper(home).getCustomGroups().size();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > fixed);
        return home;
    }

    public static <T extends Activity> T open(HomeActivity home, int position, Class<T> cls) {
        ListView list = home.findViewById(R.id.home_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric records startActivity instead of launching; this takes the recorded intent,
        // which is then built with its extras into the target activity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Stores count more channels, numbered 0 so they list first, with stream ids the panel doesn't know. */
    public static void addUnknownChannelsFirst(int count) {
        // The stored channels are read first and passed back with the new ones, because
        // setChannels replaces the stored list, as reset relies on to clear it.
        List<EPGChannel> all = new ArrayList<>(RealmController.getInstance().realm.where(EPGChannel.class).findAll());
        for (int i = 0; i < count; i++) {
            EPGChannel c = new EPGChannel();
            c.setNum("0");
            c.setName("Unknown " + i);
            // Ids run "900", "901" and on; i = 10 gives "9010".
            c.setStream_id("90" + i);
            c.setStream_icon("");
            all.add(c);
        }
        RealmController.getInstance().setChannels(all);
    }

    public static void reset() {
        Context context = RuntimeEnvironment.getApplication();
        RealmController.getInstance().setChannels(new ArrayList<>());
        // commit writes synchronously, so the next read in the same test sees the cleared
        // preferences.
        context.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit().clear().commit();
        // These statics keep their values from one test to the next in the same JVM, so each is
        // put back to empty or zero.
        LTVApp.liveCategories.clear();
        LTVApp.catchUpChannelName = "";
        LTVApp.timeShift = 0;
        LockedCategories.ids.clear();
    }
}
