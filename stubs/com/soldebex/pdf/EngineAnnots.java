// Stand-in for the document engine's annotations and links, as Apache PDFBox reads them from the
// pages. Each annotation gets a handle the first time its page is asked for; its rectangle is
// shown where the view shows its page. A hidden annotation is left out when its document draws
// pages. A link's target page is its destination's page, directly or through its go-to action,
// a named destination looked up in the document.
package com.soldebex.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class EngineAnnots {

    /** An annotation of a page, under its handle. */
    static final class Entry {
        final PDFDoc doc;
        final int page;
        final PDAnnotation annot;
        final long handle;

        Entry(PDFDoc doc, int page, PDAnnotation annot, long handle) {
            this.doc = doc;
            this.page = page;
            this.annot = annot;
            this.handle = handle;
        }
    }

    private static final Map<PDFDoc, Map<Integer, List<Entry>>> pages = new WeakHashMap<>();
    private static final Map<Long, Entry> handles = new HashMap<>();
    private static final Set<PDAnnotation> hidden = new HashSet<>();
    private static long lastHandle = 1L << 40;

    static synchronized List<Entry> onPage(PDFDoc doc, int page) {
        return pages.computeIfAbsent(doc, d -> new HashMap<>()).computeIfAbsent(page, p -> {
            List<Entry> entries = new ArrayList<>();
            try {
                for (PDAnnotation annot : doc.pdfBox().getPage(p - 1).getAnnotations()) {
                    Entry entry = new Entry(doc, p, annot, ++lastHandle);
                    handles.put(entry.handle, entry);
                    entries.add(entry);
                }
            } catch (IOException | RuntimeException e) {
                // a page whose annotations can't be read has none
            }
            return entries;
        });
    }

    static synchronized Entry of(long handle) {
        return handles.get(handle);
    }

    /** The annotations of the shown pages, in page order. */
    static List<Entry> shown(ShadowPDFViewCtrl.ViewState view) {
        List<Entry> entries = new ArrayList<>();
        double[] rects = view.visibleRects();
        for (int i = 0; i < rects.length; i += 5) {
            entries.addAll(onPage(view.doc, (int) rects[i]));
        }
        return entries;
    }

    /** The annotation's rectangle in view pixels: left, top, right, bottom. */
    static double[] screenRect(ShadowPDFViewCtrl.ViewState view, Entry entry) {
        PDRectangle r = entry.annot.getRectangle();
        double[] a = view.pageToCanvas(r.getLowerLeftX(), r.getUpperRightY(), entry.page);
        double[] b = view.pageToCanvas(r.getUpperRightX(), r.getLowerLeftY(), entry.page);
        return new double[] {Math.min(a[0], b[0]) - view.scrollX, Math.min(a[1], b[1]) - view.scrollY,
                Math.max(a[0], b[0]) - view.scrollX, Math.max(a[1], b[1]) - view.scrollY};
    }

    /**
     * The handle of the shown annotation nearest the view point within the radius, 0 for none;
     * nearer than the small distance counts as on it, and of those on it the last drawn (topmost).
     */
    static long at(ShadowPDFViewCtrl.ViewState view, double x, double y, double radius, double near) {
        long found = 0;
        double best = radius;
        for (Entry entry : shown(view)) {
            double[] r = screenRect(view, entry);
            double dx = Math.max(0, Math.max(r[0] - x, x - r[2]));
            double dy = Math.max(0, Math.max(r[1] - y, y - r[3]));
            double distance = Math.hypot(dx, dy) < near ? 0 : Math.hypot(dx, dy);
            if (distance <= best) {
                best = distance;
                found = entry.handle;
            }
        }
        return found;
    }

    /** The handles of the shown annotations meeting the view rectangle. */
    static long[] in(ShadowPDFViewCtrl.ViewState view, double x1, double y1, double x2, double y2) {
        List<Long> found = new ArrayList<>();
        for (Entry entry : shown(view)) {
            double[] r = screenRect(view, entry);
            if (r[0] <= Math.max(x1, x2) && r[2] >= Math.min(x1, x2) && r[1] <= Math.max(y1, y2) && r[3] >= Math.min(y1, y2)) {
                found.add(entry.handle);
            }
        }
        long[] handles = new long[found.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = found.get(i);
        }
        return handles;
    }

    /** Hides or shows the annotation where its document draws pages. */
    static synchronized void setHidden(Entry entry, boolean hide) {
        if (hide) {
            hidden.add(entry.annot);
        } else {
            hidden.remove(entry.annot);
        }
        entry.doc.setAnnotationsFilter(annot -> !isHidden(annot));
    }

    private static synchronized boolean isHidden(PDAnnotation annot) {
        return hidden.contains(annot);
    }

    /** The page a link goes to, 0 when the annotation is no link to a page. */
    static int target(Entry entry) {
        if (!(entry.annot instanceof PDAnnotationLink)) {
            return 0;
        }
        PDAnnotationLink link = (PDAnnotationLink) entry.annot;
        try {
            PDDestination destination = link.getDestination();
            if (destination == null && link.getAction() instanceof PDActionGoTo) {
                destination = ((PDActionGoTo) link.getAction()).getDestination();
            }
            PDDocument document = entry.doc.pdfBox();
            if (destination instanceof PDNamedDestination) {
                destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
            }
            if (destination instanceof PDPageDestination) {
                return ((PDPageDestination) destination).retrievePageNumber() + 1;
            }
        } catch (IOException e) {
            // a link that can't be read goes nowhere
        }
        return 0;
    }
}
