/*
 * Holds one weak slot per stored custom stamp, sized from the store's count when built. A stamp's
 * picture is drawn from its stored definition only when its slot is empty or its bitmap has been
 * collected. Checked state comes from the shared SelectionManager and shows as the item's
 * activated state. During a drag, moveItem reorders only the slots and the displayed list; the
 * store is reordered once, on drop, using the drag's start and end positions.
 */
package d.g.b.n;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.CustomStampUtils;
import app.viewer.util.AppLogger;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.tools.R;
import com.soldebex.sdf.Obj;

import d.g.b.e0.k.SelectionManager;
import itemtouch.helper.ItemTouchAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one picture per stored custom stamp, in stored order, marking the checked ones. Dragging
 * an item moves the stored stamp too.
 */
public class CustomStampAdapter extends RecyclerView.Adapter<CustomStampAdapter.ViewHolder> implements ItemTouchAdapter {

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView stampImage;

        ViewHolder(View itemView) {
            super(itemView);
            stampImage = itemView.findViewById(R.id.stamp_image);
        }
    }

    /** One per stored stamp; a cleared one is drawn again from the store when needed. */
    public List<WeakReference<Bitmap>> stampBitmaps = new ArrayList<>();
    private final Context context;
    private final SelectionManager selection;

    public CustomStampAdapter(Context context, SelectionManager selection) {
        this.context = context;
        this.selection = selection;
        int count = CustomStampUtils.getCustomStampsCount(context);
        for (int i = 0; i < count; i++) {
            stampBitmaps.add(new WeakReference<Bitmap>(null));
        }
    }

    public Bitmap getBitmap(int index) {
        // The list holds only weak references, so a slot's bitmap may have been reclaimed; it is
        // then rebuilt from the store and cached again.
        Bitmap bitmap = stampBitmaps.get(index).get();
        if (bitmap == null) {
            Obj stampObj = CustomStampUtils.getCustomStampObj(context, index);
            // A missing definition gives null, and so does a failed render, which is logged; the
            // item then shows no picture. Neither case is cached, so the next bind tries again.
            if (stampObj == null) {
                return null;
            }
            try {
                bitmap = new CustomStampUtils(stampObj).createBitmap();
                stampBitmaps.set(index, new WeakReference<>(bitmap));
            } catch (PDFNetException e) {
                AppLogger.getInstance().logException(e);
            }
        }
        return bitmap;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_custom_rubber_stamp, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The bitmap may be rebuilt here, so binding can render a stamp synchronously.
        holder.stampImage.setImageBitmap(getBitmap(position));
        holder.itemView.setActivated(selection.isItemChecked(position));
    }

    @Override
    public int getItemCount() {
        return stampBitmaps.size();
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Removing and then adding at toPosition keeps the other slots in order: with slots A B C,
        // moving 0 to 2 gives B C A.
        stampBitmaps.add(toPosition, stampBitmaps.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDropped(int fromPosition, int toPosition) {
        // The positions are those of the whole drag, not of each step, and a drag that ends where
        // it started leaves the store untouched.
        if (fromPosition != toPosition) {
            CustomStampUtils.moveCustomStamp(context, fromPosition, toPosition);
        }
    }

    @Override
    public void onItemSwiped(int position) {
        // Stamps are not swiped away (the picker turns swiping off).
    }
}
