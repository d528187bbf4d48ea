package app.ink.stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class InkViewTest {

    private InkView view;
    private final List<List<double[]>> delivered = new ArrayList<>();
    private int started;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        view = new InkView(activity, null);
        view.setStrokeWidth(4);
        view.listeners.add(new InkView.InkListener() {
            @Override
            public void onOutlinesReady(List<double[]> outlines) {
                delivered.add(outlines);
            }

            @Override
            public void onStrokeStarted() {
                started++;
            }
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 200));
        // The renderer is created asynchronously.
        idle(() -> view.renderer != null);
    }

    /** Runs main-thread work until the condition holds, giving the Rx worker threads time. */
    public static void idle(BooleanSupplier done) {
        // This waits for at most 10 s. The 5 ms sleeps let worker threads post results to the main
        // looper.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of ending it early.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** One touch event; each further {x, y, pressure} moves the one before into its history. */
    private void touch(int action, float[]... samples) {
        // The first sample becomes the event's oldest point, and the last one added is its current
        // position.
        MotionEvent event = MotionEvent.obtain(0, 0, action,
                samples[0][0], samples[0][1], samples[0][2], 1, 0, 1, 1, 0, 0);
        for (int i = 1; i < samples.length; i++) {
            event.addBatch(i, samples[i][0], samples[i][1], samples[i][2], 1, 0);
        }
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] at(float x, float y, float pressure) {
        return new float[]{x, y, pressure};
    }

    private ShadowCanvas drawn() {
        return shadowOf(view.renderer.canvas);
    }

    private List<double[]> complete() {
        // Completing the input stream makes the renderer deliver outlines for every stroke so far.
        view.renderer.inputs.onComplete();
        idle(() -> !delivered.isEmpty());
        return delivered.get(0);
    }

    @Test
    public void strokesAreDrawnRedrawnInANewColourAndDeliveredAsOutlines() {
        view.setColor(Color.BLUE);
        touch(MotionEvent.ACTION_DOWN, at(20, 40, 1));
        touch(MotionEvent.ACTION_MOVE, at(60, 40, 1));
        touch(MotionEvent.ACTION_MOVE, at(80, 60, 1), at(100, 80, 1));
        touch(MotionEvent.ACTION_UP, at(100, 80, 1));
        touch(MotionEvent.ACTION_DOWN, at(150, 100, 1));
        touch(MotionEvent.ACTION_MOVE, at(200, 150, 1));
        touch(MotionEvent.ACTION_UP, at(200, 150, 1));
        assertEquals(2, started);

        // One path per sample after the first of a stroke, and one more at each UP.
        idle(() -> drawn().getPathPaintHistoryCount() == 6);
        StrokeRenderer renderer = view.renderer;
        // Index 5 is the last path drawn, the one at the second stroke's UP.
        assertEquals(Color.BLUE, drawn().getDrawnPathPaint(5).getColor());
        // Padded by 1.5 stroke widths; top holds the largest y.
        assertEquals(new RectF(14, 156, 206, 34), view.getBoundingBox());

        view.setColor(Color.RED);
        // Changing the colour redraws all six paths, so the history grows to 12.
        idle(() -> drawn().getPathPaintHistoryCount() == 12);
        for (int i = 6; i < 12; i++) {
            assertEquals(Color.RED, drawn().getDrawnPathPaint(i).getColor());
        }

        List<double[]> outlines = complete();
        assertEquals(2, outlines.size());
        for (double[] outline : outlines) {
            // Each outline is one x,y pair followed by groups of six values.
            assertEquals(2, outline.length % 6);
        }
        // The first outline starts beside its first sample, half a stroke width off the line.
        assertEquals(20, outlines.get(0)[0], 0.01);
        // 40 plus half the width of 4 gives 42.
        assertEquals(42, outlines.get(0)[1], 0.01);
        // Delivering outlines swaps in a fresh, empty renderer.
        assertNotSame(renderer, view.renderer);
        assertTrue(view.renderer.segments.isEmpty());
    }

    @Test
    public void aTapIsDeliveredButNotDrawnWhileADragIs() {
        touch(MotionEvent.ACTION_DOWN, at(30, 30, 1));
        touch(MotionEvent.ACTION_UP, at(30, 30, 1));
        touch(MotionEvent.ACTION_DOWN, at(100, 100, 1));
        touch(MotionEvent.ACTION_MOVE, at(140, 100, 1));
        touch(MotionEvent.ACTION_UP, at(140, 100, 1));

        // Samples are handled in order, so the tap was judged before the drag is drawn.
        idle(() -> drawn().getPathPaintHistoryCount() == 2);
        RectF bounds = new RectF();
        drawn().getDrawnPath(0).computeBounds(bounds, true);
        // Only the drag is drawn, widened by half the width: 100−2=98 and 140+2=142.
        assertEquals(98, bounds.left, 0.01);
        assertEquals(142, bounds.right, 0.01);

        List<double[]> outlines = complete();
        assertEquals(2, outlines.size());
        // The tap's outline is a single x,y pair.
        assertEquals(2, outlines.get(0).length);
    }

    /** Half the vertical extent and the horizontal extent of a horizontal stroke's outline. */
    private double[] extent(double[] outline) {
        double minX = outline[0], maxX = outline[0], maxY = outline[1];
        for (int i = 0; i < outline.length; i += 2) {
            minX = Math.min(minX, outline[i]);
            maxX = Math.max(maxX, outline[i]);
            maxY = Math.max(maxY, outline[i + 1]);
        }
        // The strokes run along y = 50, so maxY − 50 is half the outline's thickness.
        return new double[]{maxY - 50, minX, maxX};
    }

    @Test
    public void widthFollowsTheEventsPressureOnlyWhenPressureSensitive() {
        // Width 10 gives a full-pressure radius of 5.
        view.setStrokeWidth(10);
        for (boolean sensitive : new boolean[]{true, false}) {
            view.setPressureSensitivity(sensitive);
            // The same stroke is drawn twice: first with pressure on, then with it off.
            touch(MotionEvent.ACTION_DOWN, at(10, 50, 0.2f));
            // History samples take the event's own pressure: here the hard one.
            touch(MotionEvent.ACTION_MOVE, at(40, 50, 0.2f), at(70, 50, 1));
            touch(MotionEvent.ACTION_UP, at(70, 50, 0.2f));
        }
        List<double[]> outlines = complete();
        double[] light = extent(outlines.get(0));
        double[] even = extent(outlines.get(1));
        // Pressure on: the light start has a round end of radius 1, the hard end one of 5.
        assertEquals(9, light[1], 0.01);
        assertEquals(75, light[2], 0.01);
        // Pressure off: every sample at full width.
        assertEquals(5, even[0], 0.01);
        assertEquals(5, even[1], 0.01);
        assertEquals(75, even[2], 0.01);
    }
}
