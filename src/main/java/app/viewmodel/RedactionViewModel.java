package app.viewmodel;

import android.app.Application;

import b.o.a_2;

import lib.event.live.LiveEvent;

/**
 * Holds the redaction event stream so observers receive each RedactionState posted to it.
 */
public class RedactionViewModel extends a_2 {

    public final LiveEvent<RedactionState> stateEvent = new LiveEvent<>();

    public RedactionViewModel(Application application) {
        super(application);
    }

}
