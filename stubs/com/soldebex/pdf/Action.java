// Stand-in for the document engine's PDF action: a native action handle, its action dictionary and
// the static calls on handles that read its type and the next action in its chain. Plain for now:
// every handle reads as type 0 with no next action.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class Action {

    public long impl;
    public Object ref;

    public Action(long impl, Object ref) {
        this.impl = impl;
        this.ref = ref;
    }

    /** The action dictionary. */
    public Obj getObj() {
        return Obj.create(impl, ref);
    }

    public static int GetType(long action) throws PDFNetException {
        return 0;
    }

    /** The handle of the next action in the chain, 0 at its end. */
    public static long GetNext(long action) throws PDFNetException {
        return 0L;
    }
}
