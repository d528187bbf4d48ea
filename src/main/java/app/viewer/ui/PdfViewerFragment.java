package app.viewer.ui;

import androidx.fragment.app.Fragment;

/**
 * The viewer fragment: hosts the viewer's dialogs as its children.
 */
public class PdfViewerFragment extends Fragment {

    /**
     * Called when the menu editor dialog closes, before the edited menu is saved.
     */
    public void onMenuEditorDismissed() {
    }
}
