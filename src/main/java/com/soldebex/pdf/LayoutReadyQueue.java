package com.soldebex.pdf;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Work put off until the view has its first sized layout with a document. */
public class LayoutReadyQueue extends ConcurrentLinkedQueue<Runnable> {

    /** Runs and removes the queued work, in order. */
    public void flush() {
        Runnable work;
        // Work queued while flushing also runs before flush returns; the queue can be added to
        // from other threads.
        while ((work = poll()) != null) {
            work.run();
        }
    }
}
