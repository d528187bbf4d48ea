package com.soldebex.pdf;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

/** The host's part in the view tests: a PDFViewCtrl in a FragmentActivity at 300x400, and its picture. */
public final class ViewHarness {

    private ViewHarness() {
    }

    public static PDFViewCtrl newView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PDFViewCtrl view = new PDFViewCtrl(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 400));
        layout(view);
        return view;
    }

    /** Measures and lays the view out at 300x400, without running what that posts. */
    public static void measure(View view) {
        // EXACTLY pins the size to 300x400 whatever the layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
    }

    /** Lays the view out and runs the renders that posts. */
    public static void layout(View view) {
        measure(view);
        // Idling runs the renders that the layout posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view's picture, drawn as its parent would: its scroll moves what it draws. */
    public static Bitmap draw(View view) {
        // Idling first lets any posted render land before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // View.draw does not apply the view's own scroll, so the canvas is shifted here the way a
        // parent would shift it.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return picture;
    }
}
