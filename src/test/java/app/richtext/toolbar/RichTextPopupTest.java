/*
 * Shows RichTextPopup at the window's top-left corner and records every action that its toolbar's
 * view model publishes and every touch forwarded to its touch target. The first test clicks the
 * buttons in child order and checks the action sequence, the forwarding of a touch on the
 * placeholder and the close action on dismiss. The second test checks which buttons keep a
 * selected look after one click and lose it after a second click.
 */
package app.richtext.toolbar;

import static app.viewmodel.ToolbarState.ToolbarAction.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.viewmodel.ToolbarState.ToolbarAction;

import com.soldebex.pdf.tools.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichTextPopupTest {

    private FragmentActivity activity;
    private RichTextPopup popup;
    private final List<ToolbarAction> published = new ArrayList<>();
    private final List<MotionEvent> forwarded = new ArrayList<>();

    @Before
    public void showPopup() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        popup = new RichTextPopup(activity);
        View target = new View(activity);
        // Records each touch that the popup passes on; the boolean that add() returns marks the
        // touch as consumed.
        target.setOnTouchListener((v, e) -> forwarded.add(e));
        popup.touchTarget = target;
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Collects the action of each state that the view model emits after this point.
        popup.toolbar.viewModel.stateEvent.observeForever(state -> published.add(state.action));
    }

    private View button(int index) {
        return popup.toolbar.getChildAt(index);
    }

    @Test
    public void eachButtonPublishesItsActionAndDismissClosesTheToolbar() {
        assertTrue(popup.isShowing());
        assertTrue(popup.toolbar.isShown());
        for (int i = 0; i < popup.toolbar.getChildCount(); i++) {
            assertTrue(button(i).performClick());
        }
        // The toolbar's child order fixes this sequence, with one action per button.
        assertEquals(Arrays.asList(UNDO, REDO, TEXT_STYLE, BOLD, ITALIC, STRIKE_THROUGH, UNDERLINE,
                INDENT, OUTDENT, ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, BULLETS, NUMBERS, BLOCK_QUOTE),
                published);

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0);
        // A press on the placeholder area reaches the touch target exactly once.
        popup.getContentView().findViewById(R.id.placeholder).dispatchTouchEvent(down);
        assertEquals(1, forwarded.size());

        popup.dismiss();
        assertFalse(popup.isShowing());
        // Dismissing the popup publishes CLOSE_TOOLBAR as the final action.
        assertEquals(CLOSE_TOOLBAR, published.get(published.size() - 1));
    }

    @Test
    public void onlyStyleAlignAndListButtonsToggleTheirSelectedLook() {
        Set<ToolbarAction> toggles = EnumSet.of(TEXT_STYLE, BOLD, ITALIC, STRIKE_THROUGH, UNDERLINE,
                ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, BULLETS, NUMBERS);
        for (int i = 0; i < popup.toolbar.getChildCount(); i++) {
            button(i).performClick();
            ToolbarAction action = published.get(published.size() - 1);
            // After one click, only the buttons whose actions are in the toggle set look selected;
            // every other button stays unselected.
            assertEquals(action.name(), toggles.contains(action), button(i).isSelected());
            // A second click clears the selected look again for every button.
            button(i).performClick();
            assertFalse(action.name(), button(i).isSelected());
        }
    }
}
