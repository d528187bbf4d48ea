package app.pdf.render;

/** Options for converting a non-PDF document (PDFViewCtrl.openUniversalDocument). */
public class ConversionOptions {
}
