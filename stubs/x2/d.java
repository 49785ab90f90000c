// Stand-in for the media player's audio attributes.
package x2;

public final class d {
    public static final d q = new d();
}
