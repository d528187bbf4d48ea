package pagelabel.dialog;

import android.view.ViewGroup;

/**
 * Owns the numbering being edited: the listeners of {@link PageLabelDialogView} write into
 * {@code viewModel.numbering} and call back here to check the input and update the preview.
 */
public class PageLabelPresenter implements PageLabelDialogBase.PageLabelHost {

    public final PageLabelViewModel viewModel;
    public final PageLabelDialogView dialogView;
    public final PageLabelDialog callback;
    private final int pageCount;
    private final int currentPage;

    /**
     * The typed range, 0 where a field holds no number.
     */
    private int rangeFrom;
    private int rangeTo;

    /**
     * Builds the dialog view in {@code container} for a document of {@code pageCount} pages whose
     * selected page is {@code currentPage} (one-based); the numbering starts at 1 for all pages.
     */
    public PageLabelPresenter(PageLabelDialog callback, PageLabelViewModel viewModel, ViewGroup container,
            int pageCount, int currentPage) {
        this.callback = callback;
        this.viewModel = viewModel;
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        // Each presenter starts from a fresh numbering, so earlier edits held by the shared view
        // model are dropped.
        viewModel.numbering = new PageNumbering();
        dialogView = new PageLabelDialogView(container, this);

        dialogView.selectedPagesButton.setText(String.format(dialogView.selectedPageLabel, currentPage));
        dialogView.rangeMaxText.setText(String.format(dialogView.maxPageLabel, pageCount));
        dialogView.startNumberEdit.setText(String.valueOf(viewModel.numbering.startNumber));
        // The range fields default to currentPage..pageCount. For example, page 3 of 10 gives
        // 3..10.
        dialogView.rangeFromEdit.setText(String.valueOf(currentPage));
        dialogView.rangeToEdit.setText(String.valueOf(pageCount));
        dialogView.allPagesButton.setChecked(true);
    }

    public void setAllPagesEnabled(boolean enabled) {
        viewModel.numbering.allPages = enabled;
    }

    public void setSelectedPagesEnabled(boolean enabled) {
        viewModel.numbering.selectedPages = enabled;
    }

    public void onRangeChanged(String from, String to) {
        Integer first = parse(from);
        Integer last = parse(to);
        // Empty or unparseable fields become 0, which fails the 1 <= fromPage check in refresh.
        rangeFrom = first == null ? 0 : first;
        rangeTo = last == null ? 0 : last;
        refresh();
    }

    /**
     * Puts the pages of the chosen scope into the numbering, shows or clears the start and range
     * errors, and tells the dialog whether the input can be confirmed.
     */
    public void refresh() {
        PageNumbering numbering = viewModel.numbering;
        boolean rangeScope = !numbering.allPages && !numbering.selectedPages;
        // All pages means 1..pageCount and the selected page means currentPage..currentPage; only
        // the range scope uses the typed values.
        numbering.fromPage = numbering.allPages ? 1 : numbering.selectedPages ? currentPage : rangeFrom;
        numbering.toPage = numbering.allPages ? pageCount : numbering.selectedPages ? currentPage : rangeTo;
        // This is checked in every scope, so with pageCount 0 even all pages fails. The field
        // error shows only in range scope.
        boolean rangeValid = 1 <= numbering.fromPage && numbering.fromPage <= numbering.toPage
                && numbering.toPage <= pageCount;
        dialogView.rangeToEdit.setError(rangeScope && !rangeValid ? dialogView.invalidRangeMessage : null);

        // A start number is needed only with a style; it must be a number as StartNumberWatcher reads it.
        boolean startValid = numbering.style == PageNumbering.NumberingStyle.NONE
                || parse(dialogView.startNumberEdit.getText().toString()) != null;
        dialogView.showStartError(startValid);
        // OK is enabled only when both checks pass.
        callback.setInputValid(rangeValid && startValid);
    }

    public void updatePreview() {
        dialogView.previewText.setText(String.format(dialogView.previewLabel, viewModel.numbering.firstLabel()));
    }

    /**
     * The int in {@code text}, or null when it holds none.
     */
    private static Integer parse(String text) {
        try {
            // Integer.valueOf throws NumberFormatException for null, empty text, spaces and values
            // outside the int range.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
