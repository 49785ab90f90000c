/*
 * Wraps the private SharedPreferences file PREF, the same file AppUtils uses for its device key,
 * with typed getters that return a default when a key is absent. Lists and models are kept as JSON
 * strings through Gson. Custom groups use two kinds of keys: custom_groups holds the group names,
 * and group_<name> holds that group's channel names. Each write uses apply(), which updates the
 * in-memory values at once and saves to disk asynchronously.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.CategoryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PreferenceHelper {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }

    public String getServerUrl() {
        return prefs.getString("server_url", "");
    }

    public void setServerUrl(String url) {
        prefs.edit().putString("server_url", url).apply();
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void setUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    public boolean isM3uMode() {
        return prefs.getBoolean("is_m3u", false);
    }

    public void setM3uMode(boolean m3u) {
        prefs.edit().putBoolean("is_m3u", m3u).apply();
    }

    public String getM3uUrl() {
        return prefs.getString("m3u_url", "");
    }

    public void setM3uUrl(String url) {
        prefs.edit().putString("m3u_url", url).apply();
    }

    public String getStreamFormat() {
        // Fixed value, not read from storage.
        return "ts";
    }

    public String getUserAgent() {
        return "LiveStore/" + LTVApp.version;
    }

    public String getPinCode() {
        // Defaults to 0000 when no PIN has been saved; the lock defaults to enabled.
        return prefs.getString("pin_code", "0000");
    }

    public void setPinCode(String pin) {
        prefs.edit().putString("pin_code", pin).apply();
    }

    public boolean isLockEnabled() {
        return prefs.getBoolean("lock_enabled", true);
    }

    public void setLockEnabled(boolean enabled) {
        prefs.edit().putBoolean("lock_enabled", enabled).apply();
    }

    public String getLockedCategories() {
        // Kept as one raw string, so splitting it is left to the caller.
        return prefs.getString("locked_categories", "");
    }

    public void setLockedCategories(String ids) {
        prefs.edit().putString("locked_categories", ids).apply();
    }

    public int getLiveSort() {
        // Sort code used by RealmController.getCategoryChannels: 1 sorts by name ascending, 2 by
        // name descending, and any other value by channel number.
        return prefs.getInt("live_sort", 0);
    }

    public void setLiveSort(int sort) {
        prefs.edit().putInt("live_sort", sort).apply();
    }

    public int getLiveCategoryPos() {
        // Defaults to 1, not 0, when no position is saved.
        return prefs.getInt("live_category_pos", 1);
    }

    public void setLiveCategoryPos(int pos) {
        prefs.edit().putInt("live_category_pos", pos).apply();
    }

    public int getLiveChannelPos() {
        return prefs.getInt("live_channel_pos", 0);
    }

    public void setLiveChannelPos(int pos) {
        prefs.edit().putInt("live_channel_pos", pos).apply();
    }

    public float getSubtitleSize() {
        return prefs.getFloat("subtitle_size", 0.0533f);
    }

    public String getSubtitleColor() {
        // Colours are returned as hex strings for the caller to parse.
        return prefs.getString("subtitle_color", "#FFFFFF");
    }

    public String getSubtitleBackground() {
        return prefs.getString("subtitle_background", "#00000000");
    }

    public boolean isSubtitleEnabled() {
        return prefs.getBoolean("subtitle_enabled", true);
    }

    public List<String> getCustomGroups() {
        return getList("custom_groups");
    }

    public List<String> getCustomGroupChannels(String group) {
        // Each group's channels are stored under group_ plus the group name, so a renamed group
        // reads a different key.
        return getList("group_" + group);
    }

    /**
     * Registers the group name once and then overwrites its channel list, so calling again for the
     * same group replaces the list rather than appending to it.
     */
    public void saveChannels(String group, List<String> names) {
        List<String> groups = getCustomGroups();
        if (!groups.contains(group)) {
            groups.add(group);
            // The group list and the channel list are written by two separate apply calls, the
            // group list first.
            prefs.edit().putString("custom_groups", gson.toJson(groups)).apply();
        }
        prefs.edit().putString("group_" + group, gson.toJson(names)).apply();
    }

    public List<CategoryModel> getCategories() {
        // A missing key parses as an empty JSON array, and a null from Gson, for example from a
        // stored "null", becomes a new empty list.
        List<CategoryModel> list = gson.fromJson(prefs.getString("categories", "[]"), new TypeToken<List<CategoryModel>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void setCategories(List<CategoryModel> categories) {
        prefs.edit().putString("categories", gson.toJson(categories)).apply();
    }

    public AppInfoModel getAppInfoModel() {
        // A missing key parses from {} into a model with no fields set, and a null result list is
        // replaced with an empty one so callers can iterate it.
        AppInfoModel model = gson.fromJson(prefs.getString("app_info", "{}"), AppInfoModel.class);
        if (model.getResult() == null) model.setResult(new ArrayList<>());
        return model;
    }

    public void setAppInfoModel(AppInfoModel model) {
        prefs.edit().putString("app_info", gson.toJson(model)).apply();
    }

    /**
     * Generated on the first call as six random bytes in upper-case hex joined by colons, for
     * example 3A:0F:9C:11:B2:7E, then stored so later calls return the same string.
     */
    public String getMacAddress() {
        String mac = prefs.getString("mac_address", null);
        if (mac == null) {
            Random random = new Random();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                if (i > 0) builder.append(':');
                // %02X pads each byte to two digits, so 10 becomes 0A, and Locale.US keeps the
                // digits ASCII.
                builder.append(String.format(Locale.US, "%02X", random.nextInt(256)));
            }
            mac = builder.toString();
            prefs.edit().putString("mac_address", mac).apply();
        }
        return mac;
    }

    public String getAppType() {
        return "android";
    }

    private List<String> getList(String key) {
        // Shared by both list getters, with the same handling as getCategories for a missing key
        // or a null parse.
        List<String> list = gson.fromJson(prefs.getString(key, "[]"), new TypeToken<List<String>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
