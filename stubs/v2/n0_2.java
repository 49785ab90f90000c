// Stand-in for the media player's media item and its builder.
package v2;

import android.net.Uri;

public final class n0_2 {
    public final Uri uri;
    public final String mimeType;
    public final o0_2 metadata;

    n0_2(b_2 builder) {
        uri = builder.b;
        mimeType = builder.c;
        metadata = builder.j;
    }

    public static final class b_2 {
        public Uri b;
        public String c;
        public o0_2 j;

        public n0_2 a() {
            return new n0_2(this);
        }
    }
}
