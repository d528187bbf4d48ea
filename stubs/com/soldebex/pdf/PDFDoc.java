// Stand-in for the document engine's PDF document: a native document handle and its pages. A
// document opened from a file is read with Apache PDFBox (page count, page boxes, page pixels);
// its handle finds it again when a view is given it (SetDoc), and a document made from the handle
// alone shares it. An encrypted file whose password is not empty stays unread (no pages) until
// initStdSecurityHandler is given its password.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.common.PDFNetIterator;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PDFDoc {

    private static final Map<Long, PDFDoc> opened = new HashMap<>();
    private static long lastHandle = 1000;

    /** The engine's document handle, handed to the view by SetDoc. */
    public long impl;

    private final ArrayList<Page> pages = new ArrayList<>();
    private PDDocument document;
    private PDFRenderer renderer;
    private String name = "";

    public PDFDoc(long impl) {
        this.impl = impl;
        PDFDoc known = fromHandle(impl);
        if (known != null) {
            document = known.document;
            renderer = known.renderer;
            name = known.name;
            pages.addAll(known.pages);
        }
    }

    /** Opens the PDF file at the path. */
    public PDFDoc(String filePath) throws PDFNetException {
        name = filePath;
        try {
            read(Loader.loadPDF(new File(filePath)));
        } catch (InvalidPasswordException e) {
            // read once the password is given
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage());
        }
        synchronized (opened) {
            impl = ++lastHandle;
            opened.put(impl, this);
        }
    }

    private static Rect box(PDRectangle r) throws PDFNetException {
        return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }

    /** The document opened under the handle, or null. */
    static PDFDoc fromHandle(long handle) {
        synchronized (opened) {
            return opened.get(handle);
        }
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Returns the page with the given 1-based number. */
    public Page getPage(int pageNumber) throws PDFNetException {
        if (pageNumber < 1 || pageNumber > pages.size()) {
            throw new PDFNetException("no page " + pageNumber);
        }
        return pages.get(pageNumber - 1);
    }

    // Page insertion and crop boxes (PageInsertListener, PdfViewerFragment).

    /** An iterator at the page with the given number; one past the last page is the end. */
    public PDFNetIterator i(int pageNumber) {
        return new PDFNetIterator(pageNumber);
    }

    /** The page count, under the name PageInsertListener calls. */
    public int g() {
        return getPageCount();
    }

    /**
     * Inserts a page made with Page(Rect, int) before the iterator's page (at the end for the
     * end iterator): a PDFBox page of its media box filled with its colour.
     */
    public static void PageInsert(long doc, long iterator, long page) throws PDFNetException {
        fromHandle(doc).insert((int) iterator, Page.fromHandle(page));
    }

    private synchronized void insert(int pageNumber, Page page) throws PDFNetException {
        Rect box = page.f();
        PDRectangle rect = new PDRectangle((float) box.getX1(), (float) box.getY1(), (float) box.getWidth(), (float) box.getHeight());
        PDPage pdPage = new PDPage(rect);
        try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
            content.setNonStrokingColor(new Color(page.color));
            content.addRect(rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getWidth(), rect.getHeight());
            content.fill();
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage());
        }
        if (pageNumber - 1 == pages.size()) {
            document.addPage(pdPage);
        } else {
            document.getPages().insertBefore(pdPage, document.getPage(pageNumber - 1));
        }
        pages.add(pageNumber - 1, page);
    }

    /** Sets the crop box of the page with the given number; the page is drawn cut to it. */
    public synchronized void setCropBox(int pageNumber, Rect box) throws PDFNetException {
        getPage(pageNumber).setCropBox(box);
        document.getPage(pageNumber - 1).setCropBox(new PDRectangle((float) box.getX1(), (float) box.getY1(),
                (float) box.getWidth(), (float) box.getHeight()));
    }

    /**
     * The part of the page's crop box that holds drawn content: the bounds of the pixels that are
     * not white when the page is drawn unrotated at one pixel per point; the crop box when none.
     */
    public synchronized Rect getContentBox(int pageNumber) throws PDFNetException {
        PDPage page = document.getPage(pageNumber - 1);
        PDRectangle crop = page.getCropBox();
        int rotation = page.getRotation();
        BufferedImage image;
        page.setRotation(0);
        try {
            image = renderer.renderImage(pageNumber - 1, 1f);
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage());
        } finally {
            page.setRotation(rotation);
        }
        int left = image.getWidth();
        int top = image.getHeight();
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return box(crop);
        }
        // pixel rows go down from the top of the crop box, page y goes up
        return new Rect(crop.getLowerLeftX() + left, crop.getUpperRightY() - bottom - 1,
                crop.getLowerLeftX() + right + 1, crop.getUpperRightY() - top);
    }

    /** PDFBox's document, where the engine's text and annotations (EngineText, EngineAnnots) are read. */
    PDDocument pdfBox() {
        return document;
    }

    /** Pages are drawn with only the annotations the filter lets through. */
    synchronized void setAnnotationsFilter(org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter filter) {
        renderer.setAnnotationsFilter(filter);
    }

    public String getDocumentName() {
        return name;
    }

    /** Returns whether the document opens without a password. */
    public boolean initSecurityHandler() {
        return document != null;
    }

    /** Returns whether the password opens the document (one that needs none is open already). */
    public boolean initStdSecurityHandler(String password) throws PDFNetException {
        if (document == null) {
            try {
                read(Loader.loadPDF(new File(name), password));
            } catch (InvalidPasswordException e) {
                return false;
            } catch (IOException e) {
                throw new PDFNetException(e.getMessage());
            }
        }
        return true;
    }

    /** Returns the handle of the document's security handler, 0 when it has none. */
    public static long GetSecurityHandler(long doc) {
        return 0L;
    }

    /**
     * The ARGB pixels of a part of the page drawn at the zoom (pixels per point, rotation
     * applied) on white: the part starts at (x, y) of the drawn page and is width by height.
     */
    synchronized int[] renderPixels(int pageNumber, double zoom, int x, int y, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // PDFBox clears the page with the background colour before drawing it
        g.setBackground(Color.WHITE);
        g.translate(-x, -y);
        renderer.renderPageToGraphics(pageNumber - 1, g, (float) zoom);
        g.dispose();
        return image.getRGB(0, 0, width, height, null, 0, width);
    }

    /** Takes the read document: its pages and its drawer. */
    private void read(PDDocument read) throws PDFNetException {
        document = read;
        renderer = new PDFRenderer(read);
        for (PDPage page : read.getPages()) {
            pages.add(new Page(box(page.getMediaBox()), box(page.getCropBox()), page.getRotation() / 90 & 3));
        }
    }
}
