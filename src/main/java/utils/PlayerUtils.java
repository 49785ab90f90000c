package utils;

import android.content.Context;

import helper.PreferenceHelper;

import t4.k_2;

import v2.l_2;

public class PlayerUtils {

    public static k_2.a_2 buildDataSourceFactory(Context context, String userAgent) {
        return new k_2.a_2(userAgent);
    }

    /**
     * The stream requests carry the user agent of the settings.
     */
    public static k_2.a_2 buildHttpDataSourceFactory(Context context) {
        return buildDataSourceFactory(context, new PreferenceHelper(context).getUserAgent());
    }

    /**
     * Extension renderers are preferred (mode 2) or only used when no other renderer fits (mode 1).
     */
    public static l_2 buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        l_2 factory = new l_2(context);
        factory.extensionRendererMode = preferExtensionRenderer ? 2 : 1;
        return factory;
    }
}
