// Stand-in for the document engine's converter of other file types to PDF. Plain for now: no
// conversion is started, so the handle is 0.
package com.soldebex.pdf;

import app.pdf.render.ConversionOptions;
import lib.viewer.render.DocumentRenderer;

public class Convert {

    /** Starts converting the file at the path; returns the conversion handle. */
    public static long UniversalConversion(String path, long options) {
        return 0L;
    }

    /** Starts converting the renderer's document with the options; returns the running conversion. */
    public static DocumentConversion universalConversion(DocumentRenderer renderer, ConversionOptions options) {
        return new DocumentConversion(0L);
    }
}
