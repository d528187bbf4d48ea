// Stand-in for the document engine's data filter (a source of bytes): a native filter handle.
package com.soldebex.filters;

public class Filter {

    public long impl;
}
