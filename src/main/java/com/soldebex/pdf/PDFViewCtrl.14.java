package com.soldebex.pdf;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.OverScroller;
import android.widget.TextView;
import android.widget.Toast;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;

import viewer.core.page.ViewportState;
import viewer.core.render.DocumentRenderer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public CopyOnWriteArrayList<ConversionProgressListener> downloadListeners;
    public boolean docOpen;
    public CopyOnWriteArrayList<LayoutListener> layoutListeners;
    public ArrayList<PageCallback> regionListeners;
    public ActionListener actionListener;
    public PageViewListener renderListener;
    public float lastTouchX;
    public float lastTouchY;
    public float touchStartX;
    public float touchStartY;
    public float pinchStartSpan;
    public DocumentRenderer documentRenderer;
    public MotionEvent lastTouchEvent;
    public float pinchCurrentSpan;
    public boolean touchActive;
    public Bitmap bufferBitmap;
    public int pageSpacing;
    public float flingVelocityX;
    public float flingVelocityY;
    public int pendingRenderCount;
    public Thread renderThread;
    public float scaleFactor;
    public boolean isScrolling;
    public boolean isScaling;
    public boolean isAnimating;
    public final Lock drawLock;
    public final Lock bufferLock;
    public int pageGap;
    public boolean layoutDirty;
    public int conversionSeq;
    public final RenderFinishedHandler zoomHandler;
    public final SingleTapHandler singleTapHandler;
    public final FindTextHandler cacheHandler2;
    public boolean initialized;
    public boolean findPending;
    public boolean zoomEnabled;
    public boolean panningEnabled;
    public int viewBackgroundColor;
    public FindTextHost findTextOverlay;
    public int cachedPageBox;
    public boolean findCanceled;
    public boolean findInvalid;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public int firstVisiblePage;
    public int currentPageIdx;
    public ScrollState layoutMode;
    public CopyOnWriteArrayList<DocumentDownloadListener> downloadEventListeners;
    public ModeListener modeListener;
    public boolean hasPendingListeners;
    public ErrorListener errorListener;
    public double minZoom;
    public double zoomStep;
    public double baseZoom;
    public PagePresentationMode pagePresentationMode;
    public int horizontalMargin;
    public Paint bitmapPaint;
    public int verticalMargin;
    public Paint borderPaint;
    public Paint shadowPaint;
    public Paint highlightPaint;
    public Paint selectionPaint;
    public Paint backgroundPaint;
    public Paint debugPaint;
    public PDFDoc pdfDoc;
    public ViewportState viewportState;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller pageSlideScroller;
    public Matrix drawMatrix;
    public android.graphics.Rect srcRect;
    public android.graphics.Rect dstRect;
    public RectF srcRectF;
    public RectF dstRectF;
    public boolean flinging;
    public int pageRotation;
    public LayoutHelper pageStepper;
    public Object renderLock;
    public int currentCanvasId;
    public int maxPage;
    public PageBitmapHelper downloadQueue;
    public long nativeDocPtr;

    public interface ViewTask {
        void run();
    }

    public class Selection {
        public long handle;

        public Selection(long handle, Object marker) {
            this.handle = handle;
        }

        public String getText() {
            return PDFViewCtrl.SelectionGetAsUnicode(handle);
        }

        public double[] getQuads() {
            return PDFViewCtrl.SelectionGetQuads(handle);
        }
    }

    public enum ConversionStatus {
        FINISHED(0),
        PROGRESS(1),
        FAILED(2);

        ConversionStatus(int value) {}
    }

    public enum ConversionStatus2 {
        PAGE(0),
        THUMB(1),
        NAMED_DESTS(2),
        OUTLINE(3),
        FINISHED(4),
        FAILED(5),
        OPENED(6);

        public final int value;
        public static SparseArray<ConversionStatus2> BY_CODE = new SparseArray<>(7);

        static {
            for (ConversionStatus2 e : values()) {
                BY_CODE.put(e.value, e);
            }
        }
        ConversionStatus2(int value) {
            this.value = value;
        }
    }

    public enum GestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        GestureType(int value) {}
    }

    public enum ScrollState {
        BEGIN(-1),
        ONGOING(0),
        END(1),
        SILENT(0);

        ScrollState(int value) {}
    }

    public enum FindTextResult {
        NOT_FOUND(0),
        FOUND(1),
        CANCELED(-1),
        INVALID_INPUT(2);

        FindTextResult(int value) {}
    }

    public interface FindTextHost
    {
    }

    public interface ModeListener
    {
    }

    public interface PageCallback {
        void onPageRendered(int page, int[] pixels, int width, int height);
    }

    public interface ErrorListener {
        void log(String message);
    }

    public static final class StringMessageHandler extends Handler {

        public StringMessageHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.errorListener != null) {
                if (msg.obj instanceof Vector)
                    ctrl.errorListener.log((String)((Vector)msg.obj).elementAt(0));
            }
        }
    }

    public static final class CustomEventHandler extends Handler {

        public CustomEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.renderListener != null) {
                ctrl.renderListener.onCustomEvent(ctrl.renderLock);
            }
        }
    }

    public static final class SingleTapHandler extends Handler {

        public SingleTapHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.renderListener != null) {
                ctrl.renderListener.onPostSingleTapConfirmed();
            }
        }
    }

    public interface DocumentDownloadListener {
        void onDocumentDownload(ConversionStatus2 status, int pageNum, int progress, int max, String data);
    }

    public interface ConversionProgressListener {
        void onConversionEvent(ConversionStatus status, int page);
    }

    public interface LayoutListener {
        void onFinished();
    }

    public interface PageChangeListener {
        void onPageChanged(int old_page, int cur_page, ScrollState state);
    }

    public interface CanvasSizeListener { void onCanvasSizeChanged(); }

    public enum PageFitMode {

        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<PageFitMode> valueMap = new SparseArray<>(5);
        public final int value;

        static {
            PageFitMode[] values = values();
            for (PageFitMode mode : values) {
                valueMap.put(mode.value, mode);
            }
        }

        private PageFitMode(int val) {
            value = val;
        }

        public static PageFitMode fromValue(int val) {
            return valueMap.get(val);
        }
    }

    public enum PdfxMode {
        OFF(0),
        ON(1),
        PDFX(2);

        public final int value;
        PdfxMode(int integer) {
            this.value = integer;
        }
    }

    public enum SelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int value;

        SelectionMode(int integer) {
            this.value = integer;
        }
    }

    public final class PageDialog extends AlertDialog{
        public EditText passwordInput;
        public int attempts = 0;
        public PDFDoc doc = null;

        public void tryPassword(){
            attempts++;
            String password = passwordInput.getText().toString();
            try{
                if(doc!=null){
                    if(doc.initStdSecurityHandler(password)){
                        dismiss();
                        openDoc(PDFViewCtrl.this, doc);
                    }else{
                        passwordInput.setText("");
                        if(attempts == 3) {
                            dismiss();
                            Toast toast = Toast.makeText(getContext(),
                                    "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }else{
                    dismiss();
                }
            }catch(Exception ex){
                dismiss();
                Toast toast = Toast.makeText(getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }

        public PageDialog(final Context context){
            super(context);

            setTitle("Password");

            passwordInput = new EditText(context);
            passwordInput.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            passwordInput.setSingleLine();
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        tryPassword();
                        return true;
                    }
                    return false;
                }
            });

            this.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    passwordInput.requestFocus();
                }
            });

            setView(passwordInput, 8, 8, 8, 8);

            setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    tryPassword();
                }

            });
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dismiss();
                }

            });
        }

        @Override
        public final void show(){
            passwordInput.setText("");
            super.show();
        }
    }

    public static final class ListenerHandler extends Handler {

        public ListenerHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            // mode messages carry no callback for the mode listener
        }
    }

    public static final class RefreshHandler extends Handler {

        public RefreshHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.dispatchLongPress(ctrl.lastTouchEvent);
                ctrl.flinging = true;
            }
        }
    }

    public static final class RefreshHandler2 extends Handler {

        public RefreshHandler2(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.requestRenderSafe();
            }
        }
    }

    public static final class ListenerEventHandler extends Handler {

        public ListenerEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.regionListeners != null) {
                if (msg.obj instanceof Vector) {

                    int page_num = ((Integer) ((Vector) msg.obj).elementAt(0));
                    int[] argb8888 = ((int[]) ((Vector) msg.obj).elementAt(1));
                    int buffer_width = ((Integer) ((Vector) msg.obj).elementAt(2));
                    int buffer_height = ((Integer) ((Vector) msg.obj).elementAt(3));
                    for (PageCallback pl : ctrl.regionListeners) {
                        pl.onPageRendered(page_num, argb8888, buffer_width, buffer_height);
                    }
                }
            }
        }
    }

    public static final class ActionHandler extends Handler {

        public ActionHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.actionListener != null) {
                if(msg.obj instanceof Vector) {
                    Action action = (Action) ((Vector) msg.obj).elementAt(0);
                    ctrl.actionListener.onActionCompleted(action);
                }
            }
        }
    }

    public static final class CallbackDispatchHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CallbackDispatchHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg)
        {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null)
                return;
            if (ctrl.layoutListeners != null && ctrl.hasPendingListeners) {
                ctrl.hasPendingListeners = false;

                for (LayoutListener lstr : ctrl.layoutListeners) {
                    lstr.onFinished();
                }
            }
            ctrl.downloadQueue.showProgress();
        }
    }

    public static final class FindTextHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public FindTextHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.findTextOverlay != null) {
                // the search progress is polled, but not shown anywhere
                GetFindTextProgress(ctrl.nativeDocPtr);
            }
        }
    }

    public static final class PageChangeHandler extends Handler {

        public PageChangeHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.pageChangeListeners !=null) {
                ctrl.currentPageIdx = ctrl.getCurrentPage();

                if (ctrl.firstVisiblePage == ctrl.currentPageIdx
                        && ctrl.layoutMode != ScrollState.BEGIN && ctrl.layoutMode != ScrollState.END) {
                    return;
                }
                if(ctrl.layoutMode ==ScrollState.SILENT && ctrl.firstVisiblePage != ctrl.currentPageIdx){
                    ctrl.layoutMode = ScrollState.END;
                }
                int old_page = ctrl.firstVisiblePage;
                ctrl.firstVisiblePage = ctrl.currentPageIdx;
                if(ctrl.layoutMode == ScrollState.BEGIN){
                    for(PageChangeListener pl:ctrl.pageChangeListeners){
                        pl.onPageChanged(old_page,old_page,ScrollState.BEGIN);
                    }
                    ctrl.layoutMode = ScrollState.ONGOING;
                } else if(ctrl.layoutMode == ScrollState.ONGOING) {
                    for(PageChangeListener pl:ctrl.pageChangeListeners){
                        pl.onPageChanged(old_page,ctrl.currentPageIdx,ScrollState.ONGOING);
                    }
                } else if(ctrl.layoutMode == ScrollState.END) {
                    ctrl.layoutMode = ScrollState.SILENT;
                    for(PageChangeListener pl:ctrl.pageChangeListeners){
                        pl.onPageChanged(ctrl.currentPageIdx,ctrl.currentPageIdx,ScrollState.END);
                    }
                }

            }
        }
    }

    public static final class FindTextResultHandler extends Handler {

        public FindTextResultHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                if(msg.obj instanceof Vector) {
                    boolean result = ((Boolean) ((Vector) msg.obj).elementAt(0));
                    Selection selection = ((Selection) ((Vector) msg.obj).elementAt(1));

                    synchronized (ctrlRef.get()) {
                        ctrl.cachedPageBox--;
                    }

                    if (ctrl.renderThread != null)
                        ctrl.renderThread.interrupt();

                    ctrl.cacheHandler2.removeMessages(0);
                    if (result) {
                        SelectBySelection(ctrl.nativeDocPtr, selection.handle);
                        if (!ctrl.isContinuousMode(ctrl.pagePresentationMode))
                            ctrl.updatePageLayout();
                        ctrl.scrollTo(ctrl.getScrollXInt(), ctrl.getScrollYInt());
                        ctrl.invalidate();

                        if (ctrl.findTextOverlay != null)
                            ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.FOUND);
                    } else {
                        boolean canceled = false;
                        boolean invalid = false;
                        synchronized (this) {
                            if (ctrl.findCanceled) {
                                ctrl.findCanceled = false;
                                canceled = true;
                            }
                            if (ctrl.findInvalid) {
                                ctrl.findInvalid = false;
                                invalid = true;
                            }
                        }
                        if (ctrl.findTextOverlay != null) {
                            if (canceled) {
                                ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.CANCELED);
                            } else if (invalid) {
                                ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.INVALID_INPUT);
                            } else
                                ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.NOT_FOUND);
                        }
                    }
                }
            }
        }
    }

    public static final class DownloaderEventHandler extends Handler {

        public DownloaderEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                if (msg.obj instanceof Vector) {
                    ConversionStatus2 code = ConversionStatus2.BY_CODE.get((Integer) (((Vector) msg.obj).elementAt(0)));
                    Long docId = (Long) ((Vector) msg.obj).elementAt(1);
                    Integer pageNum = (Integer) ((Vector) msg.obj).elementAt(2);
                    Integer max = (Integer) ((Vector) msg.obj).elementAt(3);
                    String message = (String) ((Vector) msg.obj).elementAt(4);
                    int convSeq = (int)(((Integer) ((Vector) msg.obj).elementAt(5)));


                    if (convSeq != ctrl.conversionSeq) {
                        Log.i("UNIVERSAL", "Got Event for conversion but sequence number doesn't match");
                        return;
                    }

                    // events other than failures must belong to the current document
                    if (code != ConversionStatus2.FAILED) {
                        boolean correctDoc = false;
                        try {
                            correctDoc = DownloaderIsCorrectDoc(ctrl.nativeDocPtr, docId);
                        } catch (Exception e) {}
                        if (!correctDoc)
                            return;
                    }

                    if (code == ConversionStatus2.PAGE) {
                        ctrl.downloadQueue.requestQueue.add(new PageBitmapHelper.PageRequest(docId, pageNum, max));

                        if (!ctrl.pageStepper.isScrollPending && !ctrl.findPending)
                            ctrl.downloadQueue.processQueue();

                        if (ctrl.downloadQueue.conversion == null) {
                            ctrl.currentCanvasId++;
                            if (ctrl.currentCanvasId > ctrl.maxPage) {
                                ctrl.currentCanvasId = ctrl.maxPage;
                            }
                        }
                    } else if (code == ConversionStatus2.THUMB) {
                        try {
                            DownloaderUpdateThumb(ctrl.nativeDocPtr, docId, pageNum, max);
                        } catch (Exception e) {
                        }
                    } else if (code == ConversionStatus2.OUTLINE) {
                        try {
                            DownloaderUpdateOutline(ctrl.nativeDocPtr, docId);
                        } catch (Exception e) {
                        }
                    } else if (code == ConversionStatus2.FINISHED) {
                        ctrl.downloadQueue.activeDocId = docId;

                        if (!ctrl.pageStepper.isScrollPending && !ctrl.findPending)
                            ctrl.downloadQueue.finishQueue();
                    } else if (code == ConversionStatus2.FAILED) {
                        if (ctrl.downloadQueue.conversion != null) {
                            ctrl.downloadQueue.hideProgress();
                            if (ctrl.downloadListeners != null) {
                                for (ConversionProgressListener pl : ctrl.downloadListeners) {
                                    pl.onConversionEvent(ConversionStatus.FAILED,0);
                                }
                            }
                        }
                    } else if (code == ConversionStatus2.OPENED) {
                        try {
                            DownloaderOpened(ctrl.nativeDocPtr, docId);
                        }catch(Exception ex){}

                        try {
                            PDFDoc doc = ctrl.pdfDoc;
                            if (doc == null)
                                doc = new PDFDoc(docId);

                            ctrl.setDocHelper(doc, true);
                            if (ctrl.pdfDoc == null) {
                                throw new PDFNetException("Unknown", 0L, "com.soldebex.pdf.PDFViewCtrl", "openURL()", "openURL(): unknow error, missing password?");
                            }

                            ctrl.maxPage = ctrl.getPageCount();
                        } catch (PDFNetException e) {
                            e.printStackTrace();
                        }
                    }

                    if (code == ConversionStatus2.FINISHED || code == ConversionStatus2.FAILED)
                        ctrl.docOpen = false;

                    if (ctrl.downloadQueue.conversion == null) {
                        if (code == ConversionStatus2.PAGE ||
                            code == ConversionStatus2.FINISHED ||
                            code == ConversionStatus2.NAMED_DESTS ||
                            code == ConversionStatus2.THUMB ||
                            code == ConversionStatus2.OUTLINE ||
                            code == ConversionStatus2.FAILED)
                        {
                            if (ctrl.downloadEventListeners != null)
                                for (DocumentDownloadListener pl : ctrl.downloadEventListeners) {
                                    pl.onDocumentDownload(code, pageNum, ctrl.currentCanvasId, ctrl.maxPage, message);
                                }

                            if (ctrl.renderListener != null) {
                                ctrl.renderListener.onDocumentDownloadEvent(code, pageNum, ctrl.currentCanvasId, ctrl.maxPage, message);
                            }
                        }

                        if (!ctrl.zoomHandler.hasMessages(0))
                            ctrl.zoomHandler.sendEmptyMessageDelayed(0, 200L);
                    }
                }
            }
        }
    }

}
