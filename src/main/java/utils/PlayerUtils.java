package utils;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import helper.PreferenceHelper;

public class PlayerUtils {

    public static DefaultHttpDataSource.Factory buildDataSourceFactory(Context context, String userAgent) {
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
    }

    /**
     * The stream requests carry the user agent of the settings.
     */
    public static DefaultHttpDataSource.Factory buildHttpDataSourceFactory(Context context) {
        return buildDataSourceFactory(context, new PreferenceHelper(context).getUserAgent());
    }

    /**
     * Extension renderers are preferred, or only used when no other renderer fits.
     */
    public static DefaultRenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        DefaultRenderersFactory factory = new DefaultRenderersFactory(context);
        factory.setExtensionRendererMode(preferExtensionRenderer ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        return factory;
    }
}
