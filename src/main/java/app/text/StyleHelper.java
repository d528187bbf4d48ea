package app.text;

import app.settings.AnnotFont;
import app.settings.DalvaLio;
import app.style.StyleSource;

import java.util.ArrayList;

/**
 * Keeps the style of a text view and picks its font from the fonts the style source delivers.
 */
public class StyleHelper {

    /** The view whose text this helper styles. */
    public interface StyleListener {
    }

    public DalvaLio dalvaLio;
    /** To be added to the style source; stores the picked font and refreshes the listener's view. */
    public final StyleSource.Listener sourceListener;

    public StyleHelper(DalvaLio dalvaLio, StyleListener listener) {
        this.dalvaLio = dalvaLio;
        // The source listener is built with this helper, so it reads and sets this helper's style.
        this.sourceListener = new AutoScrollStyleListener(this, listener);
    }

    /**
     * The font of the list named like the current one, else the first; the current font when the
     * list is empty.
     */
    public AnnotFont pickFont(ArrayList<AnnotFont> fonts) {
        AnnotFont current = dalvaLio.font;
        // A font matching by name wins over the first one. With no current font nothing matches,
        // and the first font is picked.
        for (AnnotFont font : fonts) {
            if (current != null && font.name.equals(current.name)) {
                return font;
            }
        }
        // With an empty list the current font stays, even when it is null.
        return fonts.isEmpty() ? current : fonts.get(0);
    }
}
