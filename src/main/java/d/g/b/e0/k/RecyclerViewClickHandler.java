/*
 * Installs click and long-click listeners on each item view as the RecyclerView attaches it, and
 * removes them on detach, so a recycled view keeps no old handler. The adapter position is read at
 * click time, not at attach time, so callbacks see the item's current place after moves and
 * inserts. Either listener field can be set or changed at any time; a null field makes its gesture
 * do nothing.
 */
package d.g.b.e0.k;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a RecyclerView ListView-style item click and long-click callbacks.
 */
public class RecyclerViewClickHandler {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id);
    }

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                view.setOnClickListener(v -> {
                    int position = recyclerView.getChildAdapterPosition(v);
                    // NO_POSITION comes back for a view whose item is being removed or is not yet
                    // laid out, and such clicks are dropped.
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(recyclerView, v, position, recyclerView.getChildItemId(v));
                    }
                });
                view.setOnLongClickListener(v -> {
                    int position = recyclerView.getChildAdapterPosition(v);
                    // Returning false when nothing handles the long click leaves the event
                    // unconsumed.
                    return itemLongClickListener != null && position != RecyclerView.NO_POSITION
                            && itemLongClickListener.onItemLongClick(recyclerView, v, position, recyclerView.getChildItemId(v));
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }
        });
    }
}
