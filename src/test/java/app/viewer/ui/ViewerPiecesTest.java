/*
 * Exercises small viewer listeners and adapters one at a time under Robolectric: the colour-picker
 * click listener, the thumbnail slider's animation listener, the page-colour spinner adapter, and
 * the progress dialog's cancel and error handlers. Each test builds only the views the piece
 * touches, fires it directly, and then checks the view state, host result, toast or log it leaves
 * behind.
 */
package app.viewer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soldebex.pdf.controls.AdvancedColorView;
import com.soldebex.pdf.controls.ColorPickerView;
import com.soldebex.pdf.controls.ThumbnailSlider;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class ViewerPiecesTest {

    private final FragmentActivity activity =
            Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Builds a picker whose second child is the options view, so showing child 1 means showing the
     * options, and fills the recent colour list with the given strings in order.
     */
    private ColorPickerView picker(String... recent) {
        ColorPickerView picker = new ColorPickerView(activity, null);
        picker.addView(new View(activity));
        picker.n.optionsView = new ColorOptionsView(activity, null);
        picker.addView(picker.n.optionsView);
        picker.n.recentColorsAdapter.colors = new ArrayList<>(Arrays.asList(recent));
        return picker;
    }

    /**
     * A throwaway button carries the listener so performClick runs it as a real click would.
     */
    private void click(ColorPickerView picker) {
        Button button = new Button(activity);
        button.setOnClickListener(new ColorPickerClickListener(picker));
        button.performClick();
    }

    @Test
    public void clickShowsPageOneWithTheNewestRecentColour() {
        // The first string is taken as the newest recent colour, so red, not green, must reach
        // both the options view and its advanced view.
        ColorPickerView picker = picker("#FF0000", "#00FF00");
        ColorOptionsView options = picker.n.optionsView;
        options.advancedColorView = new AdvancedColorView(activity, null);
        options.addView(options.advancedColorView);

        click(picker);
        assertEquals(1, picker.getDisplayedChild());
        assertEquals(Color.RED, options.selectedColor);
        assertEquals(Color.RED, options.advancedColorView.selectedColor);
    }

    @Test
    public void clickWithoutAdvancedViewOrWithABadColour() {
        ColorPickerView picker = picker("#0000FF");
        click(picker);
        // With no advanced view set, the colour still has to reach the options view.
        assertEquals(Color.BLUE, picker.n.optionsView.selectedColor);

        // A colour string parseColor rejects is caught: the page still changes, the colour stays.
        ColorPickerView bad = picker("no colour");
        click(bad);
        assertEquals(1, bad.getDisplayedChild());
        assertEquals(0, bad.n.optionsView.selectedColor);

        // With no recent colour yet, empty or unknown, the page changes and nothing is applied.
        ColorPickerView none = picker();
        // The empty list and then a null list are clicked on the same picker; neither may throw,
        // and selectedColor keeps its int default 0.
        click(none);
        none.n.recentColorsAdapter.colors = null;
        click(none);
        assertEquals(1, none.getDisplayedChild());
        assertEquals(0, none.n.optionsView.selectedColor);
    }

    @Test
    public void sliderIsHiddenWhenItsExitAnimationEnds() {
        ThumbnailSlider slider = new ThumbnailSlider(activity, null);
        activity.setContentView(slider);
        Animation exit = new AlphaAnimation(1f, 0f);
        exit.setDuration(100);
        exit.setAnimationListener(new ThumbnailSliderAnimationListener(slider));
        slider.startAnimation(exit);
        // Right after start the slider is still visible; idling 200 ms runs past the 100 ms
        // animation, so the listener's end callback must hide it.
        assertEquals(View.VISIBLE, slider.getVisibility());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, slider.getVisibility());
    }

    @Test
    public void pageColourSpinnerStartsWithItsItems() {
        AddPageDialog dialog = new AddPageDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "add").commitNow();
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new SpinnerImageAdapter(
                dialog, activity, R.layout.simple_image_spinner_item, R.array.add_page_colors));
        activity.setContentView(spinner);
        // Idling lets the spinner lay out so getSelectedView is not null; with nothing chosen it
        // shows item 0.
        ShadowLooper.idleMainLooper();

        assertEquals(3, spinner.getCount());
        assertEquals("White", ((TextView) spinner.getSelectedView().findViewById(android.R.id.text1)).getText());
    }

    @Test
    public void progressHandlersDismissTheDialogAndReportTheOutcome() {
        PdfViewHost host = new PdfViewHost();
        ProgressDialog dialog = new ProgressDialog(activity);
        // Cancelling runs this listener, which must dismiss the dialog and set host.result to 4.
        dialog.setOnCancelListener(new ProgressCancelListener(host));
        dialog.show();
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(4, host.result);

        dialog.show();
        // Observable.error calls the error handler during subscribe on this thread, so the checks
        // right after need no idling.
        Observable.error(new Exception("task")).subscribe(o -> { }, new ProgressDismissHandler(host, dialog));
        assertFalse(dialog.isShowing());
        assertEquals(1, host.result);

        dialog.show();
        // The save-copy handler must also show a toast and log one error under the tag
        // handleSaveAsCopy.
        Observable.error(new Exception("copy")).subscribe(o -> { }, new SaveCopyErrorHandler(host, dialog, activity));
        assertFalse(dialog.isShowing());
        assertEquals("Saving a copy failed.", ShadowToast.getTextOfLatestToast());
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("handleSaveAsCopy").get(0);
        assertEquals(Log.ERROR, logged.type);
    }
}
