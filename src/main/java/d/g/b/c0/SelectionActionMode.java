package d.g.b.c0;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

/**
 * An action mode shown on a given toolbar: while it runs, the toolbar is visible and holds the
 * mode's menu, whose clicks go to the callback.
 */
public class SelectionActionMode {

    public interface ActionModeCallback {
        boolean onCreateActionMode(SelectionActionMode mode, Menu menu);

        boolean onActionItemClicked(SelectionActionMode mode, MenuItem menuItem);

        boolean onPrepareActionMode(SelectionActionMode mode, Menu menu);

        void onDestroyActionMode(SelectionActionMode mode);
    }

    private final Toolbar toolbar;
    private ActionModeCallback callback;

    public SelectionActionMode(FragmentActivity activity, Toolbar anchor) {
        this.toolbar = anchor;
    }

    public void startActionMode(ActionModeCallback actionModeCallback) {
        callback = actionModeCallback;
        toolbar.getMenu().clear();
        // The listener reads the current callback, so clicks after finish or a refused start
        // return false.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback != null && callback.onActionItemClicked(SelectionActionMode.this, item);
            }
        });
        // If onCreateActionMode returns false the mode does not start: the callback is dropped and
        // the toolbar is left with an empty menu and its visibility unchanged.
        if (!callback.onCreateActionMode(this, toolbar.getMenu())) {
            callback = null;
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        // Runs onPrepareActionMode once so the menu is set up before it is first shown.
        invalidate();
    }

    public void inflateMenu(int menuRes) {
        toolbar.inflateMenu(menuRes);
    }

    /** Lets the callback update the menu and title again. */
    public void invalidate() {
        if (callback != null) {
            callback.onPrepareActionMode(this, toolbar.getMenu());
        }
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /** Ends the mode: hides the toolbar and tells the callback. */
    public void finish() {
        // Finishing a mode that is not running does nothing.
        if (callback == null) {
            return;
        }
        ActionModeCallback ended = callback;
        // Cleared before onDestroyActionMode, so a finish called from inside it returns at once.
        callback = null;
        toolbar.setOnMenuItemClickListener(null);
        toolbar.getMenu().clear();
        toolbar.setVisibility(View.GONE);
        ended.onDestroyActionMode(this);
    }
}
