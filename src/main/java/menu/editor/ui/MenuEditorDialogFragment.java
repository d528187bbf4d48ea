/*
 * Presents the menu editor as a dialog whose items are shared with its parent fragment through a
 * MenuEditorViewModel obtained from that parent's scope. onCreateView builds the toolbar, a
 * three-column grid and the adapter, and wires long press to start a drag. onViewCreated runs
 * afterwards, binds the view model and loads its current items into the adapter once. Drops write
 * the reordered list back to the view model, the reset menu action emits RESET and reloads the
 * list, and dismissal persists the view model's items through the callback's host fragment.
 */
package menu.editor.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.tools.R;

import app.serialization.MenuSerializer;
import app.viewer.util.AppLogger;
import app.utils.AppUtils;
import d.g.b.e0.k.RecyclerViewClickHandler;
import app.viewer.ui.ViewerMenuEditorCallback;
import app.viewer.ui.BaseDialogFragment;

import itemtouch.helper.ItemTouchCallback;

import java.util.ArrayList;

import pagelabel.model.PageLabelItem;

public class MenuEditorDialogFragment extends BaseDialogFragment {

    public static final String TAG = MenuEditorDialogFragment.class.getName();

    public RecyclerView recyclerView;
    public MenuEditorAdapter adapter;
    public MenuEditorViewModel viewModel;

    /**
     * Must be a ViewerMenuEditorCallback when set, since onDismiss casts it to that type; when
     * null, dismissal saves nothing.
     */
    public MenuEditorCallback callback;

    public interface MenuEditorCallback {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to the parent fragment so both share one instance; without a
        // parent there is nothing to share, hence the exception.
        Fragment host = getParentFragment();
        if (host == null) {
            throw new RuntimeException("This fragment should run as a child fragment of a containing parent fragment.");
        }
        viewModel = ViewModelProviders.of(host).get(MenuEditorViewModel.class);
        // adapter was created in onCreateView, which runs before this method, so it is set by the
        // time it is used here.
        adapter.viewModel = viewModel;

        // One-shot observer: LiveData delivers the current value right away if one is set, and the
        // observer removes itself after copying it, so later values published by drops do not
        // rebuild the adapter.
        viewModel.menuItems.observe(this.getViewLifecycleOwner(), new Observer<ArrayList<PageLabelItem>>() {
            @Override
            public void onChanged(ArrayList<PageLabelItem> value) {
                if (adapter != null) {
                    adapter.items.clear();
                    adapter.items.addAll(value);
                    adapter.notifyDataSetChanged();
                }

                // only the first value is needed
                viewModel.menuItems.removeObserver(this);
            }
        });
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            // Notifies the host fragment first, then reads the list from the callback's view model
            // rather than from this fragment's field.
            final ViewerMenuEditorCallback viewer = (ViewerMenuEditorCallback) callback;

            viewer.fragment.onMenuEditorDismissed();
            final ArrayList<PageLabelItem> labels = viewer.viewModel.menuItems.getValue();

            if (labels != null) {
                // Serialization or saving failures are logged and swallowed, so the dialog still
                // closes; a null list or a host with no activity skips saving.
                try {
                    FragmentActivity activity = viewer.fragment.getActivity();
                    if (activity != null) {
                        AppUtils.saveMenuItems(activity, MenuSerializer.serialize(labels));
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logException(e);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_editor_dialog, container);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_edit_menu);
        toolbar.inflateMenu(R.menu.fragment_menu_editor);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_reset) {
                    // Reset is emitted on the action stream for whoever subscribes. A one-shot
                    // observer then copies the next value menuItems delivers into the adapter,
                    // which is the value it already holds, at once, if one exists.
                    viewModel.actions.onNext(new MenuEditorAction(MenuEditorAction.ActionType.RESET));
                    viewModel.menuItems.observe(getViewLifecycleOwner(), new Observer<ArrayList<PageLabelItem>>() {
                        @Override
                        public void onChanged(ArrayList<PageLabelItem> value) {
                            if (adapter != null) {
                                adapter.items.clear();
                                adapter.items.addAll(value);
                                adapter.notifyDataSetChanged();
                            }

                            viewModel.menuItems.removeObserver(this);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take all three columns and content cells one, so content lays out three
                // per row and each header starts its own row.
                return adapter.getItemViewType(position) == 1 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // create adapter
        adapter = new MenuEditorAdapter();
        recyclerView.setAdapter(adapter);

        // create long press click handler
        RecyclerViewClickHandler clickHandler = new RecyclerViewClickHandler();
        clickHandler.attachToRecyclerView(recyclerView);

        // create item touch helper
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(adapter, 3, false, false);
        itemTouchCallback.manualDrag = true;
        final ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        clickHandler.itemLongClickListener = new RecyclerViewClickHandler.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, final int position, long id) {
                // The work is posted to the recycler view so it runs after the current event is
                // handled. Headers are never dragged, and a position with no laid-out holder is
                // ignored.
                MenuEditorDialogFragment.this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean skip = adapter.getItemViewType(position) == 1;
                        if (!skip) {
                            RecyclerView.ViewHolder holder =
                                MenuEditorDialogFragment.this.recyclerView.findViewHolderForAdapterPosition(position);
                            if (holder != null) {
                                // editing is set and headers are rebound before the drag begins so
                                // their titles switch to round; onItemDropped reverses this.
                                adapter.editing = true;
                                adapter.notifyHeaderItems();
                                touchHelper.startDrag(holder);
                            }
                        }
                    }
                });
                return true;
            }
        };

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
