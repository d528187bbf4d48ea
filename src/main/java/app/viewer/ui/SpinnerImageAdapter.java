/*
 * Feeds a spinner whose entry count comes from a string-array resource, while each row shows a
 * swatch filled from AddPageDialog.PAGE_COLORS and a name from PAGE_COLOR_NAME_IDS at the same
 * position. The array's own texts are never displayed. The closed and drop-down views use
 * different layouts but fill them the same way, so the resource must not have more entries than
 * either array.
 */
package app.viewer.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldebex.pdf.tools.R;

public class SpinnerImageAdapter extends ArrayAdapter<CharSequence> {

    public final AddPageDialog colorSource;

    public SpinnerImageAdapter(AddPageDialog colorSource, Context context, int textViewResourceId, int stringId) {
        super(context, textViewResourceId, context.getResources().getTextArray(stringId));
        this.colorSource = colorSource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                inflater = LayoutInflater.from(this.getContext());
            }
            convertView = inflater.inflate(R.layout.simple_image_spinner_dropdown_item, parent, false);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.spinner_image);

        ((GradientDrawable) image.getBackground()).setColor(0xFF000000);
        ((GradientDrawable) image.getDrawable()).setColor(AddPageDialog.PAGE_COLORS[position]);

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        // The name is resolved through the dialog rather than through this adapter's context.
        tv.setText(colorSource.getString(AddPageDialog.PAGE_COLOR_NAME_IDS[position]));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner inflates simple_image_spinner_item instead of the drop-down layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.simple_image_spinner_item, parent, false);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.spinner_image);

        ((GradientDrawable) image.getBackground()).setColor(0xFF000000);
        ((GradientDrawable) image.getDrawable()).setColor(AddPageDialog.PAGE_COLORS[position]);

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(colorSource.getString(AddPageDialog.PAGE_COLOR_NAME_IDS[position]));
        return convertView;
    }
}
