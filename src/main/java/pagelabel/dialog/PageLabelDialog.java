package pagelabel.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.soldebex.pdf.tools.R;

import app.util.Resource;

/**
 * Lets the user set page labels for a document; OK posts the numbering, wrapped in a Resource, to
 * the activity's {@link PageLabelViewModel#labelsData}.
 */
public class PageLabelDialog extends DialogFragment {

    public static final String TAG = PageLabelDialog.class.getName();

    /**
     * Keys of the fragment arguments, which are read back whenever onCreateDialog builds the
     * dialog.
     */
    private static final String ARG_PAGE_COUNT = "page_count";
    private static final String ARG_CURRENT_PAGE = "current_page";

    public PageLabelPresenter presenter;
    /**
     * Kept so that onStart can apply the last validity once the OK button exists; it starts as
     * true.
     */
    private boolean inputValid = true;

    /**
     * A dialog for a document of {@code pageCount} pages whose selected page is
     * {@code currentPage} (one-based).
     */
    public static PageLabelDialog newInstance(int pageCount, int currentPage) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_COUNT, pageCount);
        args.putInt(ARG_CURRENT_PAGE, currentPage);
        PageLabelDialog dialog = new PageLabelDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        // Scoped to the activity, so labelsData reaches the activity's observers.
        PageLabelViewModel viewModel = ViewModelProviders.of(activity).get(PageLabelViewModel.class);
        FrameLayout container = new FrameLayout(activity);
        Bundle args = requireArguments();
        // A new presenter is made each time the dialog is built, and its constructor replaces
        // viewModel.numbering.
        presenter = new PageLabelPresenter(this, viewModel, container,
                args.getInt(ARG_PAGE_COUNT), args.getInt(ARG_CURRENT_PAGE));
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.page_label_title)
                .setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The posted value wraps the numbering the presenter edited.
                        presenter.viewModel.labelsData.setValue(new Resource<>(presenter.viewModel.numbering));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // the OK button exists only once the dialog is shown
        setInputValid(inputValid);
    }

    /**
     * Enables OK only while the input is valid.
     */
    public void setInputValid(boolean valid) {
        inputValid = valid;
        // Before the dialog exists or is shown there is no button, and only the flag is stored.
        AlertDialog dialog = (AlertDialog) getDialog();
        Button ok = dialog == null ? null : dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setEnabled(valid);
        }
    }
}
