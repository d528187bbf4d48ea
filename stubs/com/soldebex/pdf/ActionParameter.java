// Stand-in for the document engine's action parameter: an action together with the native handle
// of the parameter the view executes (the stand-in engine runs the action of the annotation with
// that handle, see EngineAnnots).
package com.soldebex.pdf;

public class ActionParameter {

    public Action action;
    public long nativePtr;
}
