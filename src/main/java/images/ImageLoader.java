/*
 * Shows either a remote logo loaded through Glide or a fallback view, switching the two so that
 * exactly one is visible.
 */
package images;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.platinumSZ.livestore.R;

public class ImageLoader {
    public static void loadLogo(Context context, ImageView logo, String url, ImageView defaultLogo) {
        if (url == null || url.isEmpty()) {
            logo.setVisibility(View.GONE);
            defaultLogo.setVisibility(View.VISIBLE);
            return;
        }
        logo.setVisibility(View.VISIBLE);
        defaultLogo.setVisibility(View.GONE);
        // The placeholder drawable shows in the logo view until Glide finishes loading.
        Glide.with(context).load(url).placeholder(R.drawable.home_logo).into(logo);
    }
}
