// Stand-in for the media player's media format (nothing is decoded, so it carries nothing).
package v2;

public final class h0_2 {
}
