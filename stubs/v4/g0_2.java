// Stand-in for the media player's Util: the SDK level and the stream type of a URL.
package v4;

import android.net.Uri;
import android.os.Build;

public final class g0_2 {
    public static final int a = Build.VERSION.SDK_INT;

    /** The content type of a URL by its extension: 0 DASH, 2 HLS, 4 other. */
    public static int M(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        if (path.endsWith(".m3u8")) {
            return 2;
        }
        return path.endsWith(".mpd") ? 0 : 4;
    }

    /** The MIME type of an adaptive content type, or null for other streams. */
    public static String p(int contentType) {
        switch (contentType) {
            case 0:
                return "application/dash+xml";
            case 2:
                return "application/x-mpegURL";
            default:
                return null;
        }
    }
}
