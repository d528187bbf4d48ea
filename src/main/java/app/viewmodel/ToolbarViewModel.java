/*
 * Exposes one LiveEvent that carries ToolbarState values to observers.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import lib.event.live.LiveEvent;

public class ToolbarViewModel extends ViewModel {

    public final LiveEvent<ToolbarState> stateEvent = new LiveEvent<>();

}
