package pdfviewer.core.ui;

/** Cache of a document served over HTTP; PDFViewCtrl only holds a reference (myCache). */
public class ServerCache {
}
