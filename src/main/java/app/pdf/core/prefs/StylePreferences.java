package app.pdf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.DalvaLio;

/**
 * Keeps annotation styles in shared preferences, each under its own key.
 */
public class StylePreferences {

    public static final String PREFS_NAME = "annotation_styles";

    private static StylePreferences instance;

    public static synchronized StylePreferences getInstance() {
        if (instance == null) {
            // Created on first use. synchronized, so every thread gets the same instance.
            instance = new StylePreferences();
        }
        return instance;
    }

    /** Stores the style's colour, thickness and font name as key_color, key_thickness, key_font. */
    public void saveStyle(Context context, DalvaLio style, String key) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Key "signature_style_0" gives "signature_style_0_color", "signature_style_0_thickness"
        // and "signature_style_0_font".
        editor.putInt(key + "_color", style.color);
        editor.putFloat(key + "_thickness", style.thickness);
        // putString with null removes the key, so a style with no font leaves no font entry.
        editor.putString(key + "_font", style.font != null ? style.font.name : null);
        // apply writes to disk asynchronously; reads in this process see the values at once.
        editor.apply();
    }
}
