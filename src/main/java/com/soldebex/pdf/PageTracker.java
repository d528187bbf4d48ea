package com.soldebex.pdf;

/** Follows the page the view shows; PDFViewCtrl only holds a reference (pageTracker). */
public class PageTracker {
}
