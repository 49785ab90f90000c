// Stand-in for the media player's track selection parameters and their builder.
package r4;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class m_2 {
    public final Set<Integer> disabledTrackTypes;
    public final int maxVideoWidth, maxVideoHeight;

    public m_2(a_2 builder) {
        disabledTrackTypes = new HashSet<>(builder.disabledTrackTypes);
        maxVideoWidth = builder.maxVideoWidth;
        maxVideoHeight = builder.maxVideoHeight;
    }

    public static final class a_2 {
        final Set<Integer> disabledTrackTypes = new HashSet<>();
        int maxVideoWidth = Integer.MAX_VALUE, maxVideoHeight = Integer.MAX_VALUE;

        public a_2(Context context) {
        }

        /** Disables or enables the tracks of a track type. */
        public a_2 i(int trackType, boolean disabled) {
            if (disabled) {
                disabledTrackTypes.add(trackType);
            } else {
                disabledTrackTypes.remove(trackType);
            }
            return this;
        }

        /** Caps the video size. */
        public a_2 j(int maxWidth, int maxHeight) {
            maxVideoWidth = maxWidth;
            maxVideoHeight = maxHeight;
            return this;
        }
    }
}
