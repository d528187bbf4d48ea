/*
 * Holds one menu entry's weight, time, position and title and flattens it into an Android Parcel
 * and back, with CREATOR rebuilding instances through the Parcel constructor.
 */
package menu.editor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuEntry implements Parcelable {

    public Float weight;
    public long time;
    public int position;
    public String title;

    public MenuEntry(long time, int position) {
        this.time = time;
        this.position = position;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other shifts every later field. A null weight comes back as 0, not null.
     */
    public MenuEntry(Parcel in) {
        weight = in.readFloat();
        time = in.readLong();
        position = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // weight is null after the (time, position) constructor; it is written as 0 then.
        dest.writeFloat(weight != null ? weight : 0f);
        dest.writeLong(time);
        dest.writeInt(position);
        dest.writeString(title);
    }

    public static final Creator<MenuEntry> CREATOR = new Creator<MenuEntry>() {
        @Override
        public MenuEntry createFromParcel(Parcel in) {
            return new MenuEntry(in);
        }

        @Override
        public MenuEntry[] newArray(int size) {
            return new MenuEntry[size];
        }
    };
}
