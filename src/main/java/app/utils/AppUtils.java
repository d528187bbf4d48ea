package app.utils;

import android.content.Context;

/**
 * Keeps the viewer's settings in shared preferences.
 */
public class AppUtils {

    public static final String PREFS_NAME = "viewer_settings";
    public static final String KEY_MENU_ITEMS = "menu_items";

    /** Stores the serialized menu, replacing the one saved before. */
    public static void saveMenuItems(Context context, String menuItems) {
        // Replaces the stored menu in one step; apply writes it to disk asynchronously.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_MENU_ITEMS, menuItems).apply();
    }
}
