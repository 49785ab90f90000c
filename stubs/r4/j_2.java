// Stand-in for the media player's mapping track selector.
package r4;

public abstract class j_2 {

    /** The tracks mapped to each renderer; null while nothing has been decoded, as here. */
    public a_2 c;

    public static final class a_2 {
        /** The track type of each renderer. */
        public final int[] b;
        private final int trackGroups;

        public a_2(int[] rendererTypes, int trackGroups) {
            b = rendererTypes;
            this.trackGroups = trackGroups;
        }

        /** The number of track groups. */
        public int a() {
            return trackGroups;
        }
    }
}
