// Stand-in for the media player's ExoPlayer interface and its builder.
package v2;

import android.content.Context;

import r4.f_2;

public interface p_2 extends h1_2 {

    final class b_2 {
        final Context context;
        a4.j_2 mediaSourceFactory;
        l_2 renderersFactory;
        f_2 trackSelector;

        public b_2(Context context) {
            this.context = context;
        }

        public b_2 b(a4.j_2 mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        public b_2 c(l_2 renderersFactory) {
            this.renderersFactory = renderersFactory;
            return this;
        }

        public b_2 d(f_2 trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public p_2 a() {
            return new b0_2(trackSelector);
        }
    }
}
