/*
 * Static helpers that set fullscreen and keep-screen-on window flags, decode text that may be
 * Base64, and format or parse dates.
 */
package utils;

import android.app.Activity;
import android.util.Base64;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static String formatText(String base64) {
        if (base64 == null) return "";
        String text = base64.replaceAll("\\s", "");
        // Decodes only when the text, with whitespace removed, looks like standard Base64: a
        // length divisible by 4, the allowed alphabet and at most two trailing '='. Any other
        // input is returned unchanged.
        if (text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]*={0,2}")) return base64;
        try {
            // A fresh decoder reports malformed UTF-8 instead of replacing it, so text that only
            // looks like Base64 is returned as given.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Base64.decode(text, Base64.DEFAULT))).toString();
        } catch (CharacterCodingException e) {
            return base64;
        }
    }

    public static String formatTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (Exception e) {
            // Text that cannot be parsed, or null, gives the epoch, Date(0), rather than null.
            return new Date(0);
        }
    }
}
