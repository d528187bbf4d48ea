/*
 * Text entry in the page label list, built with either an icon or an int style; isRange reports
 * false.
 */
package pagelabel.model;

import android.graphics.drawable.Drawable;

public class TextLabelItem implements PageLabelItem {
    public int number;
    public String text;
    public Drawable icon;
    public int style;

    public TextLabelItem(int number, String text, Drawable icon) {
        this.number = number;
        this.text = text;
        this.icon = icon;
    }

    /**
     * Leaves icon null, as the first constructor leaves style at zero.
     */
    public TextLabelItem(int number, String text, int style) {
        this.number = number;
        this.text = text;
        this.style = style;
    }

    @Override
    public boolean isRange() {
        return false;
    }
}
