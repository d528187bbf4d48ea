package app.settings;

import android.graphics.Color;

/**
 * The style of an annotation (colours, thickness, font, ...), as carried by a ToolbarState.
 */
public class DalvaLio {

    /** Stroke colour. */
    public int color = Color.BLACK;

    /** Stroke thickness. */
    public float thickness = 1.0f;

    /** Font of the text; null until one is chosen. */
    public AnnotFont font;

    /**
     * Told by the style picker about each change the user makes to a style.
     */
    public interface DalvaLioListener {
        /**
         * Colour values are packed ARGB ints, as in android.graphics.Color.
         */
        void onChangeAnnotStrokeColor(int color);

        /** done is false while the user is still dragging, true once the value is final. */
        void onChangeAnnotOpacity(float opacity, boolean done);

        void onChangeAnnotFillColor(int color);

        /**
         * As with opacity, done tells a value still being dragged from the final one.
         */
        void onChangeAnnotTextSize(float textSize, boolean done);

        void onChangeAnnotTextColor(int color);

        /**
         * As with opacity, done is true only for the final value.
         */
        void onChangeAnnotThickness(float thickness, boolean done);

        void onChangeAnnotFont(AnnotFont font);

        void onChangeAnnotIcon(String icon);

        void onChangeOverlayText(String text);

        void onChangeDateFormat(String format);

        void onChangeRulerProperty(RulerProperty rulerProperty);

        void onChangeSnapping(boolean snapping);

        void onChangeRichContentEnabled(boolean enabled);
    }

    /**
     * Passing null returns the style to no chosen font.
     */
    public void setFont(AnnotFont font) {
        this.font = font;
    }
}
