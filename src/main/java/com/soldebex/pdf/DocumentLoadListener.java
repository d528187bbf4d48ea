package com.soldebex.pdf;

/** Told about a document opened through the universal (conversion) path. */
public interface DocumentLoadListener {
}
