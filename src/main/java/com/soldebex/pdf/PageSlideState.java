package com.soldebex.pdf;

/** The page stepper as the layout code reads it: where a slide between canvases stands. */
public class PageSlideState extends LayoutHelper {
}
