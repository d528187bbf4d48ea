/*
 * Exercises CustomStampPickerFragment inside a bare FragmentActivity laid out with an edit
 * toolbar, a hidden anchor toolbar and a fragment container. Stamps are seeded and read back
 * through CustomStampUtils, so each check on stored() covers the persisted texts and order and not
 * only the adapter. Outside selection mode a tap picks a stamp; inside it, a tap toggles the
 * stamp's check, and the anchor toolbar's modify, duplicate and delete items act on the checked
 * set. The editor dialog and the delete confirmation are driven through their own views. Every
 * helper idles the main looper after acting, so posted UI work is done before the next assertion.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.settings.CustomStampAppearance;
import app.settings.CustomStampUtils;

import com.soldebex.pdf.tools.R;
import com.soldebex.sdf.Obj;

import d.g.b.n.CustomStampPresenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomStampPickerTest {
    /**
     * The fragment arguments and the presenter both get these two appearances, and their order
     * fixes the radio button index that edit() uses.
     */
    private static final CustomStampAppearance RED = new CustomStampAppearance("Red", 0xFFE53935, Color.WHITE);
    private static final CustomStampAppearance GREEN = new CustomStampAppearance("Green", 0xFF43A047, Color.WHITE);

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the stamp objects that the presenter reports as picked.
     */
    private final List<Obj> picked = new ArrayList<>();
    private FragmentActivity activity;
    private CustomStampPickerFragment fragment;
    private Toolbar editToolbar;
    private Toolbar anchorToolbar;

    /**
     * Seeds stored stamps in the given order, all with the red colours.
     */
    private void store(String... texts) throws Exception {
        for (String text : texts) {
            CustomStampUtils.addCustomStamp(app, new CustomStampUtils(text, RED.bgColorStart, RED.textColor).toObj());
        }
    }

    /**
     * Returns the stored stamp texts in stored order, joined by commas; the result is empty when
     * no stamps are stored.
     */
    private String stored() throws Exception {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < CustomStampUtils.getCustomStampsCount(app); i++) {
            texts.append(i == 0 ? "" : ",").append(new CustomStampUtils(CustomStampUtils.getCustomStampObj(app, i)).text);
        }
        return texts.toString();
    }

    private static void idle() {
        // Runs main-thread work that falls due within the next second, not only the work due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void show() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        editToolbar = new Toolbar(activity);
        editToolbar.inflateMenu(R.menu.controls_custom_stamp_edit);
        anchorToolbar = new Toolbar(activity);
        // Stays hidden until selection mode shows it.
        anchorToolbar.setVisibility(View.GONE);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(editToolbar);
        root.addView(anchorToolbar);
        // A height of zero with weight 1 makes the container take the space left under the two
        // toolbars.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        activity.setContentView(root);

        fragment = new CustomStampPickerFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(CustomStampAppearance.KEY_APPEARANCES, new CustomStampAppearance[]{RED, GREEN});
        fragment.setArguments(args);
        // The presenter records every pick into picked, so the tests can read back what was
        // chosen.
        fragment.stampPickerController = new CustomStampPresenter(picked::add, new CustomStampAppearance[]{RED, GREEN});
        fragment.editToolbar = editToolbar;
        fragment.anchorToolbar = anchorToolbar;
        // commitNow attaches the fragment at once, so its views exist before idle() lets the list
        // lay out.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        idle();
    }

    private View item(int position) {
        // The row must be laid out; a position without a view holder makes this throw.
        return fragment.stampList.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int... positions) {
        for (int position : positions) {
            item(position).performClick();
            idle();
        }
    }

    private boolean action(Toolbar toolbar, int id) {
        // Returns true only when the menu performed the item's action; the refused and disabled
        // cases below return false.
        boolean done = toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
        return done;
    }

    // Fills in the open editor and saves it.
    private void edit(String text, int appearance) {
        // The editor is looked up by tag, so a create or modify action must have opened it first.
        CustomStampEditorDialog editor = (CustomStampEditorDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(CustomStampEditorDialog.TAG);
        View view = editor.getView();
        ((EditText) view.findViewById(R.id.custom_stamp_text)).setText(text);
        RadioGroup group = view.findViewById(R.id.custom_stamp_appearances);
        // The appearance index picks the radio button by child position: 0 for RED, 1 for GREEN.
        group.check(group.getChildAt(appearance).getId());
        view.findViewById(R.id.custom_stamp_save).performClick();
        idle();
    }

    private void confirmDelete(boolean yes) {
        action(anchorToolbar, R.id.controls_rubber_stamp_action_delete);
        // Answers the confirmation that the delete action opened, taking the most recently shown
        // alert dialog as that confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single-pointer event straight to the list rather than through the window.
        fragment.stampList.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private boolean enabled(int id) {
        // Reads the enabled state on the anchor toolbar, which holds the selection-mode actions.
        return anchorToolbar.getMenu().findItem(id).isEnabled();
    }

    @Test
    public void userPicksCreatesModifiesDuplicatesDeletesAndReordersStamps() throws Exception {
        store("A", "B");
        show();
        assertEquals(2, fragment.stampAdapter.getItemCount());

        tap(0);
        // Outside selection mode, a tap picks the stamp at once.
        assertEquals("A", new CustomStampUtils(picked.get(0)).text);
        // The pick is logged together with its appearance, here the red one that store() used.
        assertTrue(ShadowLog.getLogsForTag("AppLogger").get(0).msg.contains("appearance=Red"));

        fragment.getView().findViewById(R.id.add_custom_stamp_fab).performClick();
        idle();
        // Saving a new stamp appends it after the existing ones with the colours of the chosen
        // appearance.
        edit("C", 1);
        assertEquals("A,B,C", stored());
        assertEquals(GREEN.bgColorStart, new CustomStampUtils(CustomStampUtils.getCustomStampObj(app, 2)).bgColorStart);
        assertEquals(3, fragment.stampAdapter.getItemCount());

        // The edit item enters selection mode, and that shows the anchor toolbar.
        action(editToolbar, R.id.controls_action_edit);
        assertEquals(View.VISIBLE, anchorToolbar.getVisibility());
        tap(0);
        // In the default portrait configuration the title is just the count; the landscape test
        // sees "1 selected" instead.
        assertEquals("1", anchorToolbar.getTitle().toString());
        action(anchorToolbar, R.id.controls_rubber_stamp_action_modify);
        edit("A2", 0);
        assertEquals("A2,B,C", stored());

        tap(1);
        // Duplicate inserts the copy directly after the original.
        action(anchorToolbar, R.id.controls_rubber_stamp_action_duplicate);
        assertEquals("A2,B,B,C", stored());
        assertEquals(4, fragment.stampAdapter.getItemCount());

        tap(0, 2);
        // After a positive answer, the checked stamps leave both storage and the adapter.
        confirmDelete(true);
        assertEquals("B,C", stored());
        assertEquals(2, fragment.stampAdapter.getItemCount());

        // Long press while selecting, then drag the first stamp past the second.
        View first = item(0);
        // The press and the drag start from the centre of the first row.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        first.performLongClick();
        idle();
        // The drag is horizontal and carries the first row's right edge 10 px beyond the second
        // row's right edge.
        float dx = item(1).getRight() - first.getRight() + 10;
        // A move halfway comes first, so the drag reaches its target in two steps.
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y);
        touch(MotionEvent.ACTION_UP, x + dx, y);
        // The new order is persisted, not only shown on screen.
        assertEquals("C,B", stored());

        // Back during selection mode ends the mode instead of finishing the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(fragment.actionMode);
        assertEquals(View.GONE, anchorToolbar.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void modifyAndDuplicateNeedOneCheckedStampAndDeleteAnyNumber() throws Exception {
        store("A", "B", "C");
        show();
        // Entering selection mode checks nothing, so modify and duplicate start disabled and
        // delete is not performed.
        action(editToolbar, R.id.controls_action_edit);
        assertFalse(enabled(R.id.controls_rubber_stamp_action_modify));
        assertFalse(enabled(R.id.controls_rubber_stamp_action_duplicate));
        assertFalse(action(anchorToolbar, R.id.controls_rubber_stamp_action_delete));

        tap(0);
        assertTrue(enabled(R.id.controls_rubber_stamp_action_modify));
        assertTrue(enabled(R.id.controls_rubber_stamp_action_duplicate));
        assertTrue(enabled(R.id.controls_rubber_stamp_action_delete));

        // With two stamps checked, modify and duplicate need exactly one and are unavailable,
        // while delete still works.
        tap(2);
        assertEquals("2 selected", anchorToolbar.getTitle().toString());
        assertFalse(enabled(R.id.controls_rubber_stamp_action_modify));
        assertFalse(action(anchorToolbar, R.id.controls_rubber_stamp_action_duplicate));
        assertTrue(enabled(R.id.controls_rubber_stamp_action_delete));

        tap(0);
        assertEquals("1 selected", anchorToolbar.getTitle().toString());
        assertTrue(enabled(R.id.controls_rubber_stamp_action_duplicate));
        // Only the checks changed; nothing in storage was touched.
        assertEquals("A,B,C", stored());
    }

    @Test
    public void deletingSeveralStampsAsksFirstAndLeavesTheGuideWhenNoneAreLeft() throws Exception {
        store("A", "B", "C");
        show();
        // A long press enters selection mode with that row already checked, so tapping the other
        // two rows brings the count to three.
        item(1).performLongClick();
        idle();
        tap(0, 2);
        assertEquals("3", anchorToolbar.getTitle().toString());
        // Declining the confirmation keeps every stamp.
        confirmDelete(false);
        assertEquals("A,B,C", stored());
        assertEquals(3, fragment.stampAdapter.getItemCount());

        tap(0, 1, 2);
        // The empty result below shows that all three stamps were checked when this delete was
        // confirmed.
        confirmDelete(true);
        assertEquals("", stored());
        assertEquals(0, fragment.stampAdapter.getItemCount());
        // With no stamps left, the guide shows, the edit item hides and selection mode ends.
        assertEquals(View.VISIBLE, fragment.guideTextView.getVisibility());
        assertFalse(editToolbar.getMenu().findItem(R.id.controls_action_edit).isVisible());
        assertNull(fragment.actionMode);
        assertEquals(View.GONE, anchorToolbar.getVisibility());
    }

    @Test
    public void emptyListShowsTheGuideUntilAStampIsCreated() throws Exception {
        show();
        // An empty store shows the guide from the start and hides the edit item.
        assertEquals(View.VISIBLE, fragment.guideTextView.getVisibility());
        assertFalse(editToolbar.getMenu().findItem(R.id.controls_action_edit).isVisible());

        fragment.getView().findViewById(R.id.add_custom_stamp_fab).performClick();
        idle();
        edit("New", 0);
        assertEquals("New", stored());
        assertEquals(1, fragment.stampAdapter.getItemCount());
        // A single stored stamp is enough to hide the guide again and show the edit item.
        assertEquals(View.GONE, fragment.guideTextView.getVisibility());
        assertTrue(editToolbar.getMenu().findItem(R.id.controls_action_edit).isVisible());
    }
}
