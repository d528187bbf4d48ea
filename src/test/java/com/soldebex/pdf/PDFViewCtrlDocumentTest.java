/*
 * Checks how PDFViewCtrl opens documents: encrypted files behind its password dialog, URLs served
 * by a local HttpServer, and images passed through document conversion, plus the read and write
 * document locks and the pause, resume, close and destroy sequence. Asynchronous steps report
 * through a ToolManager proxy and conversion listeners into the shared events list, and await
 * polls the main looper until the expected event shows up; pixels are read from the middle of a
 * ViewHarness drawing.
 */
package com.soldebex.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewCtrlDocumentTest {

    /**
     * Opaque ARGB values compared against drawn pixels.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PDFViewCtrl view;
    /**
     * Filled by recorder and the conversion listeners in call order; JUnit makes a new instance
     * per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    // One 200x300 point page of the colour; encrypted with the user password when one is given.
    private File pdf(float r, float g, float b, String password) throws Exception {
        File file = folder.newFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 300));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.setNonStrokingColor(r, g, b);
                content.addRect(0, 0, 200, 300);
                content.fill();
            }
            // With a password the file gets that user password and a fixed owner password, so
            // opening it needs the password dialog.
            if (password != null) {
                doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            doc.save(file);
        }
        return file;
    }

    private PDFViewCtrl newView() {
        // Also stores the view in the field the helpers read.
        return view = ViewHarness.newView();
    }

    private void layout() {
        ViewHarness.layout(view);
    }

    private int middle() {
        return ViewHarness.draw(view).getPixel(150, 200);
    }

    // Runs the main looper until the engine's worker has reported the end.
    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds: the sleep gives the worker thread time
        // and idling the main looper runs what it posted; the final assert fails the test on
        // timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // A tool manager that writes down the control's opened and download events.
    private ToolManager recorder() {
        return (ToolManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ToolManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onControlReady")) {
                        events.add("opened");
                    } else if (method.getName().equals("onDocumentDownloadEvent")) {
                        events.add(String.valueOf(args[0]));
                    }
                    // Boolean methods answer false because a proxy returning null for a primitive
                    // return type throws NullPointerException; other methods get null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    // Whether another thread gets the read lock within 20 ms (it lets it go again).
    private boolean readsElsewhere() {
        // && calls unlockRead only when the lock was taken, so a successful probe leaves no lock
        // behind; the result is false whenever another thread holds the lock past 20 ms.
        Callable<Boolean> read = () -> view.tryLockRead(20) && view.unlockRead();
        try {
            return Executors.newSingleThreadExecutor().submit(read).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void encryptedDocumentOpensWithItsPassword() throws Exception {
        newView().setDoc(new PDFDoc(pdf(1, 0, 0, "secret").getPath()));
        // An encrypted file puts up the password dialog and leaves getDoc null until the right
        // password is given.
        PDFViewCtrl.PageDialog dialog = view.alertDialog;
        assertTrue(dialog.isShowing());
        assertNull(view.getDoc());
        dialog.passwordInput.setText("secret");
        // The Done key on the password field submits it like the positive button.
        dialog.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        layout();
        assertEquals(1, view.getPageCount());
        assertEquals(RED, middle());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheThirdEndsTheDialog() throws Exception {
        newView().setDoc(new PDFDoc(pdf(1, 0, 0, "secret").getPath()));
        PDFViewCtrl.PageDialog dialog = view.alertDialog;
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertTrue(dialog.isShowing());
            dialog.passwordInput.setText("wrong");
            dialog.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Each wrong attempt clears the field; after the third the dialog closes with a toast
            // and no document is set.
            assertEquals("", dialog.passwordInput.getText().toString());
        }
        assertFalse(dialog.isShowing());
        assertEquals("Opening document failed - incorrect password.", ShadowToast.getTextOfLatestToast());
        assertNull(view.getDoc());
    }

    @Test
    public void aWrongPasswordWithOkKeepsTheDialogForAnotherTry() throws Exception {
        newView().setDoc(new PDFDoc(pdf(1, 0, 0, "secret").getPath()));
        PDFViewCtrl.PageDialog dialog = view.alertDialog;
        // The main looper is idled around each click so pending dialog work finishes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.passwordInput.setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("", dialog.passwordInput.getText().toString());
        dialog.passwordInput.setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        layout();
        assertEquals(RED, middle());
    }

    private HttpServer serve(byte[] body, int status, List<String> requests) throws Exception {
        // Port 0 lets the system pick a free port, read back later with getAddress; each request
        // is recorded as method and path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void openUrlDownloadsFromTheServerAndShowsTheDocument() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = serve(Files.readAllBytes(pdf(0, 0, 1, null).toPath()), 200, requests);
        try {
            newView().setToolManager(recorder());
            view.addConversionProgressListener((status, pages) -> events.add(status + " " + pages));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf";
            view.openUrl(url, folder.getRoot() + "/cache.pdf", null, null);
            await(() -> events.contains("FINISHED"));
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("GET /doc.pdf"), requests);
        // 'opened' comes from onControlReady, 'PROGRESS 1' from the conversion listener, and
        // 'PAGE' and 'FINISHED' from download events; exactly one GET must reach the server.
        assertEquals(List.of("opened", "PROGRESS 1", "PAGE", "FINISHED"), events);
        layout();
        assertEquals(BLUE, middle());
    }

    @Test
    public void openUrlReportsAFailedDownload() throws Exception {
        HttpServer server = serve(new byte[] {'n', 'o'}, 404, new ArrayList<>());
        try {
            newView().setToolManager(recorder());
            view.openUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/gone.pdf", null, null, null);
            await(() -> events.contains("FAILED"));
        } finally {
            server.stop(0);
        }
        // A 404 yields only the FAILED download event, with no ready call and no document.
        assertEquals(List.of("FAILED"), events);
        assertNull(view.getDoc());
    }

    @Test
    public void aRequestThatReachesNoServerAnswersWithAnError() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 gives a port that nothing is likely to be
        // listening on now.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // One URL without a scheme and one whose connection is refused; both must come back as
        // status 400 with an exception message.
        for (String url : new String[] {"no url", "http://127.0.0.1:" + closedPort + "/doc.pdf"}) {
            ObjSet objects = new ObjSet();
            Obj request = objects.createDict();
            Obj.PutString(request.handle, "url", url);
            Obj.PutString(request.handle, "method", "get");
            Obj response = objects.createDict();
            PDFViewCtrl.PrivateDownloader.partDownloadRequested(request.handle, response.handle);
            // The status reads back as a Double, hence 400.0.
            assertEquals(400.0, response.get("status"));
            assertTrue(response.get("message").toString().contains("Exception"));
        }
    }

    @Test
    public void imageFileIsConvertedAndShown() throws Exception {
        File png = folder.newFile("picture.png");
        // A 40x30 solid red PNG, so the converted page must be red in the middle.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 40, 30);
        ImageIO.write(image, "png", png);
        newView().addConversionProgressListener((status, pages) -> events.add(status + " " + pages));
        DocumentConversion conversion = view.openUniversalDocument(Uri.fromFile(png), null);
        await(() -> events.contains("FINISHED 0"));
        // Conversion reports 'PROGRESS 1' then 'FINISHED 0' with no download events, and the one
        // page it makes is red.
        assertEquals(List.of("PROGRESS 1", "FINISHED 0"), events);
        assertEquals(0, conversion.getConversionStatus());
        layout();
        assertEquals(1, view.getPageCount());
        assertEquals(RED, middle());
    }

    @Test
    public void fileThatIsNoImageFailsToConvert() throws Exception {
        File text = folder.newFile("notes.txt");
        Files.writeString(text.toPath(), "plain words");
        newView().addConversionProgressListener((status, pages) -> events.add(status + " " + pages));
        DocumentConversion conversion = view.openUniversalDocument(Uri.fromFile(text), null);
        await(() -> events.contains("FAILED 0"));
        // Plain text is not an image: the conversion ends with FAILED, status 2, and no document.
        assertEquals(2, conversion.getConversionStatus());
        assertNull(view.getDoc());
    }

    @Test
    public void locksKeepOtherThreadsOut() throws Exception {
        newView().setDoc(new PDFDoc(pdf(1, 0, 0, null).getPath()));
        // docLock(false) holds the lock so another thread cannot read; after unlockDoc it can.
        view.docLock(false);
        assertFalse(readsElsewhere());
        assertTrue(view.unlockDoc());
        assertTrue(readsElsewhere());
        // A read lock is shared, so another reader still gets in.
        view.docLockRead();
        assertTrue(readsElsewhere());
        assertTrue(view.unlockRead());
        boolean[] lockedDuringTask = new boolean[1];
        // The two-argument docLock runs the task while locked and releases afterwards, so the
        // probe fails inside the task and succeeds after it.
        view.docLock(true, () -> lockedDuringTask[0] = !readsElsewhere());
        assertTrue(lockedDuringTask[0]);
        assertTrue(readsElsewhere());
    }

    @Test
    public void pauseStopsRenderingResumeRendersAndCloseReleasesTheDocument() throws Exception {
        newView().setDoc(new PDFDoc(pdf(1, 0, 0, null).getPath()));
        ViewHarness.measure(view);
        view.pause();
        // While paused, a rendering request must not draw the red page; onResume2 must draw it.
        view.requestRendering();
        assertNotEquals(RED, middle());
        view.onResume2();
        assertEquals(RED, middle());
        // closeDoc drops the document and its pages from the view; after destroyDoc any further
        // docLock throws PDFNetException.
        view.closeDoc();
        assertNull(view.getDoc());
        assertEquals(0, view.getPageCount());
        assertNotEquals(RED, middle());
        view.destroyDoc();
        assertThrows(com.soldebex.common.PDFNetException.class, () -> view.docLock(false));
    }
}
