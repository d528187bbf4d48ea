package internal.viewer.cache;

import com.soldebex.pdf.Rect;

/** What the view keeps about one page: its page box (null until read again). */
public class PageInfo {
    /**
     * Null until the box is read; callers must check before use.
     */
    public Rect box;
}
