/*
 * Keeps checked adapter positions as the keys of a SparseBooleanArray in which only true values
 * are stored, so the array's size is the checked count. setItemChecked and clearSelections change
 * the set and ask the adapter to rebind the affected items. adapterDataObserver rebuilds the set
 * after list changes so that each mark stays on its item. The observer acts only once it is
 * registered on an adapter, which this class does not do itself.
 */
package d.g.b.e0.k;

import android.util.SparseBooleanArray;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ListView-like checked items for a RecyclerView. The checked positions follow inserts, removals
 * and moves reported to adapterDataObserver.
 */
public class SelectionManager {

    public int checkedItemCount;
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();
    private RecyclerView recyclerView;

    /**
     * Each handler builds a new array instead of editing the current one, because shifting keys in
     * place while iterating could overwrite marks that have not been moved yet.
     */
    public RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            SparseBooleanArray moved = new SparseBooleanArray();
            for (int i = 0; i < checkedPositions.size(); i++) {
                int position = checkedPositions.keyAt(i);
                // With position 5 checked, inserting 2 items at 3 moves the mark to 7. A position
                // equal to positionStart shifts too, since the new items take its place.
                moved.put(position >= positionStart ? position + itemCount : position, true);
            }
            setCheckedPositions(moved);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            SparseBooleanArray moved = new SparseBooleanArray();
            for (int i = 0; i < checkedPositions.size(); i++) {
                int position = checkedPositions.keyAt(i);
                // Positions inside the removed range are dropped: removing 2 items at 3 unchecks 3
                // and 4 and moves a mark at 6 to 4.
                if (position >= positionStart + itemCount) {
                    moved.put(position - itemCount, true);
                } else if (position < positionStart) {
                    moved.put(position, true);
                }
            }
            setCheckedPositions(moved);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView moves one item at a time.
            SparseBooleanArray moved = new SparseBooleanArray();
            for (int i = 0; i < checkedPositions.size(); i++) {
                int position = checkedPositions.keyAt(i);
                if (position == fromPosition) {
                    position = toPosition;
                } else if (fromPosition < toPosition && position > fromPosition && position <= toPosition) {
                    position--;
                } else if (fromPosition > toPosition && position >= toPosition && position < fromPosition) {
                    position++;
                }
                moved.put(position, true);
            }
            setCheckedPositions(moved);
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** One of AbsListView's CHOICE_MODE_NONE, CHOICE_MODE_SINGLE, CHOICE_MODE_MULTIPLE. */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setItemChecked(int position, boolean checked) {
        // In CHOICE_MODE_NONE both checks and unchecks are ignored.
        if (choiceMode == AbsListView.CHOICE_MODE_NONE) {
            return;
        }
        // Single mode clears and rebinds the earlier choice before setting the new mark, so at
        // most one position stays checked. Unchecking leaves the other positions alone.
        if (checked && choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            clearSelections();
        }
        if (checked) {
            checkedPositions.put(position, true);
        } else {
            checkedPositions.delete(position);
        }
        checkedItemCount = checkedPositions.size();
        refresh(position);
    }

    public boolean isItemChecked(int position) {
        return checkedPositions.get(position);
    }

    /**
     * Returns the array itself, not a copy. clearSelections and data changes replace it, so a
     * reference kept across those no longer follows the selection.
     */
    public SparseBooleanArray getSelectedItemPositions() {
        return checkedPositions;
    }

    public void clearSelections() {
        // The old array is kept so its positions can be rebound after the swap, which lets those
        // items redraw unchecked.
        SparseBooleanArray cleared = checkedPositions;
        setCheckedPositions(new SparseBooleanArray());
        for (int i = 0; i < cleared.size(); i++) {
            refresh(cleared.keyAt(i));
        }
    }

    private void setCheckedPositions(SparseBooleanArray positions) {
        checkedPositions = positions;
        checkedItemCount = positions.size();
    }

    // Redraws the item so it shows its checked state.
    private void refresh(int position) {
        // Does nothing until the view is attached and has an adapter, so marks set before that
        // show only on the next bind.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }
}
