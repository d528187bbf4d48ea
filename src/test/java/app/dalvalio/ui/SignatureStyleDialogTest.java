/*
 * Covers the style picker and the edit action of SignatureStyleDialogFragment under Robolectric.
 * openDialog shows the dialog with a listener that records closed pickers and an edit callback
 * that records delivered outlines. It then waits until the ink view has a renderer, because both
 * tests reach into that renderer. The first test drives the picker's colour buttons and thickness
 * slider and checks the ink, the saved preferences and the listener. The second test draws one
 * stroke and hands it on through the toolbar's edit item.
 */
package app.dalvalio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.ink.stroke.InkView;
import app.ink.stroke.InkViewTest;
import app.ink.stroke.StrokeRenderer;
import app.pdf.core.prefs.StylePreferences;
import app.viewer.ui.DalvaLioHost;

import com.soldebex.pdf.tools.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignatureStyleDialogTest {

    private SignatureStyleDialogFragment dialog;
    /**
     * Holds the outline lists passed to the edit callback, one list per hand-over.
     */
    private final List<List<double[]>> delivered = new ArrayList<>();
    /**
     * Holds the picker dialogs reported to the listener as they close.
     */
    private final List<DalvaLioHost> closed = new ArrayList<>();

    @Before
    public void openDialog() {
        ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        dialog = new SignatureStyleDialogFragment();
        dialog.listener = closed::add;
        dialog.editCallback = new InkView.InkListener() {
            @Override
            public void onOutlinesReady(List<double[]> outlines) {
                delivered.add(outlines);
            }

            @Override
            public void onStrokeStarted() {
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "signature");
        // Polls the main looper until the renderer exists, since it is not there right after
        // show().
        InkViewTest.idle(() -> dialog.strokePaint != null && dialog.strokePaint.renderer != null);
    }

    private void touch(int action, float x, float y) {
        // Builds a single-pointer event at the given spot and recycles it once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        dialog.strokePaint.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pickedColourAndFinalThicknessReachTheInkAndAreSavedWhenThePickerCloses() {
        ImageButton styleButton = dialog.getView().findViewById(R.id.signature_style_button);
        assertTrue(styleButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        DalvaLioHost picker = (DalvaLioHost) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ViewGroup colors = picker.findViewById(R.id.style_picker_colors);
        SeekBar slider = picker.findViewById(R.id.style_picker_thickness);
        assertEquals(DalvaLioHost.COLORS.length, colors.getChildCount());
        // The picker opens at the current thickness of 1, with one button per available colour.
        assertEquals(1, slider.getProgress());

        // The second colour is red, and picking it tints the style button and the ink paint at the
        // same time.
        assertTrue(colors.getChildAt(1).performClick());
        assertEquals(Color.RED, styleButton.getBackgroundTintList().getDefaultColor());
        assertEquals(Color.RED, dialog.strokePaint.renderer.paint.getColor());

        // While the slider is dragged nothing changes; on release the width is set and a toast shown.
        float left = slider.getPaddingLeft();
        // This is the width of one progress unit along the track, padding excluded, so left + n *
        // step lands on progress n.
        float step = (slider.getWidth() - left - slider.getPaddingRight()) / slider.getMax();
        slide(slider, MotionEvent.ACTION_DOWN, left + 3 * step);
        slide(slider, MotionEvent.ACTION_MOVE, left + 6 * step);
        assertEquals(6, slider.getProgress());
        // Moving the slider changes only the slider itself; the stroke width stays 1 until
        // release.
        assertEquals(1, dialog.strokePaint.renderer.strokeWidth, 0);
        assertNull(ShadowToast.getLatestToast());
        // Release applies the width, stores it as the dialog's thickness and shows the toast.
        slide(slider, MotionEvent.ACTION_UP, left + 6 * step);
        assertEquals(6, dialog.strokePaint.renderer.strokeWidth, 0);
        assertEquals(6, dialog.thickness, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.signature_thickness_toast),
                ShadowToast.getTextOfLatestToast());

        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences(StylePreferences.PREFS_NAME, Context.MODE_PRIVATE);
        // Closing the picker saves the colour and thickness of style slot 0 under these keys.
        assertEquals(Color.RED, saved.getInt("signature_style_0_color", 0));
        assertEquals(6, saved.getFloat("signature_style_0_thickness", 0), 0);
        // The dialog's first style is the very object that the picker edited.
        assertSame(picker.getDalvaLio(), dialog.styles.get(0));
        assertEquals(1, closed.size());
        assertSame(picker, closed.get(0));
    }

    private static void slide(SeekBar slider, int action, float x) {
        // The touch is placed at half the slider's height so that it lands on the track.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, slider.getHeight() / 2f, 0);
        slider.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void editItemHandsTheStrokesOnAndClearsTheInk() {
        touch(MotionEvent.ACTION_DOWN, 20, 40);
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        touch(MotionEvent.ACTION_MOVE, 100, 80);
        touch(MotionEvent.ACTION_UP, 100, 80);
        StrokeRenderer drawing = dialog.strokePaint.renderer;
        Menu menu = ((Toolbar) dialog.getView().findViewById(R.id.toolbar)).getMenu();

        // Without an edit callback the item is not handled and the strokes stay.
        InkView.InkListener callback = dialog.editCallback;
        dialog.editCallback = null;
        assertFalse(menu.performIdentifierAction(R.id.controls_action_edit, 0));
        dialog.editCallback = callback;

        // With the callback restored, the item is handled, and the outlines arrive only after more
        // looper work, so the test polls for them.
        assertTrue(menu.performIdentifierAction(R.id.controls_action_edit, 0));
        InkViewTest.idle(() -> !delivered.isEmpty());
        // One drawn stroke gives exactly one outline.
        assertEquals(1, delivered.get(0).size());
        // The strokes are handed over by swapping in a fresh renderer with no segments.
        assertNotSame(drawing, dialog.strokePaint.renderer);
        assertTrue(dialog.strokePaint.renderer.segments.isEmpty());
    }
}
