/*
 * Groups static helpers that read device settings or build strings; the only shared state is
 * appInfoModel, which setAppInfoModel assigns.
 */
package helper;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.WordModels;

import java.util.UUID;

public class AppUtils {
    public static AppInfoModel appInfoModel;

    public static WordModels getWordModels(Context context) {
        return new WordModels();
    }

    public static String getLiveUrl(String server, String user, String pass, String streamId, String format) {
        return server + "/live/" + user + "/" + pass + "/" + streamId + "." + format;
    }

    public static String getTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    public static String getDeviceKey(Context context) {
        // Uses the system ANDROID_ID when there is one; only when it is null does the code fall
        // back to a random UUID saved in the PREF store, so later calls return the same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) return id;
        android.content.SharedPreferences prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        id = prefs.getString("device_key", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_key", id).apply();
        }
        return id;
    }

    public static void setAppInfoModel(AppInfoModel model) {
        appInfoModel = model;
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a TV.
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
