/*
 * Shows a full-screen popup window with a transparent background that holds the rich-text toolbar
 * from an inflated layout, and resizes it for the soft keyboard. Touches on the layout's
 * placeholder area are handed to touchTarget when one is set. Dismissing the window also calls the
 * toolbar's a().
 */
package app.richtext.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.widget.richtext.RCToolbar;

public class RichTextPopup extends PopupWindow {
    public RCToolbar toolbar;

    public RichTextPopup(Context context) {
        super(context);

        View containerView = LayoutInflater.from(context).inflate(R.layout.rc_container_popupwindow, null, false);
        setContentView(containerView);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // INPUT_METHOD_NEEDED lets the soft keyboard open while the popup is showing, and
        // ADJUST_RESIZE above makes the popup resize for it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        toolbar = containerView.findViewById(R.id.rc_toolbar);
        View placeholder = containerView.findViewById(R.id.placeholder);

        // Touches on the empty area are forwarded to the touch target, if any.
        placeholder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is handed on unchanged, so touchTarget receives it in the popup's
                // coordinates.
                if (touchTarget != null) {
                    return touchTarget.dispatchTouchEvent(event);
                }
                // With no target set, the placeholder does not consume the touch.
                return false;
            }
        });
    }

    /**
     * Read on each touch, so it can be set or cleared at any time after construction.
     */
    public View touchTarget;

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window has been dismissed.
        toolbar.a();
    }
}
