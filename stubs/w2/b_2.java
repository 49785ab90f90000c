// Stand-in for the media player's analytics listener: every callback has an empty default body.
package w2;

import java.io.IOException;

import v2.e1_2;
import v2.g1_2;
import v2.h0_2;
import v2.h1_2;
import v2.u1_2;
import w4.s_2;
import z2.e_2;

public interface b_2 {

    /** The playback time an event happened at. */
    final class a_2 {
    }

    /** The set of events of one player update. */
    final class b_3 {
    }

    default void A() {}
    default void A0(a_2 eventTime) {}
    default void B(a_2 eventTime, int reason) {}
    default void B0() {}
    default void C() {}
    default void C0(a_2 eventTime, e1_2 error) {}
    default void D(a_2 eventTime) {}
    default void D0(a_2 eventTime, int audioSessionId) {}
    default void E(a_2 eventTime, q3.a_2 cues) {}
    default void E0(a_2 eventTime) {}
    default void F() {}
    default void F0(a_2 eventTime, x2.d counters) {}
    default void G(a_2 eventTime, Exception error) {}
    default void G0() {}
    default void H(a_2 eventTime, Object output) {}
    default void H0(a_2 eventTime, e_2 counters) {}
    default void I() {}
    default void I0() {}
    default void J(a_2 eventTime, g1_2 format) {}
    default void J0(a_2 eventTime, h1_2.d oldPosition, h1_2.d newPosition, int reason) {}
    default void K() {}
    default void K0() {}
    default void L(a_2 eventTime, boolean enabled) {}
    default void L0() {}
    default void M(a_2 eventTime, int state) {}
    default void M0() {}
    default void N(a_2 eventTime) {}
    default void N0(a_2 eventTime, h0_2 metadata) {}
    default void O() {}
    default void P(a_2 eventTime, String decoderName) {}
    default void Q() {}
    default void R() {}
    default void S(a_2 eventTime, boolean isLoading) {}
    default void T() {}
    default void U(a_2 eventTime, a4.q_2 loadEventInfo, IOException error) {}
    default void V(a_2 eventTime, int state) {}
    default void W() {}
    default void X() {}
    default void Y() {}
    default void Z(a_2 eventTime) {}
    default void a() {}
    default void a0() {}
    default void b0(a_2 eventTime) {}
    default void c0(h1_2 player, b_3 events) {}
    default void d() {}
    default void d0(a_2 eventTime, boolean playWhenReady, int state) {}
    default void e0(a_2 eventTime, int state) {}
    default void f0() {}
    default void g() {}
    default void g0() {}
    default void h0(a_2 eventTime) {}
    default void i0(a_2 eventTime, int droppedFrames, long elapsedMs, long paddingElapsedMs) {}
    default void j0(a_2 eventTime, int width, int height) {}
    default void k() {}
    default void k0() {}
    default void l0(a_2 eventTime, u1_2 tracks) {}
    default void m0(a_2 eventTime, int state) {}
    default void n0(a_2 eventTime, s_2 videoSize) {}
    default void o0(a_2 eventTime, String decoderName) {}
    default void p0() {}
    default void q0() {}
    default void r0(a_2 eventTime, int state) {}
    default void s0() {}
    default void t0() {}
    default void u0(a_2 eventTime, boolean skipSilenceEnabled) {}
    default void v0() {}
    default void w() {}
    default void w0(a_2 eventTime, String decoderName) {}
    default void x(a_2 eventTime, a4.q_2 loadEventInfo) {}
    default void x0(a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded) {}
    default void y(a_2 eventTime, String decoderName) {}
    default void y0(a_2 eventTime, h0_2 metadata) {}
    default void z(a_2 eventTime, a4.q_2 loadEventInfo) {}
    default void z0(a_2 eventTime, boolean shuffleModeEnabled) {}
}
