/*
 * Holds a pending value and hands it out once: consume wraps it in a Resource and sets it on
 * result, or sets null there when nothing is pending.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.Resource;

public abstract class ConsumableViewModel<T> extends ViewModel {

    public final MutableLiveData<Resource<T>> result = new MutableLiveData<>();
    public MutableLiveData<T> value = new MutableLiveData<>();

    public ConsumableViewModel() {
        result.setValue(null);
        value.setValue(null);
    }

    public void consume() {
        result.setValue(
                value.getValue() == null ? null : new Resource<>(value.getValue())
        );
        // Clearing value makes a second consume without a new value post null to result.
        value.setValue(null);
    }

}
