package app.viewer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.tools.R;

import app.viewer.util.AppLogger;

/**
 * The add-page dialog: the user picks a page colour and a number of pages; that many blank pages
 * of the colour are made and handed to the listener.
 */
public class AddPageDialog extends BaseDialogFragment {

    /** Page colours, in the order of PAGE_COLOR_NAME_IDS and the add_page_colors string array. */
    public static final int[] PAGE_COLORS = {0xFFFFFFFF, 0xFFFFF9C4, 0xFFBBDEFB};

    /**
     * Names of PAGE_COLORS, index for index; PAGE_COLORS, this array and the add_page_colors array
     * must keep the same length and order.
     */
    public static final int[] PAGE_COLOR_NAME_IDS = {
            R.string.add_page_color_white, R.string.add_page_color_yellow, R.string.add_page_color_blue};

    /** Told the pages made. */
    public OnPagesAddedListener listener;
    /** The media box of the pages made. */
    public Rect pageBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View body = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_page, null);
        Spinner colors = body.findViewById(R.id.add_page_color);
        colors.setAdapter(new SpinnerImageAdapter(
                this, requireContext(), R.layout.simple_image_spinner_item, R.array.add_page_colors));
        EditText count = body.findViewById(R.id.add_page_count);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.add_page_title)
                .setView(body)
                .setPositiveButton(R.string.add_page_ok, (dialog, which) -> addPages(
                        count.length() == 0 ? 0 : Integer.parseInt(count.getText().toString()),
                        PAGE_COLORS[colors.getSelectedItemPosition()]))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** Makes the blank pages of the colour and hands them to the listener. */
    public void addPages(int count, int color) {
        try {
            Page[] pages = new Page[count];
            for (int i = 0; i < count; i++) {
                // Every page gets the same media box and colour; pageBox must be set before the
                // dialog is shown.
                pages[i] = new Page(pageBox, color);
            }
            // The listener is called only once every page has been made.
            listener.insertPages(pages);
        } catch (PDFNetException e) {
            // If making any page fails, the failure is only logged and no page is inserted.
            AppLogger.getInstance().logException(e);
        }
    }

    public interface OnPagesAddedListener {
        /** Inserts the pages, in order, after the current page. */
        void insertPages(Page[] pages);
    }
}
