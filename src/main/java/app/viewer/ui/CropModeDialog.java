/*
 * Shows a dialog listing three crop modes (auto, manual and remove) and passes the tapped position
 * to the listener, which the code casts to PdfViewerFragment. A tap sets itemSelected before
 * dismissing, so onDismiss knows a mode was picked. Every dismissal calls onCropDialogDismissed,
 * and only a dismissal without a pick also calls b.u.y.D(4). The inner adapter draws each row from
 * a map that holds its label under a fixed key.
 */
package app.viewer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.widget.InertSwitch;
import app.viewer.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CropModeDialog extends DialogFragment {
    /**
     * Stays null unless the host sets it; while it is null, picks and dismissals reach no
     * callback.
     */
    public CropModeListener listener = null;
    /**
     * Set only by a row tap; onDismiss reads it to tell a pick from a plain close.
     */
    public boolean itemSelected = false;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = requireActivity();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        View dialogBodyView =
                activity.getLayoutInflater().inflate(R.layout.fragment_user_crop_selection_dialog, null);
        builder.setView(dialogBodyView);

        ListView itemListView = (ListView) dialogBodyView.findViewById(R.id.fragment_user_crop_slection_dialog_listview);
        // Keeps focus off the row children, so a tap is handled as an item click on the list.
        itemListView.setItemsCanFocus(false);

        FragmentActivity adapterContext = activity;
        // The order of the three adds fixes the positions reported in onItemClick, so reordering
        // them changes which mode each tap reports.
        List<HashMap<String, Object>> data = new ArrayList<>();
        HashMap<String, Object> autoCropItem = new HashMap<>();
        autoCropItem.put("item_crop_mode_picker_list_text",
                activity.getString(R.string.user_crop_selection_auto_crop));
        data.add(autoCropItem);
        HashMap<String, Object> manualCropItem = new HashMap<>();
        manualCropItem.put("item_crop_mode_picker_list_text",
                activity.getString(R.string.user_crop_selection_manual_crop));
        data.add(manualCropItem);
        HashMap<String, Object> removeCropItem = new HashMap<>();
        removeCropItem.put("item_crop_mode_picker_list_text",
                activity.getString(R.string.user_crop_selection_remove_crop));
        data.add(removeCropItem);

        CropModeAdapter adapter = new CropModeAdapter(adapterContext, data);
        itemListView.setAdapter(adapter);

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The flag must be set before dismiss(), otherwise the dismissal path could see no
                // pick and call b.u.y.D(4) as well.
                itemSelected = true;
                dismiss();
                if (listener != null) {
                    ((PdfViewerFragment) listener).onCropModeSelected(i);
                }
                // Only positions 0 and 2 call b.u.y.D, with 1 and 3 respectively; a manual crop
                // pick, position 1, calls nothing here.
                if (i == 0) {
                    AppLogger.getInstance();
                    b.u.y.D(1);
                } else if (i == 2) {
                    AppLogger.getInstance();
                    b.u.y.D(3);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every close, whether or not a mode was picked, and before the superclass
        // dismissal.
        if (listener != null) {
            ((PdfViewerFragment) listener).onCropDialogDismissed();
        }
        super.onDismiss(dialogInterface);

        if (!itemSelected) {
            AppLogger.getInstance();
            b.u.y.D(4);
        }
    }

    public interface CropModeListener {
        /** A mode was picked: 0 auto crop, 1 manual crop, 2 remove crop. */
        void onCropModeSelected(int mode);

        /** The dialog closed, with or without a pick. */
        void onCropDialogDismissed();

    }

    public class CropModeAdapter extends ArrayAdapter<HashMap<String, Object>> {

        public List<HashMap<String, Object>> items;

        public CropModeAdapter(
                Context context,
                List<HashMap<String, Object>> items) {
            // Resource id 0 is passed because getView below inflates its own row layout and never
            // uses the superclass's one.
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated once and its children are cached in a ViewHolder stored
            // as the tag; recycled rows reuse that holder.
            if (convertView == null) {

                final LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.listview_item_view_mode_picker_list, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_view_mode_picker_list_icon);
                holder.text = (TextView) convertView.findViewById(R.id.item_view_mode_picker_list_text);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.item_view_mode_picker_list_radiobutton);
                holder.inertSwitch = (InertSwitch) convertView.findViewById(R.id.item_view_mode_picker_list_switch);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label is read under the same key the dialog used when building the list; a
            // different key would leave the text empty.
            HashMap<String, Object> item = items.get(position);

            // Icon, radio button and switch are hidden on every bind, so each row shows only its
            // label, whether recycled or new.
            holder.icon.setVisibility(View.GONE);
            holder.text.setText((String) item.get("item_crop_mode_picker_list_text"));
            holder.radioButton.setVisibility(View.GONE);

            holder.inertSwitch.setVisibility(View.GONE);

            return convertView;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView text;
            public RadioButton radioButton;
            public InertSwitch inertSwitch;
        }
    }
}
