// Stand-in for the document engine's converter of other file types to PDF: it registers the file
// (a path, or a content reader) as a conversion and returns its handle; the view starts it with
// OpenUniversalDocumentNoDoc (see EngineDocuments: an image becomes a one-page PDF).
package com.soldebex.pdf;

import app.pdf.render.ConversionOptions;
import lib.viewer.render.DocumentRenderer;

public class Convert {

    /** Starts converting the file at the path; returns the conversion handle. */
    public static long UniversalConversion(String path, long options) {
        return EngineDocuments.newConversion(path, null);
    }

    /** Starts converting the renderer's document with the options; returns the running conversion. */
    public static DocumentConversion universalConversion(DocumentRenderer renderer, ConversionOptions options) {
        return new DocumentConversion(EngineDocuments.newConversion(null, renderer));
    }
}
