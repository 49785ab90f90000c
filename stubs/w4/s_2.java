// Stand-in for the media player's video size.
package w4;

public final class s_2 {
    public final int k, l;

    public s_2(int width, int height) {
        k = width;
        l = height;
    }
}
