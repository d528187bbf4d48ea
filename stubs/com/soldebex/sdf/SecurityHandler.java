// Stand-in for the document engine's security handler of a document: a native handle (0 for none)
// and the permission check on it. Plain for now: every permission is granted.
package com.soldebex.sdf;

public class SecurityHandler {

    public long impl;
    public Object ref;

    public SecurityHandler(long impl, Object ref) {
        this.impl = impl;
        this.ref = ref;
    }

    public static boolean GetPermission(long handler, int permission) {
        return true;
    }
}
