// Stand-in for the media player's tracks (nothing is decoded, so it carries nothing).
package v2;

public final class u1_2 {
}
