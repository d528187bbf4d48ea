// Stand-in for the document engine's internal log. Messages go to the Android log; the engine's
// level and source position are not kept.
package com.soldebex.pdf;

import android.util.Log;

public class PDFNetInternalTools {

    public static void LogMessage(int level, String message, String file, int line) {
        Log.d("PDFNet", message);
    }
}
