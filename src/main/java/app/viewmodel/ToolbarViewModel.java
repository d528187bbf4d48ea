package app.viewmodel;

import b.o.u;

import lib.event.live.LiveEvent;

/**
 * Publishes toolbar actions to observers through a single event stream.
 */
public class ToolbarViewModel extends u {

    public final LiveEvent<ToolbarState> stateEvent = new LiveEvent<>();

}
