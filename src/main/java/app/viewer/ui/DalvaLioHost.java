/*
 * Builds a dialog that edits the colour and thickness of the DalvaLio it was given. onCreate adds
 * one square swatch per COLORS entry and a thickness slider; a swatch tap goes through
 * setStrokeColor and then showColor, and slider moves go through setThickness. Each setter writes
 * the value into the shared DalvaLio before calling the listener, so the listener sees the style
 * already changed.
 */
package app.viewer.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.soldebex.pdf.tools.R;

import app.settings.DalvaLio;

/**
 * The style picker: edits one style and tells its listener about each pick. Whoever opens it
 * learns that it closed through its dismiss listener.
 */
public class DalvaLioHost extends Dialog {

    /** The colours the picker offers. */
    public static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN};

    public final DalvaLio dalvaLio;
    public final DalvaLio.DalvaLioListener listener;

    public DalvaLioHost(Context context, DalvaLio dalvaLio, DalvaLio.DalvaLioListener listener) {
        super(context);
        this.dalvaLio = dalvaLio;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_style_picker);
        ViewGroup colors = findViewById(R.id.style_picker_colors);
        // Swatch side is 40 dp in pixels; at density 2.0 that is 80 px, with a 20 px end margin.
        int size = Math.round(40 * getContext().getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 4);
            // Each lambda captures its own loop colour, and the repaint then moves the grey frame
            // to that swatch.
            swatch.setOnClickListener(v -> {
                setStrokeColor(color);
                showColor(colors);
            });
            colors.addView(swatch, params);
        }
        showColor(colors);

        SeekBar thickness = findViewById(R.id.style_picker_thickness);
        // Rounded to the slider's int progress, so thickness 2.6 shows as 3; the listener is set
        // only afterwards, so this does not reach it.
        thickness.setProgress(Math.round(dalvaLio.thickness));
        thickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any change, by touch or by code, is passed on with done false.
                setThickness(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release repeats the final value with done true, once per drag.
                setThickness(seekBar.getProgress(), true);
            }
        });
    }

    /** Paints each swatch in its colour; the style's current colour gets a grey frame. */
    private void showColor(ViewGroup colors) {
        // Child i is taken as the swatch of COLORS[i], since onCreate adds them in that order.
        for (int i = 0; i < colors.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(COLORS[i]);
            // The frame is an eighth of the swatch width, 10 px for an 80 px swatch; other
            // swatches get width 0.
            shape.setStroke(COLORS[i] == dalvaLio.color ? colors.getChildAt(i).getLayoutParams().width / 8 : 0,
                    Color.GRAY);
            colors.getChildAt(i).setBackground(shape);
        }
    }

    public DalvaLio getDalvaLio() {
        return dalvaLio;
    }

    /** A colour was picked. */
    public void setStrokeColor(int color) {
        dalvaLio.color = color;
        listener.onChangeAnnotStrokeColor(color);
    }

    /** The thickness slider moved; done is true once it is released. */
    public void setThickness(float thickness, boolean done) {
        dalvaLio.thickness = thickness;
        listener.onChangeAnnotThickness(thickness, done);
    }
}
