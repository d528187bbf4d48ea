package com.soldebex.pdf;

/** Shows progress while a universal (converted) document loads. */
public interface UniversalDocumentProgressIndicatorListener {
}
