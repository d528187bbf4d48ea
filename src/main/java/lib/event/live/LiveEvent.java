package lib.event.live;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * A LiveData for events: each value set is handed to every observer once, and is not replayed to
 * an observer that subscribes later.
 */
public class LiveEvent<T> extends MutableLiveData<T> {

    /** Counts the values set; each observer remembers the last count it was handed. */
    private int version;
    /** The wrapper each observer is registered under, so removeObserver finds it. */
    private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = wrappers.remove(observer);
        // LiveData itself removes the wrapper when an owner is destroyed.
        wrappers.values().remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    private Observer<T> wrap(Observer<? super T> observer) {
        // A one-element array because the lambda cannot assign a local; starting at the current
        // count keeps an already set value from being replayed.
        int[] seen = {version};
        Observer<T> wrapper = value -> {
            // LiveData also calls observers again when they become active; the count check skips
            // those repeats.
            if (seen[0] != version) {
                seen[0] = version;
                observer.onChanged(value);
            }
        };
        wrappers.put(observer, wrapper);
        return wrapper;
    }

    @Override
    public void setValue(T value) {
        // Counted before super so observers called during setValue already see the new count.
        version++;
        super.setValue(value);
    }
}
