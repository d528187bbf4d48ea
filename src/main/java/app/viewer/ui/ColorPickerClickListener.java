/*
 * Handles a click in the colour picker by switching its controller to page 1 and then applying the
 * newest recent colour to the options view, and to its advanced colour view when one exists. A
 * recent colour that can't be read or parsed is printed and leaves the selected colour unchanged.
 */
package app.viewer.ui;

import android.graphics.Color;
import android.view.View;

import com.soldebex.pdf.controls.AdvancedColorView;
import com.soldebex.pdf.controls.ColorPickerView;

import java.util.ArrayList;

public class ColorPickerClickListener implements View.OnClickListener {

    public final ColorPickerView colorPicker;

    public ColorPickerClickListener(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    @Override
    public void onClick(View v) {
        ColorPickerController colorPickerController = this.colorPicker.n;
        // The page switch comes before the colour lookup, so it takes effect even when no recent
        // colour can be used.
        colorPickerController.selectPage(1);
        try {
            ArrayList<String> colors = colorPickerController.recentColorsAdapter.colors;
            // Uses the newest recent colour; a null list passes null to parseColor, and an empty
            // list makes get(0) throw IndexOutOfBoundsException; both are caught below.
            int result = Color.parseColor(colors == null ? null : colors.get(0));
            ColorOptionsView optionsView = colorPickerController.optionsView;
            optionsView.selectedColor = result;
            AdvancedColorView advancedColorView = optionsView.advancedColorView;
            if (advancedColorView != null) {
                advancedColorView.setSelectedColor(result);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
