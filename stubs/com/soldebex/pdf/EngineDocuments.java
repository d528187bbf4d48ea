// Stand-in for the document engine's document sources and document locks. A URL is fetched
// through the view's own HTTP client (PDFViewCtrl.PrivateDownloader, given a request dictionary
// and a response dictionary by handle) into the cache file, then opened (with the password when
// it needs one). A conversion turns an image file into a one-page PDF through PDFBox; anything
// else fails. Both run on a worker thread and report as the engine does, through the view's
// RenderCallback: OPENED, PAGE for each page, FINISHED, or FAILED with a message. Each document
// (or a view without one) has a read-write lock.
package com.soldebex.pdf;

import com.soldebex.sdf.DictIterator;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import lib.viewer.render.DocumentRenderer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class EngineDocuments {

    static final int PAGE = 0;
    static final int FINISHED = 4;
    static final int FAILED = 5;
    static final int OPENED = 6;

    /** Conversion status: done, converting, failed (as PDFViewCtrl.ConversionStatus counts). */
    static final int CONVERTED = 0;
    static final int CONVERTING = 1;
    static final int NOT_CONVERTED = 2;

    /** Where a source's events go (the view's PartDownloadedProcCallback). */
    interface Report {
        void event(int status, long handle, int part, int size, String message);
    }

    /** A file to convert, from a path or a content reader, and how far it got. */
    static final class Conversion {
        String path;
        DocumentRenderer renderer;
        volatile int status = CONVERTING;
    }

    private static final Map<Object, ReentrantReadWriteLock> locks = new WeakHashMap<>();
    private static final Map<Long, Conversion> conversions = new HashMap<>();
    /** Per view, the document its latest source opened (0 while it is still coming). */
    private static final Map<Long, long[]> sources = new HashMap<>();
    private static long lastConversion;

    private EngineDocuments() {
    }

    /** The lock of a document (or of a view without one). */
    static synchronized ReentrantReadWriteLock lock(Object owner) {
        return locks.computeIfAbsent(owner, key -> new ReentrantReadWriteLock());
    }

    static synchronized long newConversion(String path, DocumentRenderer renderer) {
        Conversion conversion = new Conversion();
        conversion.path = path;
        conversion.renderer = renderer;
        conversions.put(++lastConversion, conversion);
        return lastConversion;
    }

    static synchronized int status(long conversion) {
        Conversion found = conversions.get(conversion);
        return found == null ? NOT_CONVERTED : found.status;
    }

    /** Whether the document is the one the view's latest source opened. */
    static synchronized boolean isCurrent(long view, long doc) {
        long[] source = sources.get(view);
        return source != null && source[0] == doc;
    }

    /** The view closed its document: what its source still reports is not for it. */
    static synchronized void forget(long view) {
        sources.remove(view);
    }

    private static synchronized long[] newSource(long view) {
        long[] source = new long[1];
        sources.put(view, source);
        return source;
    }

    /** Fetches the URL through the view's HTTP client, then opens what came. */
    static void openUrl(long view, String url, String cacheFile, String password, long options, Report report) {
        long[] source = newSource(view);
        new Thread(() -> {
            try {
                ObjSet objects = new ObjSet();
                Obj request = objects.createDict();
                Obj.PutString(request.handle, "url", url);
                Obj.PutString(request.handle, "method", "get");
                long headers = Obj.PutDict(request.handle, "headers");
                Obj given = Obj.create(Obj.FindObj(options, "headers"), null);
                if (given != null) {
                    for (DictIterator it = given.getDictIterator(); it.hasNext(); DictIterator.Next(it.handle)) {
                        Obj.PutString(headers, it.key().getName(), it.value().getAsString());
                    }
                }
                Obj response = objects.createDict();
                PDFViewCtrl.PrivateDownloader.partDownloadRequested(request.handle, response.handle);
                Object status = response.get("status");
                Object body = response.get("response_body");
                if (!(status instanceof Double) || (Double) status != 200 || !(body instanceof byte[])) {
                    Object message = response.get("message");
                    report.event(FAILED, 0L, 0, 0, message != null ? message.toString() : "HTTP status " + status);
                    return;
                }
                File file = cacheFile.isEmpty() ? File.createTempFile("download", ".pdf") : new File(cacheFile);
                if (cacheFile.isEmpty()) {
                    file.deleteOnExit();
                }
                Files.write(file.toPath(), (byte[]) body);
                open(source, new PDFDoc(file.getPath()), password, report);
            } catch (Exception e) {
                report.event(FAILED, 0L, 0, 0, String.valueOf(e.getMessage()));
            }
        }, "engine-download").start();
    }

    /** Converts the conversion's file into a PDF, then opens it. */
    static void convert(long view, long handle, Report report) {
        long[] source = newSource(view);
        Conversion conversion;
        synchronized (EngineDocuments.class) {
            conversion = conversions.get(handle);
        }
        new Thread(() -> {
            try {
                File input = conversion.path != null ? new File(conversion.path) : File.createTempFile("convert", "");
                if (conversion.path == null) {
                    input.deleteOnExit();
                    try (InputStream in = conversion.renderer.open()) {
                        Files.copy(in, input.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        conversion.renderer.cancel();
                    }
                }
                File output = File.createTempFile("converted", ".pdf");
                output.deleteOnExit();
                try (PDDocument pdf = new PDDocument()) {
                    PDImageXObject image = PDImageXObject.createFromFileByContent(input, pdf);
                    PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
                    pdf.addPage(page);
                    try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                        content.drawImage(image, 0, 0);
                    }
                    pdf.save(output);
                }
                open(source, new PDFDoc(output.getPath()), "", report);
                conversion.status = CONVERTED;
            } catch (Exception e) {
                conversion.status = NOT_CONVERTED;
                report.event(FAILED, 0L, 0, 0, "cannot convert: " + e.getMessage());
            }
        }, "engine-conversion").start();
    }

    /** Reports the document opened, each of its pages, and the end. */
    private static void open(long[] source, PDFDoc doc, String password, Report report) throws Exception {
        if (!doc.initSecurityHandler() && !doc.initStdSecurityHandler(password)) {
            report.event(FAILED, 0L, 0, 0, "wrong password");
            return;
        }
        synchronized (EngineDocuments.class) {
            source[0] = doc.impl;
        }
        report.event(OPENED, doc.impl, 0, 0, "");
        for (int page = 1; page <= doc.getPageCount(); page++) {
            report.event(PAGE, doc.impl, page, page, "");
        }
        report.event(FINISHED, doc.impl, 0, 0, "");
    }
}
