package core.pdfview.tools;

/** Receiver the view registers with the renderer for a document's JavaScript events. */
public interface JsEventCallback {
}
