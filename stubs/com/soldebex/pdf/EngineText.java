// Stand-in for the document engine's page text, text selection and text search. A page's text is
// read by Apache PDFBox's PDFTextStripper: each character with its box in page units (a quad of 8
// values), spaces and line breaks between words and lines without one. A view's selection is a
// part of the text of one or more pages: by a rectangle in view pixels, the characters whose middle
// lies in it (rectangular mode 1) or all text in reading order from the first such character to
// the last (structural mode 0). A selection handle names such a part of one page. Finding looks for
// the pattern in the pages' text from the current selection (or the given canvas's first page),
// page after page, round to where it started.
package com.soldebex.pdf;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EngineText {

    /** A page's characters and, for each, its quad in page units (null for a space or break). */
    static final class PageText {
        final StringBuilder text = new StringBuilder();
        final List<double[]> quads = new ArrayList<>();

        void add(char c, double[] quad) {
            text.append(c);
            quads.add(quad);
        }
    }

    /** The chosen characters of one page. */
    static final class Part {
        final int page;
        final PageText text;
        final boolean[] chosen;

        Part(int page, PageText text) {
            this.page = page;
            this.text = text;
            chosen = new boolean[text.text.length()];
        }

        boolean any() {
            for (boolean c : chosen) {
                if (c) {
                    return true;
                }
            }
            return false;
        }

        /** The chosen characters; a gap between them reads as a space, or a break if it holds one. */
        String string() {
            StringBuilder s = new StringBuilder();
            String gap = "";
            for (int i = 0; i < chosen.length; i++) {
                char c = text.text.charAt(i);
                if (chosen[i]) {
                    s.append(s.length() > 0 ? gap : "").append(c);
                    gap = "";
                } else if (c == '\n' || gap.isEmpty()) {
                    gap = c == '\n' ? "\n" : " ";
                }
            }
            return s.toString();
        }

        double[] quads() {
            List<double[]> quads = new ArrayList<>();
            for (int i = 0; i < chosen.length; i++) {
                if (chosen[i] && text.quads.get(i) != null) {
                    quads.add(text.quads.get(i));
                }
            }
            double[] all = new double[8 * quads.size()];
            for (int i = 0; i < quads.size(); i++) {
                System.arraycopy(quads.get(i), 0, all, 8 * i, 8);
            }
            return all;
        }
    }

    private static final Map<PDFDoc, Map<Integer, PageText>> texts = new WeakHashMap<>();
    /** Each view's selection, one part per page in page order. */
    private static final Map<Long, List<Part>> selections = new HashMap<>();
    private static final Map<Long, Integer> modes = new HashMap<>();
    private static final Map<Long, Part> handles = new HashMap<>();
    private static long lastHandle;

    static synchronized PageText text(PDFDoc doc, int page) {
        return texts.computeIfAbsent(doc, d -> new HashMap<>()).computeIfAbsent(page, p -> read(doc, p));
    }

    private static PageText read(PDFDoc doc, int page) {
        PageText text = new PageText();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        double x = p.getTextMatrix().getTranslateX();
                        double y = p.getTextMatrix().getTranslateY();
                        double w = p.getWidthDirAdj();
                        double h = p.getHeightDir();
                        double[] quad = {x, y, x + w, y, x + w, y + h, x, y + h};
                        for (char c : p.getUnicode().toCharArray()) {
                            text.add(c, quad);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    text.add(' ', null);
                }

                @Override
                protected void writeLineSeparator() {
                    text.add('\n', null);
                }
            };
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            stripper.getText(doc.pdfBox());
        } catch (IOException e) {
            // a page whose text can't be read has none
        }
        return text;
    }

    static synchronized void setMode(long view, int mode) {
        modes.put(view, mode);
    }

    /** The shown pages, in page order. */
    private static TreeSet<Integer> shownPages(ShadowPDFViewCtrl.ViewState view) {
        TreeSet<Integer> pages = new TreeSet<>();
        double[] rects = view.visibleRects();
        for (int i = 0; i < rects.length; i += 5) {
            pages.add((int) rects[i]);
        }
        return pages;
    }

    /** The characters of the shown pages whose middle lies in the view rectangle, one part a page. */
    private static List<Part> inRect(ShadowPDFViewCtrl.ViewState view, double x1, double y1, double x2, double y2) {
        List<Part> parts = new ArrayList<>();
        if (view.doc == null) {
            return parts;
        }
        for (int page : shownPages(view)) {
            Part part = new Part(page, text(view.doc, page));
            for (int i = 0; i < part.chosen.length; i++) {
                double[] q = part.text.quads.get(i);
                if (q != null) {
                    double[] p = view.pageToCanvas((q[0] + q[2]) / 2, (q[1] + q[5]) / 2, page);
                    double x = p[0] - view.scrollX;
                    double y = p[1] - view.scrollY;
                    part.chosen[i] = x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2);
                }
            }
            if (part.any()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static synchronized boolean isTextIn(ShadowPDFViewCtrl.ViewState view, double x1, double y1, double x2, double y2) {
        return !inRect(view, x1, y1, x2, y2).isEmpty();
    }

    /** Selects by the view rectangle in the view's mode; returns whether text was selected. */
    static synchronized boolean selectRect(long handle, ShadowPDFViewCtrl.ViewState view, double x1, double y1, double x2, double y2) {
        List<Part> parts = inRect(view, x1, y1, x2, y2);
        if (modes.getOrDefault(handle, 0) == 0 && !parts.isEmpty()) {
            // reading order: everything from the first chosen character to the last
            boolean[] first = parts.get(0).chosen;
            boolean[] last = parts.get(parts.size() - 1).chosen;
            int from = 0;
            while (!first[from]) {
                from++;
            }
            int to = last.length - 1;
            while (!last[to]) {
                to--;
            }
            int firstPage = parts.get(0).page;
            int lastPage = parts.get(parts.size() - 1).page;
            parts.clear();
            for (int page = firstPage; page <= lastPage; page++) {
                Part part = new Part(page, text(view.doc, page));
                int start = page == firstPage ? from : 0;
                int end = page == lastPage ? to : part.chosen.length - 1;
                for (int i = start; i <= end; i++) {
                    part.chosen[i] = true;
                }
                parts.add(part);
            }
        }
        selections.put(handle, parts);
        return !parts.isEmpty();
    }

    static synchronized void select(long view, long selection) {
        List<Part> parts = new ArrayList<>();
        Part part = handles.get(selection);
        if (part != null && part.any()) {
            parts.add(part);
        }
        selections.put(view, parts);
    }

    static synchronized List<Part> selection(long view) {
        return selections.getOrDefault(view, new ArrayList<>());
    }

    /** A new handle naming the view's selection on the page (empty when it has none there). */
    static synchronized long handleOf(long view, int page) {
        for (Part part : selection(view)) {
            if (part.page == page) {
                return handleOf(part);
            }
        }
        return handleOf(new Part(page, new PageText()));
    }

    static synchronized long handleOf(Part part) {
        handles.put(++lastHandle, part);
        return lastHandle;
    }

    static synchronized Part part(long selection) {
        return handles.get(selection);
    }

    /**
     * The next hit of the pattern after the view's selection (before it when not forward), or
     * from the canvas's first page, going round the document; null when there is none.
     */
    static synchronized Part find(long handle, ShadowPDFViewCtrl.ViewState view, String pattern, boolean matchCase,
            boolean wholeWord, boolean regexp, boolean forward, int canvas) {
        int count = view.pageCount();
        if (count == 0 || pattern.isEmpty()) {
            return null;
        }
        String expression = regexp ? pattern : Pattern.quote(pattern);
        Pattern compiled = Pattern.compile(wholeWord ? "\\b(?:" + expression + ")\\b" : expression,
                matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        List<Part> selected = selection(handle);
        int page;
        int from;
        if (selected.isEmpty()) {
            int[] row = view.rows().get(Math.max(0, view.rowOf(canvas)));
            page = Math.min(row[0], row[row.length - 1]);
            from = forward ? 0 : Integer.MAX_VALUE;
        } else {
            Part part = selected.get(forward ? selected.size() - 1 : 0);
            page = part.page;
            from = forward ? part.chosen.length : 0;
            while (forward ? from > 0 && !part.chosen[from - 1] : from < part.chosen.length && !part.chosen[from]) {
                from += forward ? -1 : 1;
            }
        }
        for (int step = 0; step <= count; step++) {
            PageText text = text(view.doc, page);
            Matcher m = compiled.matcher(text.text);
            int start = -1;
            int end = -1;
            if (forward) {
                if (m.find(Math.min(from, text.text.length()))) {
                    start = m.start();
                    end = m.end();
                }
            } else {
                while (m.find() && m.start() < from) {
                    start = m.start();
                    end = m.end();
                }
            }
            if (start >= 0 && end > start) {
                Part hit = new Part(page, text);
                for (int i = start; i < end; i++) {
                    hit.chosen[i] = true;
                }
                return hit;
            }
            page = forward ? page % count + 1 : (page + count - 2) % count + 1;
            from = forward ? 0 : Integer.MAX_VALUE;
        }
        return null;
    }
}
