package app.dalvalio.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.soldebex.pdf.tools.R;

import app.ink.stroke.InkView;
import app.pdf.core.listeners.DalvaLioDialogListener;
import app.settings.DalvaLio;
import app.viewer.ui.DalvaLioHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signature dialog: the user draws a signature, picks its colour and thickness with the style
 * button, and ends the drawing with the toolbar's edit item.
 */
public class SignatureStyleDialogFragment extends DialogFragment {

    /** Gets the drawn strokes when the edit item is tapped; without it the item does nothing. */
    public InkView.InkListener editCallback;
    /** Told when the style picker has closed. */
    public DalvaLioDialogListener listener;
    /** One style per signature slot. */
    public List<DalvaLio> styles = new ArrayList<>(Collections.singletonList(new DalvaLio()));
    /** The signature slot being drawn. */
    public int position;

    public InkView strokePaint;
    /** The view the style picker was opened from. */
    public View anchorView;
    public int color;
    public float thickness;

    /** The preference key of a signature slot's style. */
    public static String styleKeyFor(SignatureStyleDialogFragment dialog, int position) {
        // Depends only on position: slot 2 gives "signature_style_2".
        return "signature_style_" + position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_signature_style, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.dialog_signature_style);
        toolbar.setOnMenuItemClickListener(new EditMenuItemListener(this));

        // A new ink view each time the view is created. Index 0 puts it below the container's
        // other children, so it is drawn first.
        strokePaint = new InkView(view.getContext(), null);
        ((ViewGroup) view.findViewById(R.id.signature_ink_container)).addView(strokePaint, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // editCallback must be set before the view is created. Set later, it is never added to the
        // ink view.
        if (editCallback != null) {
            strokePaint.listeners.add(editCallback);
        }
        // position must be a valid index of styles; the default list holds one style, so only 0
        // works until more are added.
        DalvaLio style = styles.get(position);
        color = style.color;
        thickness = style.thickness;
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(thickness);

        ImageButton styleButton = view.findViewById(R.id.signature_style_button);
        updateButton(styleButton, R.drawable.layer_floating_sig_style_bg, color, true);
        // Records which view opened the picker before the picker is shown.
        styleButton.setOnClickListener(v -> {
            anchorView = v;
            DalvaLioHost host = new DalvaLioHost(v.getContext(), styles.get(position),
                    new SignatureStyleListener(this));
            // The dismiss listener gets the slot as it was when the button was tapped.
            host.setOnDismissListener(new StyleDialogDismissListener(this, host, position));
            host.show();
        });
    }

    /** Shows the drawable tinted with the colour, as the button's background or as its image. */
    public void updateButton(ImageButton button, int drawableRes, int color, boolean background) {
        ColorStateList tint = ColorStateList.valueOf(color);
        if (background) {
            button.setBackgroundResource(drawableRes);
            button.setBackgroundTintList(tint);
        } else {
            button.setImageResource(drawableRes);
            button.setImageTintList(tint);
        }
    }
}
