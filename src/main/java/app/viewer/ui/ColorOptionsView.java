package app.viewer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.soldebex.pdf.controls.AdvancedColorView;

/**
 * The colour picker's options page.
 */
public class ColorOptionsView extends LinearLayout {

    /**
     * The colour this page shows as chosen.
     */
    public int selectedColor;

    /** The advanced colour view of this page, or null if it has none. */
    public AdvancedColorView advancedColorView;

    /**
     * This is the constructor layout inflation calls with the XML attributes.
     */
    public ColorOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
