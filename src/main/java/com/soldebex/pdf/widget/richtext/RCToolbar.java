/*
 * Builds a row of fifteen buttons in the constructor, in a fixed order and with the shared
 * rc_button background, and hands each button's listener this toolbar. Two methods put a new
 * ToolbarState into viewModel.stateEvent: a() reports that the toolbar has closed and c() reports
 * the text-style choice. Whatever observes that stream therefore reacts to the toolbar as one unit
 * rather than to single buttons.
 */
package com.soldebex.pdf.widget.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.richtext.toolbar.AlignCenterClickListener;
import app.richtext.toolbar.AlignLeftClickListener;
import app.richtext.toolbar.AlignRightClickListener;
import app.richtext.toolbar.BlockQuoteClickListener;
import app.richtext.toolbar.BoldClickListener;
import app.richtext.toolbar.BulletsClickListener;
import app.richtext.toolbar.IndentClickListener;
import app.richtext.toolbar.ItalicClickListener;
import app.richtext.toolbar.NumbersClickListener;
import app.richtext.toolbar.OutdentClickListener;
import app.richtext.toolbar.RedoClickListener;
import app.richtext.toolbar.StrikeThroughClickListener;
import app.richtext.toolbar.ToolbarViewClickListener;
import app.richtext.toolbar.UnderlineClickListener;
import app.richtext.toolbar.UndoClickListener;
import app.viewmodel.ToolbarState;
import app.viewmodel.ToolbarViewModel;

import com.soldebex.pdf.tools.R;

/**
 * The rich-content toolbar: a row of buttons, each publishing its action to {@link #viewModel}'s
 * event stream for the rich-content editor to apply.
 */
public class RCToolbar extends LinearLayout {

    /**
     * Created along with the toolbar, so each toolbar instance has its own view model and its own
     * event stream.
     */
    public final ToolbarViewModel viewModel = new ToolbarViewModel();

    public RCToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addButton(R.string.rc_undo, new UndoClickListener(this));
        addButton(R.string.rc_redo, new RedoClickListener(this));
        // The text-style button starts with no listener and gets one afterwards, because its
        // listener needs the button itself, which exists only once addButton has returned.
        Button textStyle = addButton(R.string.rc_text_style, null);
        textStyle.setOnClickListener(new ToolbarViewClickListener(this, textStyle));
        addButton(R.string.rc_bold, new BoldClickListener(this));
        addButton(R.string.rc_italic, new ItalicClickListener(this));
        addButton(R.string.rc_strike_through, new StrikeThroughClickListener(this));
        addButton(R.string.rc_underline, new UnderlineClickListener(this));
        addButton(R.string.rc_indent, new IndentClickListener(this));
        addButton(R.string.rc_outdent, new OutdentClickListener(this));
        addButton(R.string.rc_align_left, new AlignLeftClickListener(this));
        addButton(R.string.rc_align_center, new AlignCenterClickListener(this));
        addButton(R.string.rc_align_right, new AlignRightClickListener(this));
        addButton(R.string.rc_bullets, new BulletsClickListener(this));
        addButton(R.string.rc_numbers, new NumbersClickListener(this));
        addButton(R.string.rc_block_quote, new BlockQuoteClickListener(this));
    }

    /**
     * label is a string resource id, resolved by setText(int); a null listener leaves the button
     * with no click handler. Buttons are appended, so the order of calls sets their order on
     * screen. The button is returned for callers that need to set it up further.
     */
    private Button addButton(int label, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setBackgroundResource(R.drawable.rc_button);
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    /**
     * Teardown once the popup is gone: tells the editor the toolbar has closed.
     */
    public void a() {
        // Each call sends a new state object, so closing twice publishes two CLOSE_TOOLBAR events.
        viewModel.stateEvent.setValue(new ToolbarState(ToolbarState.ToolbarAction.CLOSE_TOOLBAR));
    }

    /**
     * Text style: the given button shows selected while the editor's style choice is open.
     */
    public void c(View view) {
        // Toggles rather than sets the selection: a second call with the same view clears it and
        // still sends TEXT_STYLE again.
        view.setSelected(!view.isSelected());
        viewModel.stateEvent.setValue(new ToolbarState(ToolbarState.ToolbarAction.TEXT_STYLE));
    }
}
