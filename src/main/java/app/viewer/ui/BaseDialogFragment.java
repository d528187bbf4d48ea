package app.viewer.ui;

import androidx.fragment.app.DialogFragment;

/**
 * The base of the viewer's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {
}
