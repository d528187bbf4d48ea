package app.viewer.ui;

import java.util.ArrayList;

/**
 * The picker's recent colours.
 */
public class RecentColorsAdapter {

    /** Colour strings for Color.parseColor, newest first; null until recent colours are known. */
    public ArrayList<String> colors;
}
