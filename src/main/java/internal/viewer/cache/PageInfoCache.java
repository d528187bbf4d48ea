package internal.viewer.cache;

import android.util.SparseArray;

/** {@link PageInfo} by page number, created on first request. */
public class PageInfoCache {
    public final SparseArray<PageInfo> pages = new SparseArray<>();

    /**
     * Never returns null: a missing page gets an empty entry, kept for later calls.
     */
    public PageInfo get(int page) {
        PageInfo info = pages.get(page);
        if (info == null) {
            info = new PageInfo();
            pages.put(page, info);
        }
        return info;
    }
}
