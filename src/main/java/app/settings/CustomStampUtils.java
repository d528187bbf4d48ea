/*
 * Holds one stamp's text and two colours, and converts them to and from a stamp Obj and a 240 by
 * 80 bitmap. The static store keeps all stamps in one preferences file as a count plus Text,
 * BgColorStart and TextColor entries, each suffixed with the stamp's index. Every change loads the
 * whole list, edits it and writes it all back through save.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A custom stamp's options (text and colours), as read from its stamp object; and, as static
 * members, the store of the user's custom stamps, kept in shared preferences in list order.
 */
public class CustomStampUtils {
    // Entries of a stamp object; each stored stamp keeps them under its index.
    private static final String TEXT = "Text";
    private static final String BG_COLOR_START = "BgColorStart";
    private static final String TEXT_COLOR = "TextColor";
    private static final String PREFS_NAME = "custom_stamps";
    private static final String COUNT = "count";
    private static final int BITMAP_WIDTH = 240;
    private static final int BITMAP_HEIGHT = 80;

    public final String text;
    public final int bgColorStart;
    public final int textColor;

    public CustomStampUtils(String text, int bgColorStart, int textColor) {
        this.text = text;
        this.bgColorStart = bgColorStart;
        this.textColor = textColor;
    }

    public CustomStampUtils(Obj stampObj) throws PDFNetException {
        this(stampObj.getText(TEXT), (int) stampObj.getNumber(BG_COLOR_START), (int) stampObj.getNumber(TEXT_COLOR));
    }

    public Obj toObj() {
        Obj stampObj = new Obj();
        stampObj.setText(TEXT, text);
        stampObj.setNumber(BG_COLOR_START, bgColorStart);
        stampObj.setNumber(TEXT_COLOR, textColor);
        return stampObj;
    }

    /** Draws the stamp: its text centred on its background. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColorStart);
        canvas.drawRoundRect(new RectF(0, 0, BITMAP_WIDTH, BITMAP_HEIGHT), 12, 12, paint);
        paint.setColor(textColor);
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, BITMAP_WIDTH / 2f, (BITMAP_HEIGHT - paint.ascent() - paint.descent()) / 2f, paint);
        return bitmap;
    }

    public static int getCustomStampsCount(Context context) {
        return prefs(context).getInt(COUNT, 0);
    }

    /** The stored stamp at index, or null if there is none. */
    public static Obj getCustomStampObj(Context context, int index) {
        List<CustomStampUtils> stamps = load(context);
        // Builds a fresh Obj from the loaded entry. Any index outside 0 to count-1 gives null.
        return index >= 0 && index < stamps.size() ? stamps.get(index).toObj() : null;
    }

    public static void addCustomStamp(Context context, Obj stampObj) throws PDFNetException {
        List<CustomStampUtils> stamps = load(context);
        stamps.add(new CustomStampUtils(stampObj));
        save(context, stamps);
    }

    public static void replaceCustomStamp(Context context, int index, Obj stampObj) throws PDFNetException {
        List<CustomStampUtils> stamps = load(context);
        // set throws for an index outside the loaded list, before anything is written.
        stamps.set(index, new CustomStampUtils(stampObj));
        save(context, stamps);
    }

    /** Stores a copy of the stamp at index right after it. */
    public static void duplicateCustomStamp(Context context, int index) {
        List<CustomStampUtils> stamps = load(context);
        // The same instance is inserted twice. This works because its fields are final and save
        // writes each position as its own entries. For example, [A, B] with index 0 becomes [A, A,
        // B].
        stamps.add(index + 1, stamps.get(index));
        save(context, stamps);
    }

    public static void removeCustomStamps(Context context, List<Integer> indexes) {
        List<CustomStampUtils> stamps = load(context);
        List<Integer> descending = new ArrayList<>(indexes);
        // Removing from the highest index down keeps each lower index pointing at its stamp. For
        // example, removing 1 and 3 from [A, B, C, D] leaves [A, C]. In ascending order, index 3
        // would be out of range once the list had shrunk to three.
        Collections.sort(descending, Collections.<Integer>reverseOrder());
        for (int index : descending) {
            // index is an int here, so this removes by position, not by value. A repeated index
            // removes whichever entry slid into that position.
            stamps.remove(index);
        }
        save(context, stamps);
    }

    public static void moveCustomStamp(Context context, int fromIndex, int toIndex) {
        List<CustomStampUtils> stamps = load(context);
        // toIndex counts positions after the removal. For example, moving 0 to 2 in [A, B, C, D]
        // gives [B, C, D] and then [B, C, A, D].
        stamps.add(toIndex, stamps.remove(fromIndex));
        save(context, stamps);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static List<CustomStampUtils> load(Context context) {
        SharedPreferences prefs = prefs(context);
        int count = prefs.getInt(COUNT, 0);
        List<CustomStampUtils> stamps = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Missing entries read as empty text and colour 0.
            stamps.add(new CustomStampUtils(prefs.getString(TEXT + i, ""),
                    prefs.getInt(BG_COLOR_START + i, 0), prefs.getInt(TEXT_COLOR + i, 0)));
        }
        return stamps;
    }

    private static void save(Context context, List<CustomStampUtils> stamps) {
        // clear wipes every key before the new count and entries are put, so the entries of stamps
        // beyond the new size do not linger.
        SharedPreferences.Editor editor = prefs(context).edit().clear().putInt(COUNT, stamps.size());
        for (int i = 0; i < stamps.size(); i++) {
            CustomStampUtils stamp = stamps.get(i);
            editor.putString(TEXT + i, stamp.text)
                    .putInt(BG_COLOR_START + i, stamp.bgColorStart)
                    .putInt(TEXT_COLOR + i, stamp.textColor);
        }
        editor.apply();
    }
}
