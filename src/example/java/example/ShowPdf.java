package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The library's start, as a host app uses it: a FragmentActivity shows a PDFViewCtrl, the PDF
 * named by -Dpdf is opened in it, the view moves to the next page, and a picture of the view is
 * written to -Dpng (target/example.png). Android here is Robolectric; run it with
 * {@code mvn -B -ntp -Pexample test -Dpdf=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowPdf {

    @Test
    public void show() throws Exception {
        // Without -Dpng the picture goes to target/example.png, relative to the working directory.
        String png = System.getProperty("png", "target/example.png");
        // setup() runs the activity through create, start and resume, so it can take a content
        // view.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PDFViewCtrl view = new PDFViewCtrl(activity, null);
        activity.setContentView(view);
        view.setDoc(new PDFDoc(System.getProperty("pdf")));
        // Runs the work setDoc queued on the main looper, so the document is shown before the view
        // navigates.
        shadowOf(Looper.getMainLooper()).idle();
        view.navigatePage(1, 0);
        // Runs the page change, so the page count, current page and picture below show the new
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page count: " + view.getPageCount() + ", current page: " + view.getCurrentPage()
                + ", zoom: " + view.getZoom());

        // ARGB_8888 takes 4 bytes a pixel: a 1080 by 1920 view needs about 8.3 MB.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // View.draw paints at the scroll offset; moving back by it puts the visible part at the
        // bitmap's corner.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the view: " + png);
    }
}
