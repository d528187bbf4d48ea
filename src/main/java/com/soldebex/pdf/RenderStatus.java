package com.soldebex.pdf;

/**
 * Whether the view is waiting for rendered content: set when a page animation ends (the pages
 * need tiles at their new size), cleared when there is nothing to wait for.
 */
public class RenderStatus {
    public boolean pending;

    public void update() {
        pending = true;
    }

    /**
     * A null status is ignored, so callers need not check for one.
     */
    public static void setPending(RenderStatus status, boolean pending) {
        if (status != null) {
            status.pending = pending;
        }
    }
}
