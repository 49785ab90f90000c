/*
 * Runs the home screen against a local panel server for inspection by hand; it makes no
 * assertions. Settings point the app at the panel with M3U mode off, the activity is started and
 * the main looper pumped until loading ends, then the shown texts go to standard output and the
 * window is drawn to a PNG. The system properties panel.port, panel.data, panel.user and
 * panel.pass override the defaults.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvozo.livestore.activities.HomeActivity;
import com.platinumSZ.livestore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import helper.PreferenceHelper;
import panel.PanelServer;
import testsupport.TestSupport;

/** Starts the panel stand-in and HomeActivity, prints the screen's texts and writes target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartHome {

    @Test
    public void start() throws Exception {
        // Unlike TestSupport.panel(), which asks for port 0, this binds a fixed port (8080 unless
        // panel.port is set), so start throws if that port is taken.
        PanelServer panel = PanelServer.start(Integer.getInteger("panel.port", 8080),
                System.getProperty("panel.data", "stubs/panel/panel-data.json"));
        try {
            PreferenceHelper settings = new PreferenceHelper(RuntimeEnvironment.getApplication());
            settings.setM3uMode(false);
            settings.setServerUrl("http://localhost:" + panel.port());
            settings.setUsername(System.getProperty("panel.user", "tester"));
            settings.setPassword(System.getProperty("panel.pass", "secret"));
            System.out.println("Panel: " + settings.getServerUrl());

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TextView status = home.findViewById(R.id.home_status);
            // The screen counts as loaded once the status text is hidden or shows anything but the
            // loading string; waitFor fails the run after 10 s.
            TestSupport.waitFor(() -> status.getVisibility() == View.GONE || !status.getText().toString().equals(home.getString(R.string.home_loading)));
            // Advances the paused main looper one second so posts delayed up to that long run
            // before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View decor = home.getWindow().getDecorView();
            print(decor);

            // The decor size follows the w1280dp-h720dp-land qualifiers; createBitmap throws if
            // either side is 0.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory and opening it fails if target does
            // not exist; the quality 100 is ignored for lossless PNG.
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/home.png");
        } finally {
            panel.stop();
        }
    }

    /**
     * Walks the tree depth first; isShown is false for a view that is not visible or has a hidden
     * ancestor, so whole hidden subtrees are skipped.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
