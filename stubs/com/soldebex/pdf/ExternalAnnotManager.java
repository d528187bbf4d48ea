// Stand-in for the document engine's external (collaboration) annotation manager: a native handle
// and the static calls on it. Plain for now: no annotation is found, there is nothing to undo or
// redo, and a snapshot is empty.
package com.soldebex.pdf;

public class ExternalAnnotManager {

    public long nativePtr;

    /** Scrolls to the annotation with the id; returns its rectangle handle, 0 when not found. */
    public static long JumpToAnnotWithID(long manager, String annotId) {
        return 0L;
    }

    public static String GetNextRedoInfo(long manager) {
        return "";
    }

    public static String GetNextUndoInfo(long manager) {
        return "";
    }

    public static String TakeSnapshot(long manager, String path) {
        return "";
    }
}
