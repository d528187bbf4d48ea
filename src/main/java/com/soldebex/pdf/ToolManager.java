package com.soldebex.pdf;

/**
 * What the view is given with setToolManager and calls as its renderListener: the full
 * {@link PDFViewCtrl.PageViewListener} contract, which also answers the narrower views of it
 * the view's code uses.
 */
public interface ToolManager extends PDFViewCtrl.PageViewListener, InteractionListener, RenderListener, EdgeEffectListener {
}
