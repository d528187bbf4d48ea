package app.viewmodel;

import b.o.o;
import b.o.u;

import app.util.Resource;

public abstract class ConsumableViewModel<T> extends u {

    public final o<Resource<T>> result = new o<>();
    public o<T> value = new o<>();

    public ConsumableViewModel() {
        result.i(null);
        value.i(null);
    }

    /**
     * Moves the pending value into result wrapped in a Resource, or null if none, then clears
     * value so it is consumed only once.
     */
    public void consume() {
        result.i(
                value.d() == null ? null : new Resource<>(value.d())
        );
        value.i(null);
    }

}
