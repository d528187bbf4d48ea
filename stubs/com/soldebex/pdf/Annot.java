// Stand-in for the document engine's annotation: a native annotation handle and the object that
// owns it. The handle is also the annotation's id in the view's hidden-annotation set.
package com.soldebex.pdf;

public class Annot {

    public long nativeHandle;
    public Object ref;

    public Annot(long nativeHandle, Object ref) {
        this.nativeHandle = nativeHandle;
        this.ref = ref;
    }
}
