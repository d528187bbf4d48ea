package app.viewer.ui;

/** Rendering help of the viewer UI; PDFViewCtrl only holds a reference (renderHelper). */
public class RenderHelper {
}
