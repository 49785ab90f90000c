// Stand-in for the media player's stream metadata (nothing is decoded, so it carries nothing).
package q3;

public final class a_2 {
}
