/*
 * Builds the page label dialog inside a container and wires every widget to a listener that
 * updates the host presenter. The constructor loads message strings, inflates the layout, finds
 * the widgets and fills the numbering spinner with one entry per style. Each listener receives
 * this view, to reach sibling widgets, and the host, which it casts to PageLabelPresenter, so any
 * other host type fails on the first event.
 */
package pagelabel.dialog;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldebex.pdf.tools.R;

public class PageLabelDialogView extends PageLabelDialogBase {

    public String selectedPageLabel;
    public String maxPageLabel;
    public String previewLabel;
    public String invalidStartMessage;
    public String invalidRangeMessage;
    /**
     * Page-scope options; each one's listener unchecks the other two, so at most one stays
     * checked.
     */
    public RadioButton allPagesButton;
    public RadioButton selectedPagesButton;
    public RadioButton rangeButton;
    /**
     * Range bounds; each watcher reads the other field so the presenter always gets both.
     */
    public EditText rangeFromEdit;
    public EditText rangeToEdit;
    public TextView rangeMaxText;


    public Spinner numberingSpinner;
    public EditText prefixEdit;
    public EditText startNumberEdit;
    public TextView previewText;

    /**
     * Lets the watchers here override just afterTextChanged; the other callbacks do nothing.
     */
    public abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            // unused
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // unused
        }
    }

    /**
     * Shows the invalid start number error unless {@code valid} is true.
     */
    @Override
    public void showStartError(boolean valid) {
        // A null error clears the field's error icon and message.
        startNumberEdit.setError(valid ? null : invalidStartMessage);
    }


    public PageLabelDialogView(ViewGroup container, PageLabelDialogBase.PageLabelHost pls) {

        Context context = container.getContext();

        selectedPageLabel = context.getResources().getString(R.string.page_label_selected_page);
        maxPageLabel = context.getResources().getString(R.string.page_label_max_page);
        previewLabel = context.getString(R.string.page_label_preview);
        invalidStartMessage = context.getString(R.string.page_label_invalid_start);
        invalidRangeMessage = context.getString(R.string.page_label_invalid_range);

        // With attachToRoot true the layout joins the container, and the returned view is the
        // container, which the lookups then search.
        View dialogLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.dialog_page_label, container, true);

        allPagesButton = dialogLayout.findViewById(R.id.radio_pages_all);
        selectedPagesButton = dialogLayout.findViewById(R.id.radio_pages_selected);
        rangeButton = dialogLayout.findViewById(R.id.radio_pages_range);
        rangeFromEdit = dialogLayout.findViewById(R.id.page_range_from_edittext);
        rangeToEdit = dialogLayout.findViewById(R.id.page_range_to_edittext);
        rangeMaxText = dialogLayout.findViewById(R.id.page_range_max);

        allPagesButton.setOnCheckedChangeListener(new AllPagesCheckListener(this, pls));
        selectedPagesButton.setOnCheckedChangeListener(new SelectedPagesCheckListener(this, pls));
        rangeButton.setOnCheckedChangeListener(new RangeCheckListener(this, pls));
        rangeFromEdit.addTextChangedListener(new RangeFromWatcher(this, pls));
        rangeToEdit.addTextChangedListener(new RangeToWatcher(this, pls));

        numberingSpinner = (Spinner) dialogLayout.findViewById(R.id.numbering_style_spinner);
        ArrayAdapter<String> numberingAdapter;
        // Entries come from enum display names in values() order, so spinner positions match the
        // indexes NumberingStyleListener uses.
        numberingAdapter = new ArrayAdapter<>(dialogLayout.getContext(), android.R.layout.simple_spinner_item);
        PageNumbering.NumberingStyle[] numberingStyles = PageNumbering.NumberingStyle.values();
        for (PageNumbering.NumberingStyle style : numberingStyles) {
            numberingAdapter.add(style.displayName);
        }

        numberingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        numberingSpinner.setAdapter(numberingAdapter);

        prefixEdit = (EditText) dialogLayout.findViewById(R.id.numbering_prefix_edittext);
        startNumberEdit = (EditText) dialogLayout.findViewById(R.id.numbering_start_edittext);

        // Spinner reports its initial selection once laid out, so the presenter's numbering must
        // exist before the dialog is shown.
        numberingSpinner.setOnItemSelectedListener(new NumberingStyleListener(this, pls));
        prefixEdit.addTextChangedListener(new PrefixWatcher(this, pls));
        // Bad start text flags the error through showStartError instead of changing the numbering.
        startNumberEdit.addTextChangedListener(new StartNumberWatcher(this, pls));

        previewText = (TextView) dialogLayout.findViewById(R.id.page_label_preview);
    }
}
