// Stand-in for the media player's decoder reuse evaluation (nothing is decoded, so it carries nothing).
package z2;

public final class e_2 {
}
