/*
 * Shows the editable menu as a grid of page label items: range items bind as headers (view type 1)
 * and all others as icon-and-text content cells (view type 0). The items list drives the adapter.
 * The dialog fills it from the view model, drags reorder it through moveItem, and onItemDropped
 * hands the same list object back to the view model's menuItems. The editing flag is set by the
 * dialog when a drag starts and cleared on drop. It decides what header titles show, so each flip
 * is followed by notifyHeaderItems to rebind them.
 */
package menu.editor.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.tools.R;

import java.util.ArrayList;

import itemtouch.helper.ItemTouchAdapter;
import pagelabel.model.PageLabelItem;
import pagelabel.model.RangeLabelItem;
import pagelabel.model.TextLabelItem;

public class MenuEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchAdapter {

    public final ArrayList<PageLabelItem> items = new ArrayList<>();
    public MenuEditorViewModel viewModel;
    /**
     * True only while a drag is in progress; headers then show round instead of their label.
     */
    public boolean editing;

    @Override
    public void onItemDropped(int fromPosition, int toPosition) {
        // Clearing editing before rebinding headers restores their normal titles; the list is then
        // published so the view model sees the new order.
        editing = false;

        notifyHeaderItems();

        // VM
        if (viewModel != null) {
            viewModel.menuItems.setValue(items);
        }

    }


    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Index 0 cannot take a drop; returning false leaves the list untouched and refuses the
        // move.
        if (toPosition == 0) {
            // we dont allow drop at position 0
            return false;
        }
        // Remove-then-insert puts the moved item at index toPosition in the final list. For
        // example, moving from 2 to 4 in [A,B,C,D,E] removes C to get [A,B,D,E], then inserts it
        // at 4, giving [A,B,D,E,C].
        PageLabelItem fromList = items != null ? items.remove(fromPosition) : null;
        if (fromList != null) {
            if (items != null) {
                items.add(toPosition, fromList);
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        return false;
    }

    @Override
    public void onItemSwiped(int position) {
        // no op
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            PageLabelItem item = items.get(position);
            // Range items are headers (type 1); the dialog's span lookup uses this to give them a
            // whole row.
            if (item.isRange()) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_menu_editor_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_menu_editor_content, parent, false);
            return new ContentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (items != null) {
            PageLabelItem item = items.get(position);
            if (holder.getItemViewType() == 1 && item instanceof RangeLabelItem) {
                RangeLabelItem rangeItem = (RangeLabelItem) item;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                // The title is chosen in this order: round while dragging, else label, else
                // fromPage.
                if (editing) {
                    headerViewHolder.titleView.setText(rangeItem.round);
                } else if (rangeItem.label != null) {
                    headerViewHolder.titleView.setText(rangeItem.label);
                } else {
                    headerViewHolder.titleView.setText(rangeItem.fromPage);
                }

                if (rangeItem.range != null) {
                    headerViewHolder.descriptionView.setText(rangeItem.range);
                } else if (rangeItem.toPage == 0) {
                    headerViewHolder.descriptionView.setVisibility(View.GONE);
                    return;
                } else {
                    headerViewHolder.descriptionView.setText(rangeItem.toPage);
                }
                // Holders are recycled, so a description hidden for an earlier item must be made
                // visible again here.
                headerViewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else if (holder.getItemViewType() == 0 && item instanceof TextLabelItem) {
                TextLabelItem textItem = (TextLabelItem) item;
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                contentViewHolder.titleView.setText(textItem.text);
                Drawable icon = textItem.icon;
                if (icon != null) {
                    contentViewHolder.iconView.setImageDrawable(icon);
                    contentViewHolder.iconView.getDrawable().setAlpha(255);
                } else if (textItem.style != 0) {
                    contentViewHolder.iconView.setImageResource(textItem.style);
                } else {
                    // Clearing the image keeps a recycled holder from showing a previous item's
                    // icon.
                    contentViewHolder.iconView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Rebinds every range item in place so header titles follow the current editing flag; content
     * cells are left alone.
     */
    public void notifyHeaderItems() {
        if (items != null) {
            // find all header items and update
            for (int i = 0; i < items.size(); ++i) {
                PageLabelItem item = items.get(i);
                if (item.isRange()) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public AppCompatImageView iconView;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
        }
    }
}
