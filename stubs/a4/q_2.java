// Stand-in for the media player's load event info (nothing is loaded, so it carries nothing).
package a4;

public final class q_2 {
}
