package viewer.core.page;

/** State of the visible area; PDFViewCtrl only holds a reference (viewportState). */
public class ViewportState {
}
