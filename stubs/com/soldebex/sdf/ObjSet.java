// Stand-in for the document engine's set of standalone SDF objects, here a maker of dictionaries
// (each with its handle).
package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;

public class ObjSet {

    public Obj createDict() throws PDFNetException {
        return Obj.register(new Obj());
    }
}
