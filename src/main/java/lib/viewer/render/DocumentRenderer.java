package lib.viewer.render;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document behind a content: URI for the converter. The stream is opened on first read
 * and closed by {@link #cancel()} or {@link #close()}.
 */
public class DocumentRenderer {
    public final Context context;
    public final Uri uri;
    public final int flags;
    private InputStream stream;
    private boolean cancelled;

    public DocumentRenderer(Context context, Uri uri, int flags) {
        this.context = context;
        this.uri = uri;
        this.flags = flags;
    }

    /** The document's bytes; null once cancelled or when the URI cannot be opened. */
    public synchronized InputStream open() throws IOException {
        if (cancelled) {
            return null;
        }
        // Opened once and then reused, so every caller shares one stream and its read position.
        if (stream == null) {
            stream = context.getContentResolver().openInputStream(uri);
        }
        return stream;
    }

    /** Stops reading: the converter finished or failed. */
    public synchronized void cancel() {
        // The flag keeps later open() calls from reopening the URI; close() alone lets the next
        // open() start over.
        cancelled = true;
        close();
    }

    public synchronized void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing left to read
            }
            // Cleared so a later open() reopens the URI unless cancelled.
            stream = null;
        }
    }
}
