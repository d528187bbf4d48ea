/*
 * Exposes one LiveEvent that publishes RedactionState values to observers; the Application is only
 * passed on to AndroidViewModel.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import lib.event.live.LiveEvent;

public class RedactionViewModel extends AndroidViewModel {

    public final LiveEvent<RedactionState> stateEvent = new LiveEvent<>();

    public RedactionViewModel(Application application) {
        super(application);
    }

}
