// Stand-in for the document engine's iterator over an SDF dictionary: a native iterator handle,
// the current key (a name object) and value, and the static call that advances it.
package com.soldebex.sdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictIterator {

    private static final Map<Long, DictIterator> iterators = new HashMap<>();
    private static long lastHandle;

    public long handle;

    private final List<Map.Entry<String, Object>> entries;
    private int index;

    public DictIterator() {
        this(new ArrayList<>());
    }

    DictIterator(List<Map.Entry<String, Object>> entries) {
        this.entries = entries;
        synchronized (iterators) {
            handle = ++lastHandle;
            iterators.put(handle, this);
        }
    }

    /** Whether the iterator stands on an entry. */
    public boolean hasNext() {
        boolean more = index < entries.size();
        if (!more) {
            synchronized (iterators) {
                iterators.remove(handle);
            }
        }
        return more;
    }

    public Obj key() {
        return Obj.of(entries.get(index).getKey());
    }

    public Obj value() {
        Object value = entries.get(index).getValue();
        return value instanceof Obj ? (Obj) value : Obj.of(value);
    }

    public static void Next(long iterator) {
        DictIterator found;
        synchronized (iterators) {
            found = iterators.get(iterator);
        }
        if (found != null) {
            found.index++;
        }
    }
}
