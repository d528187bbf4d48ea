package d.g.b.a0;

import android.graphics.Bitmap;

/**
 * Told by the custom stamp editor when it has saved a stamp.
 */
public interface CustomStampResultListener {

    /** A new stamp was stored at the end of the list; stampImage is its picture. */
    void onStampCreated(Bitmap stampImage);

    /** The stored stamp at index was changed; stampImage is its new picture. */
    void onStampReplaced(Bitmap stampImage, int index);
}
