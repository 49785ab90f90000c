// Stand-in for the media player's playback parameters (nothing is decoded, so it carries nothing).
package v2;

public final class g1_2 {
}
