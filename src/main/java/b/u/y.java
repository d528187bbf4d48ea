package b.u;

import app.settings.CustomStampUtils;
import app.viewer.util.AppLogger;

/**
 * Usage events of the library, recorded through AppLogger.
 */
public class y {

    /**
     * A custom stamp was picked: code tells from where, stampOption what it is, label the name of
     * its appearance (null if none matches).
     */
    public static void c(int code, CustomStampUtils stampOption, String label) {
        // stampOption must not be null. A null label is written as "null".
        AppLogger.getInstance().logEvent("custom_stamp_picked",
                "code=" + code + ", text=" + stampOption.text + ", appearance=" + label);
    }

    /**
     * A crop-mode dialog event: 1 auto crop picked, 3 remove crop picked, 4 closed without a pick.
     */
    public static void D(int code) {
        // The code is logged as given; it is not checked against the known values.
        AppLogger.getInstance().logEvent("crop_mode", "code=" + code);
    }
}
