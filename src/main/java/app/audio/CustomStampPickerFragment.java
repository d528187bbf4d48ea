/*
 * Shows the user's custom rubber stamps in a list where a tap picks a stamp, and an edit mode
 * allows modifying, duplicating, reordering and deleting stamps. onCreateView reads the stamp
 * appearances from the arguments and wires the add button, and onViewCreated then builds the list,
 * selection manager, adapter and drag helper. A non-null actionMode marks edit mode, and every
 * click handler branches on it. CustomStampEditorDialog reports new or replaced stamps back
 * through onStampCreated and onStampReplaced, which update the adapter's bitmap list in place.
 * updateEditVisibility keeps the guide text and edit button in step with the stored stamp count.
 */
package app.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import b.u.y;

import com.github.clans.fab.FloatingActionButton;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.widget.recyclerview.SimpleRecyclerView;
import com.soldebex.sdf.Obj;

import d.g.b.a0.StampPickerController;
import d.g.b.a0.CustomStampResultListener;
import d.g.b.a0.RubberStampSelectionListener;
import app.settings.CustomStampAppearance;
import app.settings.CustomStampUtils;
import app.viewer.util.AppLogger;
import app.pdf.viewer.utils.ViewUtils;
import d.g.b.c0.SelectionActionMode;
import d.g.b.e0.k.RecyclerViewClickHandler;
import d.g.b.e0.k.SelectionManager;
import d.g.b.n.CustomStampAdapter;
import d.g.b.n.CustomStampPresenter;
import itemtouch.helper.ItemTouchCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CustomStampPickerFragment extends Fragment implements CustomStampResultListener {
    /**
     * Appearances read from the fragment arguments in onCreateView and handed unchanged to every
     * editor dialog; stays null when no arguments were given.
     */
    public CustomStampAppearance[] customStamps;
    public TextView guideTextView;
    public SimpleRecyclerView stampList;
    public CustomStampAdapter stampAdapter;
    public ItemTouchHelper itemTouchHelper;
    /**
     * Created in onViewCreated; the action mode callback reads checkedItemCount and the selected
     * positions from it.
     */
    public SelectionManager selection;
    /**
     * Non-null only while the multi-select edit mode is open; tap and long-press handlers choose
     * their behaviour from this.
     */
    public SelectionActionMode actionMode;
    // Actions to manage and modify custom stamps
    public Toolbar editToolbar;
    /**
     * Toolbar the action mode is attached to; the edit button handler returns false when it is
     * null.
     */
    public Toolbar anchorToolbar;
    /**
     * Filled in by onCreateActionMode and read by onPrepareActionMode to enable or dim each
     * action.
     */
    public MenuItem modifyMenuItem;
    public MenuItem duplicateMenuItem;
    public MenuItem deleteMenuItem;
    /**
     * The tap handler casts this to CustomStampPresenter, so any other implementation would throw
     * ClassCastException there.
     */
    public StampPickerController stampPickerController;


    public CustomStampPickerFragment() {
    }

    /**
     * Drives the edit mode: builds the action menu, runs the chosen action on the selected rows,
     * and keeps the menu state and title matching the selection count.
     */
    public SelectionActionMode.ActionModeCallback actionModeCallback = new SelectionActionMode.ActionModeCallback() {
        @Override
        public boolean onCreateActionMode(SelectionActionMode mode, Menu menu) {

            // The menu must be inflated before the three items below can be looked up.
            mode.inflateMenu(R.menu.cab_controls_fragment_rubber_stamp);

            modifyMenuItem = menu.findItem(R.id.controls_rubber_stamp_action_modify);
            duplicateMenuItem = menu.findItem(R.id.controls_rubber_stamp_action_duplicate);
            deleteMenuItem = menu.findItem(R.id.controls_rubber_stamp_action_delete);

            return true;
        }

        @Override
        public boolean onActionItemClicked(SelectionActionMode mode, MenuItem menuItem) {

            final Context context = getContext();
            View parent = getView();
            final FragmentManager fragmentManager = getParentFragmentManager();
            // Returns without acting when the fragment is detached or has no view.
            if (context == null || parent == null || fragmentManager == null) return false;

            // Search selected index
            final SparseBooleanArray selectedItems = selection.getSelectedItemPositions();

            // SparseBooleanArray keys come in ascending order and may include unchecked (false)
            // entries, so only true entries are kept, and index ends as the highest selected
            // position. Example: {1:true, 3:false, 4:true} gives selectedIndexes [1, 4] and index
            // 4.
            int selectionCount = selectedItems.size();
            int index = -1;
            final List<Integer> selectedIndexes = new ArrayList<>();
            for (int i = 0; i < selectionCount; i++) {
                if (selectedItems.valueAt(i)) {
                    selectedIndexes.add(selectedItems.keyAt(i));
                    index = selectedItems.keyAt(i);
                }
            }

            // Nothing selected means the action is reported as not handled.
            if (index == -1 || selectedIndexes.size() == 0) {
                return false;
            }

            // Remove duplicates (if any)
            HashSet<Integer> hs = new HashSet<>(selectedIndexes);
            selectedIndexes.clear();
            selectedIndexes.addAll(hs);
            // Ascending order lets the delete loop walk the positions from the highest down.
            Collections.sort(selectedIndexes);

            int itemId = menuItem.getItemId();
            // Modify is enabled only for a single selection, so index is then that one item.
            if (itemId == R.id.controls_rubber_stamp_action_modify) {
                try {
                    // Show the modify custom stamp dialog
                    CustomStampAppearance[] customStampAppearances = customStamps;
                    CustomStampEditorDialog dialog = new CustomStampEditorDialog();
                    Bundle args = new Bundle();
                    args.putParcelableArray("custom_stamp_appearances", customStampAppearances);
                    // A non-negative edit_index tells the dialog which stamp to replace; its
                    // result comes back through onStampReplaced.
                    args.putInt("edit_index", index);
                    dialog.setArguments(args);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomAppTheme);
                    dialog.show(fragmentManager, CustomStampEditorDialog.TAG);
                    // The listener is what makes the dialog's result reach onStampCreated or
                    // onStampReplaced on this fragment.
                    dialog.resultListener = CustomStampPickerFragment.this;
                } catch (Exception e) {
                    AppLogger.getInstance().logException(e);
                }
            } else if (itemId == R.id.controls_rubber_stamp_action_duplicate) {
                // Duplicate the stamp and insert the copy right after it
                CustomStampUtils.duplicateCustomStamp(context, index);

                // The copy is inserted right after the original, so the row reuses the original's
                // bitmap. Example: duplicating index 2 adds a row at 3 and shifts the old rows 3
                // and up by one.
                Bitmap newStampBitmap = stampAdapter.getBitmap(index);
                stampAdapter.stampBitmaps.add(index + 1, new WeakReference<>(newStampBitmap));
                stampAdapter.notifyItemInserted(index + 1);
            } else if (itemId == R.id.controls_rubber_stamp_action_delete) {
                // Deletion waits for confirmation; selectedIndexes is captured by the listener, so
                // the selection can be cleared below without affecting what gets deleted.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.custom_stamp_dialog_delete_message)
                        .setTitle(R.string.custom_stamp_dialog_delete_title)
                        .setPositiveButton(R.string.tools_misc_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Delete existing custom stamp data
                                CustomStampUtils.removeCustomStamps(context, selectedIndexes);
                                // Remove from list view
                                for (int i = selectedIndexes.size() - 1; i >= 0; i--) {
                                    // Removing from the highest position down keeps lower
                                    // positions valid. Example: with [1, 4], 4 is removed first
                                    // and then 1; removing 1 first would shift the old row 5 into
                                    // position 4.
                                    int idx = selectedIndexes.get(i);
                                    Bitmap b = stampAdapter.stampBitmaps.remove(idx).get();
                                    stampAdapter.notifyItemRemoved(idx);
                                }
                                // Shows the guide text and hides the edit button once the last
                                // stamp has been deleted.
                                updateEditVisibility();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User cancelled the dialog
                            }
                        }).create().show();
            }

            // Clear selection
            if( selection != null ) {
                // The selection is cleared right after any action runs, even while the delete
                // confirmation is still open.
                selection.clearSelections();
            }
            if( actionMode != null ) {
                actionMode.invalidate();
            }

            // Adjust visibility in case stamp list becomes empty
            updateEditVisibility();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(SelectionActionMode mode, Menu menu) {
            // Alpha out of 255 used to dim the icons of disabled actions.
            int DISABLED_ACTION_MENU_ALPHA = 150;
            if (modifyMenuItem != null) {
                // Modify and duplicate need exactly one selected stamp, while delete below accepts
                // any non-zero count.
                boolean enabled = selection.checkedItemCount == 1;
                modifyMenuItem.setEnabled(enabled);
                if (modifyMenuItem.getIcon() != null) {
                    // mutate() gives this icon its own drawable state, so changing its alpha does
                    // not dim other users of the same drawable.
                    modifyMenuItem.getIcon().mutate().setAlpha(enabled ? 255 : DISABLED_ACTION_MENU_ALPHA);
                }
            }

            if (duplicateMenuItem != null) {
                boolean enabled = selection.checkedItemCount == 1;
                duplicateMenuItem.setEnabled(enabled);
                if (duplicateMenuItem.getIcon() != null) {
                    duplicateMenuItem.getIcon().mutate().setAlpha(enabled ? 255 : DISABLED_ACTION_MENU_ALPHA);
                }
            }

            if (deleteMenuItem != null) {
                boolean enabled = selection.checkedItemCount > 0;
                deleteMenuItem.setEnabled(enabled);
                if (deleteMenuItem.getIcon() != null) {
                    deleteMenuItem.getIcon().mutate().setAlpha(enabled ? 255 : DISABLED_ACTION_MENU_ALPHA);
                }
            }

            String title;
            // Tablets and landscape get the full localized "selected" text with the count; phones
            // in portrait get only the formatted number.
            if (ViewUtils.isTablet(getContext()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                title = getString(R.string.controls_thumbnails_view_selected, ViewUtils.formatNumberString(Integer.toString(selection.checkedItemCount)));
            } else {
                title = ViewUtils.formatNumberString(Integer.toString(selection.checkedItemCount));
            }
            mode.setTitle(title);

            return true;
        }

        @Override
        public void onDestroyActionMode(SelectionActionMode mode) {
            // Clearing this returns taps to picking a stamp instead of toggling the selection.
            actionMode = null;
            // De-select any selected stamps
            if( selection != null ) {
                selection.clearSelections();
            }
            if( actionMode != null ) {
                actionMode.invalidate();
            }
        }
    };

    /**
     * Returns true only if an action mode was open; the selection is cleared in either case.
     */
    public final boolean closeActionMode() {
        boolean isActionMode = false;
        // First check if in action mode
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            isActionMode = true;
        }
        // De-select any selected stamps
        if( selection != null ) {
            selection.clearSelections();
        }
        if( actionMode != null ) {
            actionMode.invalidate();
        }
        return isActionMode;
    }

    /**
     * Reports the back press as handled only when the fragment is added and edit mode was open and
     * then closed.
     */
    public static boolean handleBackPressed(CustomStampPickerFragment customStampPickerFragment) {
        boolean handled = false;

        // Close action mode if opened
        if (customStampPickerFragment.isAdded() && customStampPickerFragment.actionMode != null) {
            handled |= customStampPickerFragment.closeActionMode();
        }

        return handled;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        // The edit button handler is installed only if editToolbar was assigned before the view
        // was created.
        if (editToolbar != null) {
            // Set edit button click handler
            editToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Show action mode if edit button is clicked
                    if (editToolbar == null || anchorToolbar == null) return false;

                    if (item.getItemId() == R.id.controls_action_edit) {
                        // Entering edit mode from the button starts with an empty selection, so
                        // every action stays disabled until a stamp is chosen.
                        actionMode = new SelectionActionMode(getActivity(), anchorToolbar);
                        actionMode.startActionMode(actionModeCallback);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Set up the list view of the custom stamps
        stampList = (SimpleRecyclerView) root.findViewById(R.id.stamp_list);
        stampList.t0(2);

        // Set up click handler
        RecyclerViewClickHandler mClickHandler = new RecyclerViewClickHandler();
        mClickHandler.attachToRecyclerView(stampList);
        mClickHandler.itemClickListener = new RecyclerViewClickHandler.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // Outside edit mode a tap picks the stamp; inside it toggles that row's selection.
                if ( actionMode == null ) {
                    if(stampPickerController != null) {
                        // Reads the stored stamp object for the tapped position and passes it to
                        // the presenter's listener, even when it is null.
                        Obj stampObj = CustomStampUtils.getCustomStampObj( view.getContext(), position);
                        CustomStampPresenter presenter = (CustomStampPresenter) stampPickerController;
                        RubberStampSelectionListener selectionListener = presenter.rubberStampSelectionListener;
                        if (selectionListener != null) {
                            selectionListener.onRubberStampSelected(stampObj);
                        }
                        // The label comes from the first appearance whose bgColorStart matches the
                        // stamp's; it stays null if none matches.
                        if (stampObj != null) {
                            try {
                                CustomStampUtils stampOption = new CustomStampUtils(stampObj);
                                // Look up the label of the appearance matching the stamp's color
                                String label = null;
                                for (CustomStampAppearance appearance : presenter.stampAppearances) {
                                    if (appearance.bgColorStart == stampOption.bgColorStart) {
                                        label = appearance.label;
                                        break;
                                    }
                                }
                                AppLogger.getInstance();
                                y.c(2, stampOption, label);
                                // Ends after a successful pick; a PDFNetException is only logged.
                                return;
                            } catch (PDFNetException e) {
                                AppLogger.getInstance().logException(e);
                            }
                        }
                    }
                }else{
                    // Invalidating reruns onPrepareActionMode, so the enabled actions and the
                    // count in the title follow the new selection.
                    selection.setItemChecked(position, !selection.isItemChecked(position));
                    actionMode.invalidate();
                }
            }
        };
        mClickHandler.itemLongClickListener = new RecyclerViewClickHandler.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, final int position, long id) {
                // Outside edit mode a long press selects the row and opens edit mode; inside, it
                // starts dragging that row to reorder it.
                if ( actionMode == null ) {
                    selection.setItemChecked(position, true);
                    actionMode = new SelectionActionMode(getActivity(), anchorToolbar);
                    actionMode.startActionMode(actionModeCallback);
                }else{
                    // Posting defers the drag lookup until the current touch handling has
                    // finished.
                    stampList.post(new Runnable() {
                        @Override
                        public void run() {
                            final RecyclerView.ViewHolder holder = stampList.findViewHolderForAdapterPosition(position);
                            itemTouchHelper.startDrag(holder);
                        }
                    });
                }
                return true;
            }
        };

        // Set up selection for the list of custom stamps
        selection = new SelectionManager();
        selection.attachToRecyclerView(stampList);
        selection.setChoiceMode(2);
        stampAdapter = new CustomStampAdapter(root.getContext(), selection);
        // The selection manager's observer receives the insert, remove and change notifications
        // that the adapter issues elsewhere in this fragment.
        stampAdapter.registerAdapterDataObserver(selection.adapterDataObserver);
        stampList.setAdapter(stampAdapter);

        // Watch out for swipe and drag commands
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(stampAdapter, 2, false, false));
        itemTouchHelper.attachToRecyclerView(stampList);

        // Shown when there are no stamps
        guideTextView = (TextView) root.findViewById(R.id.new_custom_stamp_guide_text_view);
        // Sets the initial state of the guide text and edit button from the stored stamp count.
        updateEditVisibility();

        // The root view must hold focus for the key listener below to receive the back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release; returns false when edit mode is not open, so the back
                // press is passed on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return CustomStampPickerFragment.handleBackPressed(CustomStampPickerFragment.this);
                }
                return false;
            }
        });
    }

    // Implement the dialog result listener
    @Override
    public void onStampCreated(Bitmap stampImage) {
        // A dialog result that arrives before the list exists is ignored.
        if(stampAdapter == null) {
            return;
        }
        stampAdapter.stampBitmaps.add( new WeakReference<>(stampImage) );
        // The new stamp is appended, so its position is count minus one. Example: three rows
        // become four and row 3 is announced.
        stampAdapter.notifyItemInserted(stampAdapter.getItemCount() - 1);
        updateEditVisibility();
    }

    @Override
    public void onStampReplaced(Bitmap stampImage, int index) {
        if(stampAdapter == null) {
            return;
        }
        // Swaps the bitmap at the edited position and redraws only that row.
        stampAdapter.stampBitmaps.set(index, new WeakReference<>(stampImage));
        stampAdapter.notifyItemChanged(index);
    }

    /**
     * Uses the stored stamp count rather than the adapter size; a context is required, so it does
     * nothing while the fragment is detached.
     */
    public final void updateEditVisibility() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        int numCustomStamp = CustomStampUtils.getCustomStampsCount(ctx);

        if (guideTextView != null) {
            guideTextView.setVisibility(numCustomStamp == 0 ? View.VISIBLE : View.GONE);
        }

        // Set visibility of edit menu
        if (editToolbar != null) {
            editToolbar.getMenu().findItem(R.id.controls_action_edit).setVisible(numCustomStamp != 0);
            if (numCustomStamp == 0) {
                // Leaves edit mode once no stamps remain, since there is nothing left to select.
                closeActionMode();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the custom stamp appearances if any
        Bundle bundle = getArguments();
        if (bundle != null) {
            // customStamps stays null when the fragment has no arguments.
            customStamps = CustomStampAppearance.fromBundle(bundle);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_custom_rubber_stamp_picker, container, false);

        FloatingActionButton rbCreateStampFAB = view.findViewById(R.id.add_custom_stamp_fab);
        rbCreateStampFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentManager fm = getParentFragmentManager();
                if (fm == null) return;

                // Show the new custom stamp dialog
                CustomStampAppearance[] customStampAppearances = customStamps;
                CustomStampEditorDialog dialog = new CustomStampEditorDialog();
                Bundle args = new Bundle();
                args.putParcelableArray("custom_stamp_appearances", customStampAppearances);
                // An edit index of -1 asks the dialog to create a new stamp, which comes back
                // through onStampCreated.
                args.putInt("edit_index", -1);
                dialog.setArguments(args);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomAppTheme);
                dialog.show(fm, CustomStampEditorDialog.TAG);
                dialog.resultListener = CustomStampPickerFragment.this;
                // Leaves edit mode and drops any selection before a stamp is created.
                closeActionMode();
            }
        });

        return view;
    }
}
