package app.pdf.viewer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.text.NumberFormat;

/**
 * Small view and thread helpers shared by the library.
 */
public class ViewUtils {

    /**
     * Closes the stream, ignoring a null one and any error while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // An error while closing is swallowed; the caller never sees it.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Stroke work runs off the main thread; fails when called on it.
     */
    public static void checkThread() {
        // A thread with no looper has null here, so it passes the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }

    /**
     * Completion of the stroke stream is handled on the main thread; fails elsewhere.
     */
    public static void checkThreadOnComplete() {
        // A thread with no looper has null here, so it fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must run on the main thread");
        }
    }

    public static boolean isTablet(Context context) {
        // A null context counts as no tablet. Large and xlarge screens both count, since the size
        // values ascend.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Writes a whole number in the digits of the current locale; other text is returned as is.
     */
    public static String formatNumberString(String number) {
        try {
            // "1234567" gives "1,234,567" in an English locale. Text that is not a long, such as
            // "12a" or a value past the long range, is returned unchanged.
            return NumberFormat.getIntegerInstance().format(Long.parseLong(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
