/*
 * Builds the editor's view from its arguments. A stored stamp at edit_index fills the text box,
 * and each appearance becomes a radio button in the group. Save turns the typed text and the
 * checked appearance into a CustomStampUtils. save() then appends it to the store or writes it
 * over the stamp at editIndex, passes its bitmap to resultListener and closes the dialog.
 */
package app.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.settings.CustomStampAppearance;
import app.settings.CustomStampUtils;
import app.viewer.util.AppLogger;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.tools.R;
import com.soldebex.sdf.Obj;

import d.g.b.a0.CustomStampResultListener;

/**
 * Creates a custom stamp (argument "edit_index" -1) or changes the stored one at that index: the
 * user types its text and picks one of the appearances given as "custom_stamp_appearances". Save
 * stores it and hands its picture to resultListener.
 */
public class CustomStampEditorDialog extends DialogFragment {
    public static final String TAG = "CustomStampEditorDialog";

    public CustomStampResultListener resultListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_stamp_editor, container, false);
        // Without arguments an empty bundle is used, which gives no appearances and an editIndex
        // of -1, so the dialog creates a new stamp.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final CustomStampAppearance[] appearances = CustomStampAppearance.fromBundle(args);
        final int editIndex = args.getInt("edit_index", -1);
        final EditText textEdit = view.findViewById(R.id.custom_stamp_text);
        final RadioGroup appearanceGroup = view.findViewById(R.id.custom_stamp_appearances);

        CustomStampUtils edited = null;
        // An index with no stored stamp gives null, so the text stays empty and no appearance is
        // matched.
        Obj editedObj = editIndex < 0 ? null : CustomStampUtils.getCustomStampObj(inflater.getContext(), editIndex);
        if (editedObj != null) {
            try {
                edited = new CustomStampUtils(editedObj);
                textEdit.setText(edited.text);
            } catch (PDFNetException e) {
                AppLogger.getInstance().logException(e);
            }
        }
        for (CustomStampAppearance appearance : appearances) {
            RadioButton button = new RadioButton(inflater.getContext());
            button.setId(View.generateViewId());
            button.setText(appearance.label);
            appearanceGroup.addView(button);
            // The first button is checked because nothing is checked yet. A later button whose
            // background colour matches the edited stamp then takes the check, so when two buttons
            // match, the last one wins.
            if (appearanceGroup.getCheckedRadioButtonId() == View.NO_ID
                    || (edited != null && edited.bgColorStart == appearance.bgColorStart)) {
                appearanceGroup.check(button.getId());
            }
        }

        view.findViewById(R.id.custom_stamp_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked button's child position is used as its index into appearances. This
                // relies on the group's children being exactly the buttons added above, in
                // appearances order. With nothing checked the position is -1.
                int checked = appearanceGroup.indexOfChild(appearanceGroup.findViewById(appearanceGroup.getCheckedRadioButtonId()));
                CustomStampAppearance appearance = checked >= 0 ? appearances[checked] : null;
                // When no appearance is checked, for example because none were given, the stamp
                // falls back to a white background and black text.
                CustomStampUtils stamp = new CustomStampUtils(textEdit.getText().toString(),
                        appearance != null ? appearance.bgColorStart : Color.WHITE,
                        appearance != null ? appearance.textColor : Color.BLACK);
                save(v.getContext(), stamp, editIndex);
                // dismiss runs even when save only logged an error, so the dialog then closes
                // without calling resultListener.
                dismiss();
            }
        });
        return view;
    }

    private void save(Context context, CustomStampUtils stamp, int editIndex) {
        try {
            if (editIndex < 0) {
                CustomStampUtils.addCustomStamp(context, stamp.toObj());
                if (resultListener != null) {
                    resultListener.onStampCreated(stamp.createBitmap());
                }
            } else {
                CustomStampUtils.replaceCustomStamp(context, editIndex, stamp.toObj());
                if (resultListener != null) {
                    resultListener.onStampReplaced(stamp.createBitmap(), editIndex);
                }
            }
        } catch (PDFNetException e) {
            AppLogger.getInstance().logException(e);
        }
    }
}
