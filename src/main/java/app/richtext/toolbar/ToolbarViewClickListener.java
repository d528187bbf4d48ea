/*
 * Passes every click to the toolbar's c(), handing it the view stored at construction rather than
 * the view that was clicked.
 */
package app.richtext.toolbar;

import android.view.View;

import com.soldebex.pdf.widget.richtext.RCToolbar;

public class ToolbarViewClickListener implements View.OnClickListener {

    public final RCToolbar toolbar;
    public final View view;

    public ToolbarViewClickListener(RCToolbar toolbar, View view) {
        this.toolbar = toolbar;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        toolbar.c(view);
    }
}
