// Stand-in for the media player (ExoPlayer): keeps item, play-when-ready, volume, parameters and listeners; decodes nothing.
package v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import r4.f_2;

public final class b0_2 implements p_2 {

    /** The player's listeners. */
    public static final class Listeners {
        final List<h1_2.c_2> list = new ArrayList<>();

        public void a(h1_2.c_2 listener) {
            list.add(listener);
        }
    }

    /** The player's analytics listeners. */
    public static final class Analytics {
        final List<w2.b_2> list = new ArrayList<>();

        public void N(w2.b_2 listener) {
            list.add(listener);
        }
    }

    public final Listeners l = new Listeners();
    public final Analytics r = new Analytics();
    public n0_2 mediaItem;
    public boolean released;
    public float a0 = 1f;
    public r4.m_2 parameters;
    private boolean playWhenReady;
    private final f_2 trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());

    b0_2(f_2 trackSelector) {
        this.trackSelector = trackSelector;
    }

    /** Sets the media item to play. */
    public void f0(n0_2 mediaItem) {
        this.mediaItem = mediaItem;
    }

    /** Prepares playback: the listeners hear state 3 (ready) from the main looper. */
    public void b() {
        handler.post(() -> {
            for (h1_2.c_2 listener : new ArrayList<>(l.list)) {
                listener.W(3);
            }
        });
    }

    /** Plays. */
    public void g() {
        playWhenReady = true;
    }

    public void z0(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean n() {
        return playWhenReady;
    }

    /** Sets the track selection parameters, handing them to the track selector. */
    public void r(r4.m_2 parameters) {
        this.parameters = parameters;
        if (trackSelector != null) {
            trackSelector.f(parameters);
        }
    }

    /** Applies the audio attributes; nothing plays sound here. */
    public void x0() {
    }

    /** Sends a message to the renderers of a track type; there are none here. */
    public void w0(int trackType, int messageType, Object payload) {
    }

    /** Stops: a pending ready report is dropped. */
    public void B0() {
        handler.removeCallbacksAndMessages(null);
    }

    public void t0() {
        handler.removeCallbacksAndMessages(null);
        released = true;
    }
}
