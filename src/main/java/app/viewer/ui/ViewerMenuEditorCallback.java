package app.viewer.ui;

import menu.editor.ui.MenuEditorDialogFragment;
import menu.editor.ui.MenuEditorViewModel;

/**
 * Links the menu editor dialog to the viewer fragment that shows it and to the view model the
 * edited menu lives in.
 */
public class ViewerMenuEditorCallback implements MenuEditorDialogFragment.MenuEditorCallback {

    /**
     * Both references are final: one callback serves one fragment and one view model.
     */
    public final PdfViewerFragment fragment;
    public final MenuEditorViewModel viewModel;

    public ViewerMenuEditorCallback(PdfViewerFragment fragment, MenuEditorViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }
}
