/*
 * Shows a string resource as a toast; show skips a null context instead of failing, and showToast
 * passes an Activity with Toast.LENGTH_SHORT.
 */
package app.viewer.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows the library's short messages as toasts.
 */
public class ToastUtils {

    public static void show(Context context, int stringRes, int duration) {
        if (context != null) {
            Toast.makeText(context, stringRes, duration).show();
        }
    }

    public static void showToast(Activity activity, int stringRes) {
        show(activity, stringRes, Toast.LENGTH_SHORT);
    }
}
