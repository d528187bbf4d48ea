/*
 * Exercises the menu editor dialog hosted by a PdfViewerFragment. A list of page-label items is
 * placed in the host-scoped MenuEditorViewModel, the dialog is shown in the host's child fragment
 * manager, and touches, toolbar actions and clicks are replayed against its RecyclerView. The
 * checks read three places that have to agree: the adapter's items, the view model's live data,
 * and the JSON saved to shared preferences when the dialog closes. The host meanwhile counts how
 * often it is told the editor was dismissed.
 */
package menu.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import app.utils.AppUtils;
import app.viewer.ui.PdfViewerFragment;
import app.viewer.ui.ViewerMenuEditorCallback;

import com.soldebex.pdf.tools.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pagelabel.model.PageLabelItem;
import pagelabel.model.RangeLabelItem;
import pagelabel.model.TextLabelItem;

@RunWith(RobolectricTestRunner.class)
public class MenuEditorDialogTest {

    /**
     * Host exists only to count calls to onMenuEditorDismissed.
     */
    public static class Host extends PdfViewerFragment {
        int dismissed;

        @Override
        public void onMenuEditorDismissed() {
            dismissed++;
        }
    }

    private Host host;
    private MenuEditorViewModel viewModel;
    private MenuEditorDialogFragment dialog;

    private static RangeLabelItem header(String label) {
        RangeLabelItem header = new RangeLabelItem(0, label, null);
        // round is set to a string resource, and its text, Copy, is what the header's title shows
        // during a drag.
        header.round = android.R.string.copy;
        return header;
    }

    private static ArrayList<PageLabelItem> menu(String... texts) {
        ArrayList<PageLabelItem> items = new ArrayList<>();
        for (String text : texts) {
            // A leading # marks a header, and the # stays in the label, which is why shown()
            // prints it.
            items.add(text.startsWith("#") ? header(text) : new TextLabelItem(0, text, 0));
        }
        return items;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void show(String... texts) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "viewer").commitNow();
        // The view model is scoped to the host fragment, and this same instance is handed to the
        // dialog's callback.
        viewModel = ViewModelProviders.of(host).get(MenuEditorViewModel.class);
        viewModel.menuItems.setValue(menu(texts));
        // The host answers RESET with its default menu.
        viewModel.actions.subscribe(action -> viewModel.menuItems.setValue(menu("#Default", "X", "Y")));
        dialog = new MenuEditorDialogFragment();
        dialog.callback = new ViewerMenuEditorCallback(host, viewModel);
        dialog.show(host.getChildFragmentManager(), MenuEditorDialogFragment.TAG);
        // Idling one second lets the show transaction and the first RecyclerView layout finish, so
        // view holders exist.
        idle();
    }

    private View item(int position) {
        // Only positions laid out on screen have a view holder to read.
        return dialog.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void touch(int action, float x, float y) {
        // Each event uses the current uptime as both its down time and its event time.
        long now = SystemClock.uptimeMillis();
        dialog.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private String title(int position) {
        return ((TextView) item(position).findViewById(R.id.title)).getText().toString();
    }

    // Long-presses the item at position and drags it past its right neighbour.
    private void dragRight(int position) {
        View view = item(position);
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        view.performLongClick();
        idle();
        // dx runs from the dragged item's right edge to 10 px past its neighbour's, so the drop
        // lands beyond the neighbour; the move is sent in two halves.
        float dx = item(position + 1).getRight() - view.getRight() + 10;
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y);
        // Mid-drag, the header at the top shows its round text instead of its label.
        assertEquals("Copy", title(0));
        touch(MotionEvent.ACTION_UP, x + dx, y);
    }

    private String shown() {
        StringBuilder texts = new StringBuilder();
        for (PageLabelItem item : dialog.adapter.items) {
            // Headers contribute their label and other items their text, separated by spaces.
            texts.append(item.isRange() ? ((RangeLabelItem) item).label : ((TextLabelItem) item).text).append(' ');
        }
        return texts.toString().trim();
    }

    private String saved() throws Exception {
        String json = host.requireContext().getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppUtils.KEY_MENU_ITEMS, "[]");
        JSONArray array = new JSONArray(json);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            // Each saved object's header flag picks which key holds its words.
            texts.append(array.getJSONObject(i).optString(array.getJSONObject(i).getBoolean("header") ? "label" : "text")).append(' ');
        }
        return texts.toString().trim();
    }

    private void close() {
        Toolbar toolbar = dialog.getView().findViewById(R.id.toolbar);
        ArrayList<View> found = new ArrayList<>();
        // The navigation button has no id, so it is found through the toolbar's navigation content
        // description.
        toolbar.findViewsWithText(found, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    @Test
    public void userReordersResetsAndClosesTheMenuEditor() throws Exception {
        show("#Tools", "A", "B", "C", "#More", "D");
        assertEquals("#Tools A B C #More D", shown());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) dialog.recyclerView.getLayoutManager()).getSpanSizeLookup();
        // Headers span all three columns, while ordinary items take one.
        assertEquals(Arrays.asList(3, 1, 3), Arrays.asList(spans.getSpanSize(0), spans.getSpanSize(1), spans.getSpanSize(4)));

        dragRight(1);
        assertEquals("#Tools B A C #More D", shown());
        // The reorder is written back to the view model as a list equal to the adapter's.
        assertEquals(dialog.adapter.items, viewModel.menuItems.getValue());
        assertEquals("#Tools", title(0));

        ((Toolbar) dialog.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_reset, 0);
        idle();
        assertEquals("#Default X Y", shown());

        close();
        assertEquals(1, host.dismissed);
        // Closing saves what is shown at that moment, which is the reset menu.
        assertEquals("#Default X Y", saved());
    }

    @Test
    public void headersAreNotDraggedAndNothingIsDroppedAtTheTop() {
        show("#Tools", "A", "B");
        // A long press on a header does not start editing.
        item(0).performLongClick();
        idle();
        assertFalse(dialog.adapter.editing);
        // moveItem refuses position 0 as a target, so the first header stays on top.
        assertFalse(dialog.adapter.moveItem(2, 0));
        assertEquals("#Tools A B", shown());
    }

    @Test
    public void closingAfterADragSavesTheReorderedMenu() throws Exception {
        show("#Tools", "A", "B", "C");
        // B at position 2 is dragged past C, and close alone is enough to save the new order.
        dragRight(2);
        close();
        assertEquals("#Tools A C B", saved());
    }
}
