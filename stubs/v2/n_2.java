// Stand-in for the media player's device info (nothing is decoded, so it carries nothing).
package v2;

public final class n_2 {
}
