package app.util;

/**
 * Wraps a value that is handed out once.
 */
public class Resource<T> {

    private final T content;
    private boolean handled;

    public Resource(T content) {
        this.content = content;
    }

    /**
     * Returns the value the first time, then null.
     */
    public T getContentIfNotHandled() {
        // A null value looks the same as one already handed out.
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
