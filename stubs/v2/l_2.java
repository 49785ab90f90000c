// Stand-in for the media player's renderers factory: it only records the extension renderer mode.
package v2;

import android.content.Context;

public class l_2 {
    public final Context context;
    public int extensionRendererMode;

    public l_2(Context context) {
        this.context = context;
    }
}
