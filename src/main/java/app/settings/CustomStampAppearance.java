package app.settings;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One look a custom stamp can have: its name, background colour and text colour.
 */
public class CustomStampAppearance implements Parcelable {
    /** The argument key under which the stamp picker and editor get their appearances. */
    public static final String KEY_APPEARANCES = "custom_stamp_appearances";

    public static final Creator<CustomStampAppearance> CREATOR = new Creator<CustomStampAppearance>() {
        @Override
        public CustomStampAppearance createFromParcel(Parcel parcel) {
            // Must read in writeToParcel's order: label, background colour, text colour.
            return new CustomStampAppearance(parcel.readString(), parcel.readInt(), parcel.readInt());
        }

        @Override
        public CustomStampAppearance[] newArray(int size) {
            return new CustomStampAppearance[size];
        }
    };

    public final String label;
    public final int bgColorStart;
    public final int textColor;

    public CustomStampAppearance(String label, int bgColorStart, int textColor) {
        this.label = label;
        this.bgColorStart = bgColorStart;
        this.textColor = textColor;
    }

    /**
     * The appearances put in the bundle under KEY_APPEARANCES; none if there are none.
     */
    public static CustomStampAppearance[] fromBundle(Bundle bundle) {
        // A missing key gives an empty array, never null.
        Parcelable[] parcelables = bundle.getParcelableArray(KEY_APPEARANCES);
        if (parcelables == null) {
            return new CustomStampAppearance[0];
        }
        CustomStampAppearance[] appearances = new CustomStampAppearance[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            // An element of another Parcelable type throws ClassCastException here.
            appearances[i] = (CustomStampAppearance) parcelables[i];
        }
        return appearances;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match createFromParcel.
        parcel.writeString(label);
        parcel.writeInt(bgColorStart);
        parcel.writeInt(textColor);
    }
}
