// Stand-in for the document engine's iterator over an SDF dictionary: a native iterator handle,
// the current key and value, and the static call that advances it. Plain for now: it is empty.
package com.soldebex.sdf;

public class DictIterator {

    public long handle;

    public boolean hasNext() {
        return false;
    }

    public Obj key() {
        return new Obj();
    }

    public Obj value() {
        return new Obj();
    }

    public static void Next(long iterator) {
    }
}
