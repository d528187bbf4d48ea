/*
 * Applies a new style list to a text widget: the helper picks one font from the list and stores it
 * on its dalvaLio, and when a listener was given, the related AutoScrollEditText is refreshed with
 * the font from its own j.dalvaLio.
 */
package app.text;

import com.soldebex.pdf.widget.AutoScrollEditText;

import app.settings.AnnotFont;

import app.style.StyleSource;

import java.util.ArrayList;

public class AutoScrollStyleListener implements StyleSource.Listener {

    public final StyleHelper.StyleListener listener;
    public final StyleHelper helper;

    public AutoScrollStyleListener(StyleHelper helper, StyleHelper.StyleListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onStylesChanged(ArrayList<AnnotFont> styles) {
        AnnotFont font = helper.pickFont(styles);
        helper.dalvaLio.setFont(font);

        if (listener != null) {
            // the listener is the edit text's inner listener; refresh the edit text from its helper's style
            AutoScrollEditText autoScrollEditText =
                    ((AutoScrollEditText.EditTextStyleListener) listener).editText;
            // If j or its dalvaLio is null, the refresh is skipped and the helper's new font is
            // still kept.
            if (autoScrollEditText.j != null && autoScrollEditText.j.dalvaLio != null) {
                autoScrollEditText.g(autoScrollEditText.j.dalvaLio.font);
            }
        }
    }
}
