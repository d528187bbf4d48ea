// Stand-in for the document engine's optional-content (layer) context: a native context handle and
// the object that owns it.
package com.soldebex.pdf.ocg;

public class Context {

    public long a;
    public Object ref;

    public Context(long a, Object ref) {
        this.a = a;
        this.ref = ref;
    }
}
