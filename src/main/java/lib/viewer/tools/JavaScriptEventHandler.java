package lib.viewer.tools;

import android.content.Context;

import core.pdfview.tools.JsEventCallback;

/** The view's receiver of JavaScript events, bound to the view's context. */
public class JavaScriptEventHandler implements JsEventCallback {
    /**
     * The context passed at construction; it is never reassigned.
     */
    public final Context context;

    public JavaScriptEventHandler(Context context) {
        this.context = context;
    }
}
