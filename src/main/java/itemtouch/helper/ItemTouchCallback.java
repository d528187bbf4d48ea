/*
 * Sets up ItemTouchHelper for a list or grid and forwards each drag step to the adapter, which
 * reorders its items at once. Across the many onMove calls of one gesture it records where the
 * drag started and where it last landed. It reports that pair once, through onItemDropped, when
 * the helper clears the view, and then resets for the next gesture.
 */
package itemtouch.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag (and swipe) support for a list or grid, handing the moves to an ItemTouchAdapter.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    private final int spanCount;
    private final boolean longPressDragEnabled;
    private final boolean swipeEnabled;
    /** When true, drags are started only by the owner calling ItemTouchHelper.startDrag. */
    public boolean manualDrag;

    /**
     * -1 means no move has been accepted in the current gesture.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public ItemTouchCallback(ItemTouchAdapter adapter, int spanCount, boolean longPressDragEnabled, boolean swipeEnabled) {
        this.adapter = adapter;
        this.spanCount = spanCount;
        this.longPressDragEnabled = longPressDragEnabled;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With manualDrag set, a long press no longer starts a drag, even if the constructor
        // enabled it.
        return longPressDragEnabled && !manualDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // With more than one column, items can also move sideways into a neighbouring cell; a
        // single column allows only vertical drags.
        if (spanCount > 1) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        int swipeFlags = swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A refused move returns false, so the helper keeps the item where it was and the recorded
        // range stays unchanged.
        if (!adapter.moveItem(from, to)) {
            return false;
        }
        // Only the first accepted step sets the start: dragging 1 to 2 and then 2 to 3 records
        // from 1 and to 3.
        if (dragFrom == -1) {
            dragFrom = from;
        }
        dragTo = to;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int position = viewHolder.getAdapterPosition();
        // clearView also runs after a swipe, or after a press with no move. The item's current
        // position is then passed for both values, so the adapter sees from equal to to. Resetting
        // afterwards keeps one gesture's range out of the next.
        adapter.onItemDropped(dragFrom == -1 ? position : dragFrom, dragTo == -1 ? position : dragTo);
        dragFrom = -1;
        dragTo = -1;
    }
}
