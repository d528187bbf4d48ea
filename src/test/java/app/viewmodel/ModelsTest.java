/*
 * Checks that SettingsState and MenuEntry survive a Parcel write and read, that MenuEntryList
 * hands a pending entry out once through a Resource, and that ToolbarViewModel's stateEvent gives
 * each event once to each observer. The parcel tests write with writeToParcel, rewind, and read
 * back with the type's CREATOR.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import androidx.lifecycle.Observer;

import app.settings.SettingsState;
import app.util.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import menu.editor.model.MenuEntry;
import menu.editor.model.MenuEntryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Rewinding to 0 after the write is needed, or the reader would start at the end and find no
     * data.
     */
    private static Parcel roundTrip(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void settingsStateKeepsRevisionAndEachFlagThroughAParcel() {
        // Hand-written parcel in the order the SettingsState constructor reads it: the revision
        // int, then one byte per flag, with 0 for every third flag.
        Parcel in = Parcel.obtain();
        in.writeInt(7);
        for (int i = 1; i <= 18; i++) {
            in.writeByte((byte) (i % 3 == 0 ? 0 : 1));
        }
        in.setDataPosition(0);
        // The value goes through the parcel constructor and then a full write and CREATOR read, so
        // both directions must keep the same field order.
        SettingsState read = SettingsState.CREATOR.createFromParcel(roundTrip(new SettingsState(in)));
        assertEquals(7, read.revision);
        assertTrue(read.flag1);
        // Flags 3 and 18 are multiples of 3 and were written as 0; flags 1 and 17 were written as
        // 1.
        assertFalse(read.flag3);
        assertTrue(read.flag17);
        assertFalse(read.flag18);
    }

    @Test
    public void menuEntryKeepsItsFieldsThroughAParcel() {
        MenuEntry entry = new MenuEntry(123L, 4);
        entry.weight = 1.5f;
        entry.title = "Bookmarks";
        MenuEntry read = MenuEntry.CREATOR.createFromParcel(roundTrip(entry));
        assertEquals(1.5f, read.weight, 0f);
        assertEquals(123L, read.time);
        assertEquals(4, read.position);
        assertEquals("Bookmarks", read.title);

        // an entry made without a weight parcels too
        MenuEntry plain = MenuEntry.CREATOR.createFromParcel(roundTrip(new MenuEntry(9L, 2)));
        assertEquals(9L, plain.time);
        assertEquals(2, plain.position);
    }

    @Test
    public void menuEntryListHandsAValueOutOnce() {
        MenuEntryList list = new MenuEntryList();
        MenuEntry entry = new MenuEntry(1L, 0);
        list.value.setValue(entry);
        // consume moves the pending value into result and clears value; the wrapped content is
        // handed out on the first getContentIfNotHandled only.
        list.consume();
        Resource<MenuEntry> result = list.result.getValue();
        assertNull(list.value.getValue());
        assertSame(entry, result.getContentIfNotHandled());
        assertNull(result.getContentIfNotHandled());

        // nothing pending: the result is null
        list.consume();
        assertNull(list.result.getValue());
    }

    @Test
    public void eachObserverGetsEachEventOnce() {
        ToolbarViewModel toolbar = new ToolbarViewModel();
        List<ToolbarState> first = new ArrayList<>();
        List<ToolbarState> second = new ArrayList<>();
        Observer<ToolbarState> secondObserver = second::add;
        toolbar.stateEvent.observeForever(first::add);
        toolbar.stateEvent.observeForever(secondObserver);
        ToolbarState bold = new ToolbarState(ToolbarState.ToolbarAction.BOLD);
        toolbar.stateEvent.setValue(bold);
        assertEquals(Collections.singletonList(bold), first);
        assertEquals(Collections.singletonList(bold), second);

        // a removed observer gets nothing more; a later one is not given the old event
        toolbar.stateEvent.removeObserver(secondObserver);
        List<ToolbarState> later = new ArrayList<>();
        toolbar.stateEvent.observeForever(later::add);
        // A plain LiveData would hand its stored value to a new observer at once; here the old
        // BOLD event must not reach the later observer.
        assertTrue(later.isEmpty());
        toolbar.stateEvent.setValue(new ToolbarState(ToolbarState.ToolbarAction.UNDO));
        assertEquals(2, first.size());
        assertEquals(1, second.size());
        assertEquals(ToolbarState.ToolbarAction.UNDO, later.get(0).action);
    }
}
