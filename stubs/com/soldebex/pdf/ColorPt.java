// Stand-in for the document engine's colour point: a native colour handle.
package com.soldebex.pdf;

public class ColorPt {

    public long a;
}
