// Stand-in for the document engine's 2D transform matrix: a native matrix handle.
package com.soldebex.common;

public class Matrix2D {

    public long impl;

    public Matrix2D(long impl) {
        this.impl = impl;
    }
}
