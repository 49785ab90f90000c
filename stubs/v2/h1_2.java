// Stand-in for the media player's Player interface and its listener.
package v2;

import java.util.List;

import w4.s_2;

public interface h1_2 {

    /** A playback position, as reported on a position change. */
    final class d {
    }

    /** The commands the player accepts. */
    final class a_2 {
    }

    /** The set of events of one player update. */
    final class b_2 {
    }

    interface c_2 {
        void D(boolean playWhenReady, int playbackState);
        void E(int audioSessionId);
        void F(n_2 deviceInfo);
        void H(d oldPosition, d newPosition, int reason);
        void I(int reason);
        void J(o0_2 mediaMetadata);
        void K(boolean isPlaying);
        void L();
        void O(g1_2 parameters);
        void Q(u1_2 tracks);
        void R(b_2 events);
        void S(x2.d audioAttributes);
        void U(n0_2 mediaItem, int reason);
        void V(e1_2 error);
        void W(int playbackState);
        void X(boolean playWhenReady, int reason);
        void b(boolean enabled);
        void d();
        void d0(e1_2 error);
        void e(s_2 videoSize);
        void e0(boolean isLoading);
        void g();
        void g0(int width, int height);
        void h0(r4.m_2 parameters);
        void k();
        void m(List cues);
        void m0(a_2 availableCommands);
        void p0(int volume, boolean muted);
        void q0(boolean isLoading);
        void s(q3.a_2 metadata);
        void w(int repeatMode);
        void z(h4.c_2 cueGroup);
    }
}
