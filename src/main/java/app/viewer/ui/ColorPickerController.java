package app.viewer.ui;

import com.soldebex.pdf.controls.ColorPickerView;

/**
 * Controls a colour picker: switches its pages and holds its recent colours and its options page.
 */
public class ColorPickerController {

    public final ColorPickerView picker;

    /**
     * Made with the controller, so it is never null; its colour list may still be null.
     */
    public final RecentColorsAdapter recentColorsAdapter = new RecentColorsAdapter();

    /**
     * Null until an options page is set.
     */
    public ColorOptionsView optionsView;

    public ColorPickerController(ColorPickerView picker) {
        this.picker = picker;
    }

    /** Shows the picker's page at the given index. */
    public void selectPage(int page) {
        picker.setDisplayedChild(page);
    }
}
