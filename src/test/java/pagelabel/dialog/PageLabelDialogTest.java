/*
 * Drives PageLabelDialog as a user would: values are typed into its fields, a numbering style is
 * picked from its spinner, and radio buttons switch the page scope. After each change the looper
 * is idled before the preview text, the field errors and the OK button's enabled state are read.
 * Every test starts from PageLabelDialog.newInstance(12, 3), where a range end of 13 is refused.
 * Confirming hands a PageNumbering to the activity-scoped PageLabelViewModel as a one-shot event.
 */
package pagelabel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.soldebex.pdf.tools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageLabelDialogTest {

    private FragmentActivity activity;
    private AlertDialog dialog;

    @Before
    public void showDialog() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        activity = controller.get();
        // The AppCompat theme is applied before setup runs the activity's lifecycle, so it is in
        // force when the dialog inflates.
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        PageLabelDialog fragment = PageLabelDialog.newInstance(12, 3);
        fragment.show(activity.getSupportFragmentManager(), PageLabelDialog.TAG);
        idle();
        // getDialog is read only after idle has run the show transaction.
        dialog = (AlertDialog) fragment.getDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText edit(int id) {
        return dialog.findViewById(id);
    }

    private void type(int id, String text) {
        edit(id).setText(text);
        // Idling after each edit lets the dialog update its errors, preview and OK button before
        // the test reads them.
        idle();
    }

    private void pickStyle(PageNumbering.NumberingStyle style) {
        Spinner spinner = dialog.findViewById(R.id.numbering_style_spinner);
        // Spinner positions follow the enum's declaration order, so the ordinal selects the style.
        spinner.setSelection(style.ordinal());
        idle();
    }

    private String preview() {
        return ((TextView) dialog.findViewById(R.id.page_label_preview)).getText().toString();
    }

    private boolean okEnabled() {
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void confirmedLabelsReachTheViewModel() {
        assertEquals("Preview: 1", preview());
        dialog.findViewById(R.id.radio_pages_range).performClick();
        type(R.id.page_range_from_edittext, "2");
        type(R.id.page_range_to_edittext, "5");
        pickStyle(PageNumbering.NumberingStyle.UPPER_ROMAN);
        type(R.id.numbering_prefix_edittext, "A-");
        type(R.id.numbering_start_edittext, "4");
        // Upper Roman numbering turns the start 4 into IV, which follows the prefix A-.
        assertEquals("Preview: A-IV", preview());

        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        idle();
        PageNumbering result = ViewModelProviders.of(activity).get(PageLabelViewModel.class)
                .labelsData.getValue().getContentIfNotHandled();
        assertEquals(2, result.fromPage);
        assertEquals(5, result.toPage);
        assertEquals(PageNumbering.NumberingStyle.UPPER_ROMAN, result.style);
        assertEquals("A-", result.prefix);
        assertEquals(4, result.startNumber);
        // Accepting also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void styleNoneLocksTheStartAndShowsThePrefixAlone() {
        type(R.id.numbering_prefix_edittext, "Cover");
        type(R.id.numbering_start_edittext, "");
        // With a numbered style chosen, an empty start is refused.
        assertFalse(okEnabled());

        // With style NONE the start field is disabled and its error cleared, so OK comes back on
        // and the preview shows the prefix alone.
        pickStyle(PageNumbering.NumberingStyle.NONE);
        assertFalse(edit(R.id.numbering_start_edittext).isEnabled());
        assertNull(edit(R.id.numbering_start_edittext).getError());
        assertTrue(okEnabled());
        assertEquals("Preview: Cover", preview());

        pickStyle(PageNumbering.NumberingStyle.LOWER_LETTERS);
        assertTrue(edit(R.id.numbering_start_edittext).isEnabled());
        // Switching back to letters enables the start field again, and because it is still empty,
        // OK is blocked.
        assertFalse(okEnabled());
    }

    @Test
    public void aRangeOutsideTheDocumentOrBackwardsIsRefused() {
        dialog.findViewById(R.id.radio_pages_range).performClick();
        assertTrue(edit(R.id.page_range_from_edittext).isEnabled());
        String invalid = text(R.string.page_label_invalid_range);

        // 13 is past the last page of the 12.
        type(R.id.page_range_to_edittext, "13");
        assertEquals(invalid, edit(R.id.page_range_to_edittext).getError().toString());
        assertFalse(okEnabled());

        // 2 is refused while From still holds its starting value, and setting From to 1 clears the
        // error on To.
        type(R.id.page_range_to_edittext, "2");
        assertEquals(invalid, edit(R.id.page_range_to_edittext).getError().toString());

        type(R.id.page_range_from_edittext, "1");
        assertNull(edit(R.id.page_range_to_edittext).getError());
        assertTrue(okEnabled());

        // another scope does not need the range
        type(R.id.page_range_from_edittext, "");
        // An empty From blocks OK while a range is chosen. Switching to selected pages disables
        // the range fields, drops the error on To and enables OK.
        assertFalse(okEnabled());
        dialog.findViewById(R.id.radio_pages_selected).performClick();
        assertFalse(edit(R.id.page_range_from_edittext).isEnabled());
        assertNull(edit(R.id.page_range_to_edittext).getError());
        assertTrue(okEnabled());
    }

    @Test
    public void aStartThatIsNotANumberIsRefusedUntilCorrected() {
        String invalid = text(R.string.page_label_invalid_start);
        // An eleven-digit start, larger than an int can hold, gets the same error as an empty one.
        type(R.id.numbering_start_edittext, "99999999999");
        assertEquals(invalid, edit(R.id.numbering_start_edittext).getError().toString());
        assertFalse(okEnabled());

        type(R.id.numbering_start_edittext, "");
        assertEquals(invalid, edit(R.id.numbering_start_edittext).getError().toString());

        type(R.id.numbering_start_edittext, "28");
        assertNull(edit(R.id.numbering_start_edittext).getError());
        assertTrue(okEnabled());
        pickStyle(PageNumbering.NumberingStyle.UPPER_LETTERS);
        // Letter numbering runs from A to Z and then doubles, giving AA for 27, so 28 is BB.
        assertEquals("Preview: BB", preview());
    }
}
