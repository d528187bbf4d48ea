package itemtouch.helper;

/**
 * An adapter whose items can be moved by dragging (and removed by swiping).
 */
public interface ItemTouchAdapter {

    /**
     * Moves an item while it is dragged; returns whether it moved.
     */
    boolean moveItem(int fromPosition, int toPosition);

    /**
     * The dragged item was let go at toPosition, having started at fromPosition.
     */
    void onItemDropped(int fromPosition, int toPosition);

    /**
     * Called with the swiped item's position; any removal is up to the adapter.
     */
    void onItemSwiped(int position);
}
