/*
 * Describes one redaction step for observers: a mode fixed at construction, plus page-number and
 * Pair-of-page-quad lists that start empty and are filled by callers.
 */
package app.viewmodel;

import android.util.Pair;

import java.util.ArrayList;

public class RedactionState {
    public enum RedactMode {
        REDACT_BY_PAGE,
        REDACT_BY_SEARCH,
        REDACT_BY_SEARCH_OPEN_SHEET,
        REDACT_BY_SEARCH_ITEM_CLICKED,
        REDACT_BY_SEARCH_CLOSE_CLICKED
    }

    public final RedactMode mode;

    public ArrayList<Integer> pageNumbers = new ArrayList<>();

    public ArrayList<Pair<Integer, ArrayList<Double>>> pageQuads = new ArrayList<>();

    public RedactionState(RedactMode mode) {
        this.mode = mode;
    }

}
