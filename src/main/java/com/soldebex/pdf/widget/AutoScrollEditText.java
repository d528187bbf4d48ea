package com.soldebex.pdf.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import app.settings.AnnotFont;
import app.settings.DalvaLio;
import app.style.StyleSource;
import app.text.StyleHelper;

/**
 * The edit text of a free-text annotation; shows its text in the font of its helper's style.
 */
public class AutoScrollEditText extends EditText {

    /** The style helper; fonts from the style source reach this view through it while attached. */
    public StyleHelper j;

    public AutoScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        j = new StyleHelper(new DalvaLio(), new EditTextStyleListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fonts are followed only while attached; the detach below removes this same listener, so
        // the two calls must stay paired.
        StyleSource.getInstance().addListener(j.sourceListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        StyleSource.getInstance().removeListener(j.sourceListener);
        super.onDetachedFromWindow();
    }

    /** Shows the text in the given font (the default font for null). */
    public void g(AnnotFont font) {
        // Typeface.create with a null family name gives the default family, here in normal style.
        setTypeface(Typeface.create(font != null ? font.name : null, Typeface.NORMAL));
    }

    /** The helper's listener; leads back to this edit text. */
    public static class EditTextStyleListener implements StyleHelper.StyleListener {
        public final AutoScrollEditText editText;

        public EditTextStyleListener(AutoScrollEditText editText) {
            this.editText = editText;
        }
    }
}
