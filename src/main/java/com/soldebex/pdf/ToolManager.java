package com.soldebex.pdf;

import java.util.ArrayList;

/**
 * What the view is given with setToolManager and calls as its renderListener: the full
 * {@link PDFViewCtrl.PageViewListener} contract, which also answers the narrower views of it
 * the view's code uses.
 */
public interface ToolManager extends PDFViewCtrl.PageViewListener, InteractionListener, RenderListener, EdgeEffectListener {

    /** Tells the tools that pages were inserted; the list holds their page numbers. */
    void raisePagesAdded(ArrayList<Integer> pageList);
}
