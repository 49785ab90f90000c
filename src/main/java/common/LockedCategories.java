/*
 * Holds, in one static list, the category ids parsed from a stored comma-separated string.
 */
package common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LockedCategories {
    public static List<String> ids = new ArrayList<>();

    public static void load(String stored, Context context) {
        // The list is replaced, not cleared, so null input leaves it empty; entries are trimmed
        // and blanks dropped, so "3, ,7" gives [3, 7].
        ids = new ArrayList<>();
        if (stored == null) return;
        for (String id : stored.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
    }
}
