package app.viewer.util;

import android.util.Log;

/**
 * Writes the exceptions the library catches, and its usage events, to the Android log.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";
    /**
     * The instance is made when the class loads, so getInstance never returns null.
     */
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void logException(Exception e) {
        logExceptionWithTag(e, TAG);
    }

    public void logExceptionWithTag(Exception e, String tag) {
        // String.valueOf turns a missing message into "null" instead of passing null to Log.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    /**
     * Records a usage event with its details.
     */
    public void logEvent(String event, String details) {
        Log.i(TAG, event + ": " + details);
    }
}
