package app.style;

import app.settings.AnnotFont;

import java.util.ArrayList;

/**
 * Hands the list of available fonts to its listeners (on the main thread). A listener added after
 * the list is known gets it at once.
 */
public class StyleSource {

    public interface Listener {
        void onStylesChanged(ArrayList<AnnotFont> styles);
    }

    private static StyleSource instance;

    public final ArrayList<Listener> listeners = new ArrayList<>();
    /** The last list handed on; null until the fonts are known. */
    public ArrayList<AnnotFont> styles;

    public static synchronized StyleSource getInstance() {
        // Created on first use. synchronized, so every thread gets the same instance.
        if (instance == null) {
            instance = new StyleSource();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        // A listener added after the fonts are known gets the last list at once.
        if (styles != null) {
            listener.onStylesChanged(styles);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setStyles(ArrayList<AnnotFont> styles) {
        // Stored before the listeners are told, so a listener added during a callback gets the
        // same list.
        this.styles = styles;
        // Walks a copy, so a listener can add or remove listeners in its callback without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStylesChanged(styles);
        }
    }
}
