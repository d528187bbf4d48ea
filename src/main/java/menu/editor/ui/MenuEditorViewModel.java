/*
 * Holds the editor's shared state: the menu items as LiveData, initially without a value, and a
 * PublishSubject carrying editor actions.
 */
package menu.editor.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import pagelabel.model.PageLabelItem;

import io.reactivex.subjects.PublishSubject;

public class MenuEditorViewModel extends AndroidViewModel {

    public final MutableLiveData<ArrayList<PageLabelItem>> menuItems;

    /**
     * A PublishSubject passes each action only to subscribers present when it is emitted; nothing
     * is replayed.
     */
    public final PublishSubject<MenuEditorAction> actions;

    public MenuEditorViewModel(@NonNull Application application) {
        super(application);

        menuItems = new MutableLiveData<>();
        actions = PublishSubject.create();
    }
}
