/*
 * Carries a revision number and eighteen boolean switches across an Android Parcel. The Creator
 * rebuilds an instance through the Parcel constructor, which reads an int and then eighteen bytes
 * in the same order that writeToParcel writes them. The two methods must stay in lockstep, or each
 * later flag would pick up its neighbour's value.
 */
package app.settings;

import android.os.Parcel;
import android.os.Parcelable;

public final class SettingsState implements Parcelable {
    public static final Creator<SettingsState> CREATOR = new Creator<SettingsState>() {
        @Override
        public SettingsState createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, so the reading logic lives in one place.
            return new SettingsState(parcel);
        }

        @Override
        public SettingsState[] newArray(int size) {
            // Returns an array of the given length filled with nulls, as Parcelable array
            // unmarshalling expects.
            return new SettingsState[size];
        }
    };
    /**
     * Final, so it is set only in the constructor and never changes afterwards.
     */
    public final int revision;
    public boolean flag1 = true;
    public boolean flag2 = true;
    public boolean flag3 = true;
    public boolean flag4 = true;
    public boolean flag5 = true;
    public boolean flag6 = true;
    public boolean flag7 = true;
    public boolean flag8 = true;
    public boolean flag9 = true;
    public boolean flag10 = true;
    public boolean flag11 = true;
    public boolean flag12 = true;
    public boolean flag13 = true;
    public boolean flag14 = true;
    public boolean flag15 = true;
    public boolean flag16 = true;
    public boolean flag17 = true;
    public boolean flag18 = true;

    public SettingsState(Parcel parcel) {
        // Read first because writeToParcel writes it first.
        revision = parcel.readInt();
        // Any nonzero byte reads as true. writeToParcel writes only 1 or 0, so a flag written as
        // true comes back true.
        flag1 = parcel.readByte() != 0;
        flag2 = parcel.readByte() != 0;
        flag3 = parcel.readByte() != 0;
        flag4 = parcel.readByte() != 0;
        flag5 = parcel.readByte() != 0;
        flag6 = parcel.readByte() != 0;
        flag7 = parcel.readByte() != 0;
        flag8 = parcel.readByte() != 0;
        flag9 = parcel.readByte() != 0;
        flag10 = parcel.readByte() != 0;
        flag11 = parcel.readByte() != 0;
        flag12 = parcel.readByte() != 0;
        flag13 = parcel.readByte() != 0;
        flag14 = parcel.readByte() != 0;
        flag15 = parcel.readByte() != 0;
        flag16 = parcel.readByte() != 0;
        flag17 = parcel.readByte() != 0;
        flag18 = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The call order here defines the parcel layout: the revision, then flag1 through flag18.
        // The constructor reads back exactly this sequence.
        parcel.writeInt(revision);
        parcel.writeByte((byte) (flag1 ? 1 : 0));
        parcel.writeByte((byte) (flag2 ? 1 : 0));
        parcel.writeByte((byte) (flag3 ? 1 : 0));
        parcel.writeByte((byte) (flag4 ? 1 : 0));
        parcel.writeByte((byte) (flag5 ? 1 : 0));
        parcel.writeByte((byte) (flag6 ? 1 : 0));
        parcel.writeByte((byte) (flag7 ? 1 : 0));
        parcel.writeByte((byte) (flag8 ? 1 : 0));
        parcel.writeByte((byte) (flag9 ? 1 : 0));
        parcel.writeByte((byte) (flag10 ? 1 : 0));
        parcel.writeByte((byte) (flag11 ? 1 : 0));
        parcel.writeByte((byte) (flag12 ? 1 : 0));
        parcel.writeByte((byte) (flag13 ? 1 : 0));
        parcel.writeByte((byte) (flag14 ? 1 : 0));
        parcel.writeByte((byte) (flag15 ? 1 : 0));
        parcel.writeByte((byte) (flag16 ? 1 : 0));
        parcel.writeByte((byte) (flag17 ? 1 : 0));
        // A new flag must be added here and in the constructor at the same position.
        parcel.writeByte((byte) (flag18 ? 1 : 0));
    }
}
