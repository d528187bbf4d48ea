package com.soldebex.pdf;

/** The text-search host as the view holds it: given to setTextSearchListener, told each search's outcome. */
public interface TextSearchListener extends PDFViewCtrl.FindTextHost {
}
