package com.soldebex.pdf.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that lays its items out in a grid.
 */
public class SimpleRecyclerView extends RecyclerView {

    public SimpleRecyclerView(Context context) {
        super(context);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the list up as a grid of spanCount columns.
     */
    public void t0(int spanCount) {
        // Replaces any earlier layout manager. GridLayoutManager rejects a spanCount below 1, so
        // callers must pass at least one column.
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }
}
