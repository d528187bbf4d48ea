// Stand-in for the document engine's action parameter: an action together with the native handle
// of the parameter the view executes.
package com.soldebex.pdf;

public class ActionParameter {

    public Action action;
    public long nativePtr;
}
