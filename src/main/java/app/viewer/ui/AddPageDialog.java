package app.viewer.ui;

import com.soldebex.pdf.tools.R;

/**
 * The add-page dialog.
 */
public class AddPageDialog extends BaseDialogFragment {

    /** Page colours, in the order of PAGE_COLOR_NAME_IDS and the add_page_colors string array. */
    public static final int[] PAGE_COLORS = {0xFFFFFFFF, 0xFFFFF9C4, 0xFFBBDEFB};

    public static final int[] PAGE_COLOR_NAME_IDS = {
            R.string.add_page_color_white, R.string.add_page_color_yellow, R.string.add_page_color_blue};
}
