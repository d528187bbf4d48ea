package com.soldebex.pdf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import pdfviewer.core.render.TileManager;
import pdfviewer.core.ui.AnnotPainter;
import pdfviewer.core.ui.GestureDetector2;
import pdfviewer.core.ui.ScaleGestureDetector2;
import pdfviewer.core.ui.ServerCache;
import app.viewer.ui.PdfViewHost;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Display and render page contents.
 */
public class PDFViewCtrl extends android.view.ViewGroup {

	public interface Task {
		void run();
	}

	public interface CanvasSizeListener {
		void onCanvasSizeChanged();
	}

	public static class LinkInfo {
		public String getURL() {
			return mUrl;
		}

		/**
		 * Returns null when the rectangle cannot be built.
		 */
		public Rect getRect() {
			try {
				return new Rect(mX1, mY1, mX2, mY2);
			} catch (PDFNetException e) {
				return null;
			}
		}

		public double mX1 = 0.0;
		public double mX2 = 0.0;
		public double mY1 = 0.0;
		public double mY2 = 0.0;
		public String mUrl = "";
	}

	public class Selection {
		/**
		 * The second argument is not kept; only the native selection handle is stored.
		 */
		public Selection(long selptr, Object ref) {
			handle = selptr;
		}

		public String getText() {
			return SelectionGetAsUnicode(handle);
		}

		public double[] getQuads() {
			return SelectionGetQuads(handle);
		}

		public long handle;
	}

	/**
	 * Interface definition for callbacks to be invoked on document download events.
	 */
	public interface DocumentDownloadListener {
		/**
		 * @param status ConversionStatus2 is the current status for the download.
		 * @param pageno int Page number that the download is requesting.
		 * @param objnum int Object number that the download is requesting.
		 * @param genumm int Version number that the download is requesting.
		 * @param url String String format of the url.
		 */
		public void onDocumentDownload(ConversionStatus2 status, int pageno, int objnum, int genumm, String url);
	}

	public static class HttpRequestOptions {
		/**
		 * If creation fails, the error is printed and both fields stay null.
		 */
		public HttpRequestOptions() {
			try {
				objSet = new ObjSet();
				obj = objSet.createDict();
			} catch (PDFNetException e) {
				System.err.println("Error Occurred when creating HTTPRequestOptions.");
			}
		}

		public ObjSet objSet;
		public Obj obj;
	}

	/**
	 * Interface definition for callbacks to be invoked when the client application
	 * receives progress updates from handling source documents from {@link PDFViewCtrl}.
	 */
	public interface ConversionProgressListener {

		/**
		 * While the document is processed this is fired with status progress and the
		 * current page count; on completion it is fired with status finished.
		 *
		 * @see com.soldebex.pdf.PDFViewCtrl.ConversionStatus
		 */
		public void onConversionEvent(ConversionStatus status, int pageCount);
	}

	/**
	 * Enumeration for document conversion status.
	 *
	 * @see ConversionProgressListener#onConversionEvent(ConversionStatus, int)
	 */
	public enum ConversionStatus {
		FINISHED(0),
		PROGRESS(1),
		FAILED(2);

		ConversionStatus(int v) {
		}
	}

	public interface LayoutListener {
		void onLayoutChanged();
	}

	/**
	 * Interface definition for callbacks to be invoked for a layout changes based on scroll event and zoom.
	 */
	public interface PageChangeListener {
		/**
		 * @param newPage current page number that is most visible on the screen.
		 */
		void onPageChanged(int oldPage, int newPage, ScrollState pageState);
	}

	/**
	 * Listener for the completion of actions; the events are defined in {@link Action}.
	 *
	 * @see Action
	 */
	public interface ActionListener {
		/**
		 * Called after an action has been executed.
		 *
		 * @param action Action is the action executed.
		 */
		void onActionCompleted(Action action);
	}

	public interface ThumbnailReceivedListener {
		void onThumbnailReceived(int page, int[] pixels, int width, int height);
	}

	public interface ErrorListener {
		void onError(String message);
	}

	public interface DocumentEventHandler {
	}

	/**
	 * Tracks download progress for the current document: a queue of page requests, the progress
	 * bar state and the busy flag. Holds the control only weakly.
	 */
	public static final class PageBitmapHelper {

		public DocumentConversion conversion = null;
		public int lastPage = -1;
		public Handler handler = new Handler();
		public Rect rect;
		public long activeDocId = 0;
		public boolean progressShown = false;
		public boolean progressVisible = false;
		public boolean busy = false;

		public static final class PageRequest {
			public PageRequest(long pageNumber, int objNum, int genNum) {
				this.pageNumber = pageNumber;
				this.objNum = objNum;
				this.genNum = genNum;
			}

			public long pageNumber;
			public int objNum;
			public int genNum;
		}

		public Queue<PageRequest> requestQueue = new LinkedList<PageRequest>();

		public final WeakReference<PDFViewCtrl> ctrlRef;

		/**
		 * If creating the rectangle fails, rect stays null and applyRect will fail when it is
		 * used.
		 */
		public PageBitmapHelper(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
			try {
				rect = new Rect();
			} catch (Exception e) {
			}
		}

		// Hands queued page data to the downloader in batches of up to 100 while the document is read-locked.
		public final void processQueue() {
			if (requestQueue.size() > 0) {

				// The control is held weakly so a pending re-post does not keep a closed view
				// alive; once it is gone, the queue is left as is.
				final PDFViewCtrl ctrl = ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				boolean timeout = false;
				boolean locked = false;
				try {
					// Waits at most 50 ms for the read lock; if it is not taken, nothing is
					// dequeued and timeout stays false, so no retry is scheduled from this call.
					locked = ctrl.tryLockRead(50);
					if (locked) {
						int counter = 0;
						// Stop after 100 updates only when no conversion is attached; with a
						// conversion set, the whole queue is drained under one lock.
						while (requestQueue.size() > 0 && !(counter >= 100 && ctrl.bitmapHelper.conversion == null)) {
							PageRequest q = requestQueue.remove();
							long p = q.pageNumber;
							int o = q.objNum;
							int g = q.genNum;

							try {
								// A failure on one request is swallowed so the rest of the batch
								// still goes through; the request is already removed and is not
								// retried.
								DownloaderUpdatePage(ctrl.nativeDocPtr, p, o, g);
							} catch (Exception e) {
							}
							++counter;
						}
						// Anything still queued means the batch limit was hit, so the rest is
						// handed over in a later pass.
						timeout = (requestQueue.size() > 0);
					}

				} catch (PDFNetException e) {
				} finally {
					// The lock is released only if it was taken, including when the loop throws.
					if (locked) {
						ctrl.unlockRead();
					}
				}

				if (timeout) {
					// Re-posting on the helper's handler, rather than looping, releases the read
					// lock between batches and lets other work run.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							processQueue();
						}
					}, 50);
				}

				// Progress listeners, canvas refresh and progress UI run after every pass, even
				// when the lock was not taken, so the page count reported may not have changed.
				int maxPage = ctrl.getPageCount();
				ctrl.maxPage = maxPage;
				if (ctrl.downloadListeners != null) {
					for (ConversionProgressListener listener : ctrl.downloadListeners) {
						listener.onConversionEvent(ConversionStatus.PROGRESS, maxPage);
					}
				}

				setBusy(false);

				// Marks every page up to the current count as seen; with 12 pages this becomes 13.
				lastPage = maxPage + 1;

				ctrl.refreshCanvasSize();
				ctrl.setHScrollPos(ctrl.getScrollXInt());
				ctrl.setVScrollPos(ctrl.getScrollYInt());

				// The floor zoom is recomputed from the current reference zoom because the page
				// count and canvas may have grown.
				ctrl.baseZoom = ctrl.getCurrentRefZoom();
				ctrl.baseZoomY = ctrl.clampFloorZoom(ctrl.baseZoom);
				ctrl.bitmapHelper.showProgress();
				ctrl.requestRenderSafe();

				// Finishing happens only once the queue is empty; a pass that leaves work re-posts
				// itself instead.
				if (requestQueue.size() == 0) {
					finishQueue();
				}

				// Only one delayed message 0 is kept pending, so rapid passes do not pile up 200
				// ms notifications.
				if (!ctrl.zoomHandler.hasMessages(0)) {
					ctrl.zoomHandler.sendEmptyMessageDelayed(0, 200);
				}
			}
		}

		public static void applyRect(PageBitmapHelper helper, float x1, float y1, float x2, float y2) {
			if (!helper.canDownload()) {
				return;
			}
			// The rectangle is pushed only after showProgress has added the bar.
			if (helper.progressShown) {
				PDFViewCtrl ctrl = helper.ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				try {
					helper.rect.set(x1, y1, x2, y2);
					((PdfViewHost) ctrl.pageViewHost).setProgressBarRect(helper.rect);
				} catch (PDFNetException e) {
				}
			}
		}

		public static void setProgressVisible(PageBitmapHelper helper, boolean set) {
			if (!helper.canDownload()) {
				return;
			}
			// Visibility is touched only when it actually changes, and progressVisible is updated
			// only when the control is still alive.
			if (helper.progressShown && (set != helper.progressVisible)) {
				PDFViewCtrl ctrl = helper.ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				ProgressBar pb = ((PdfViewHost) ctrl.pageViewHost).progressBar;
				if (pb != null) {
					pb.setVisibility(set ? VISIBLE : INVISIBLE);
				}
				helper.progressVisible = set;
			}
		}

		/**
		 * Removes any old bar first, but progressShown is cleared only while a host exists, so
		 * without a host the early return below leaves the old state.
		 */
		public final void showProgress() {
			hideProgress();

			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) {
				return;
			}

			if (!canDownload() || progressShown) {
				return;
			}

			try {
				((PdfViewHost) ctrl.pageViewHost).addProgressBar();
				// The bar is added hidden; setProgressVisible shows it later.
				progressShown = true;
				ProgressBar pb = ((PdfViewHost) ctrl.pageViewHost).progressBar;
				if (pb != null) {
					pb.setVisibility(INVISIBLE);
				}
				progressVisible = false;

			} catch (PDFNetException e) {
			}
		}

		public final void hideProgress() {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) {
				return;
			}
			if (progressShown) {
				if (ctrl.pageViewHost != null) {
					PdfViewHost pdfViewHost = (PdfViewHost) ctrl.pageViewHost;
					ProgressBar pb = pdfViewHost.progressBar;
					if (pb != null) {
						ViewGroup top = pdfViewHost.containerView;
						if (top != null) {
							// The bar is removed only if it is still a child of the container,
							// because it may already have been detached.
							int pbCld = top.indexOfChild(pb);
							if (pbCld >= 0) {
								top.removeView(pdfViewHost.progressBar);
							}
						}
					}

					progressShown = false;
					progressVisible = false;
				}
			}
		}

		/**
		 * Runs once per document: activeDocId is reset to 0, so later calls do nothing until a new
		 * id is set.
		 */
		public final void finishQueue() {
			if (activeDocId != 0) {
				PDFViewCtrl ctrl = ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				PDFViewCtrl.onDownloadFinished(ctrl, activeDocId);
				ctrl.bitmapHelper.hideProgress();
				activeDocId = 0;
				setBusy(false);

				if (ctrl.bitmapHelper.conversion != null) {
					if (ctrl.downloadListeners != null) {
						for (ConversionProgressListener listener : ctrl.downloadListeners) {
							// Listeners get FINISHED only when a conversion is attached; the page
							// count sent with it is always 0.
							listener.onConversionEvent(ConversionStatus.FINISHED, 0);
						}
					}
				}
			}
		}

		public final void setBusy(boolean set) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) {
				return;
			}

			// Busy can be set only while downloading is active, and cleared only while a host
			// exists.
			if (canDownload() && set && !busy) {
				busy = true;
			} else if (!set && busy && ctrl.pageViewHost != null) {
				busy = false;
			}
		}

		/**
		 * Downloading counts as active only while a conversion reports status 1 and the control
		 * and its host are both present; every progress update is a no-op otherwise.
		 */
		public final boolean canDownload() {
			PDFViewCtrl ctrl = ctrlRef.get();
			return (conversion != null && conversion.getConversionStatus() == 1 &&
					ctrl != null && ctrl.pageViewHost != null);
		}
	}

	public static final class ActionHandler extends Handler {
		public final WeakReference<PDFViewCtrl> ctrlRef;

		public ActionHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public final void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) {
				return;
			}

			if (ctrl.actionListener != null && msg.obj instanceof Vector) {
				Vector v = (Vector) msg.obj;
				Action action = (Action) v.elementAt(0);
				ctrl.actionListener.onActionCompleted(action);
			}
		}
	}

	/**
	 * Determines how pages are fitted into the view.
	 */
	public enum PageFitMode {
		FIT_PAGE(0),
		FIT_WIDTH(1),
		FIT_HEIGHT(2),
		ZOOM(3),
		NOT_DEFINED(-1);

		/**
		 * Lookup table from numeric value to constant; fromValue returns null for a number that
		 * has no constant.
		 */
		public static SparseArray<PageFitMode> valueMap = new SparseArray<PDFViewCtrl.PageFitMode>(5);

		static {
			for (PageFitMode me : PageFitMode.values()) {
				valueMap.put(me.value, me);
			}
		}

		public final int value;

		PageFitMode(int v) {
			value = v;
		}

		public static PageFitMode fromValue(int n) {
			return valueMap.get(n);
		}
	}

	/**
	 * The presentation mode determines in which order and with which layout
	 * the pages are displayed.
	 */
	public enum PagePresentationMode {
		SINGLE(1),
		SINGLE_CONT(2),
		FACING(3),
		FACING_CONT(4),
		FACING_COVER(5),
		FACING_COVER_CONT(6),

		// vertical layout
		SINGLE_VERT(7),
		FACING_VERT(8),
		FACING_COVER_VERT(9);

		public static SparseArray<PagePresentationMode> valueMap = new SparseArray<PagePresentationMode>(7);

		static {
			for (PagePresentationMode me : PagePresentationMode.values()) {
				valueMap.put(me.value, me);
			}
		}

		public final int value;

		PagePresentationMode(int v) {
			value = v;
		}

		public static PagePresentationMode fromValue(int n) {
			return valueMap.get(n);
		}
	}

	public enum ZoomLimitMode {
		ABSOLUTE(1),
		RELATIVE(2),
		NONE(3);

		ZoomLimitMode(int v) {
		}
	}

	public enum FindTextResult {
		NOT_FOUND(0),
		FOUND(1),
		CANCELED(-1),
		INVALID_INPUT(2);

		FindTextResult(int v) {
		}
	}

	public enum SelectionMode {
		STRUCTURAL(0),
		RECTANGULAR(1);

		public final int value;

		private SelectionMode(int v) {
			value = v;
		}
	}

	public enum GestureType {
		SCROLLING(1),
		PINCH(2),
		FLING(3),
		DOUBLE_TAP(4),
		PAGE_SLIDING(5),
		OTHER(0);

		GestureType(int v) {
		}
	}

	public static final class FlagValues {
		public static final int[] codes = {1, 2, 3, 4};

		protected FlagValues() {
		}
	}

	/**
	 * Defines the conformance of PDF/X file.
	 */
	public enum PdfxMode {
		OFF(0),
		ON(1),
		PDFX(2);

		public final int value;

		PdfxMode(int v) {
			value = v;
		}
	}

	public enum ScrollState {
		BEGIN(-1),
		ONGOING(0),
		END(1),
		/**
		 * SILENT shares the number 0 with ONGOING, so the number alone cannot tell them apart.
		 */
		SILENT(0);

		ScrollState(int v) {
		}
	}

	public enum ConversionStatus2 {
		PAGE(0),
		THUMB(1),
		NAMED_DESTS(2),
		OUTLINE(3),
		FINISHED(4),
		FAILED(5),
		OPENED(6);
		/**
		 * Filled once in the static block; a code with no status gives null on lookup.
		 */
		public static SparseArray<ConversionStatus2> BY_CODE;

		static {
			BY_CODE = new SparseArray<ConversionStatus2>(7);
			for (ConversionStatus2 status : ConversionStatus2.values()) {
				BY_CODE.put(status.value, status);
			}
		}

		public final int value;

		private ConversionStatus2(int code) {
			this.value = code;
		}
	}

	public interface EventListener {
		boolean isCreatingAnnotation();

		void onAnnotPainterUpdated(int page, long which, AnnotPainter painter);

		void onChangePointerIcon(PointerIcon pointerIcon);

		void onClose();

		void onConfigurationChanged(Configuration newConfig);

		void onControlReady();

		void onCustomEvent(Object event);

		void onDestroy();

		void onDocumentDownloadEvent(ConversionStatus2 status, int pageNum, int objNum, int genNum, String message);

		boolean onDoubleTap(MotionEvent e);

		void onDoubleTapEnd(MotionEvent e);

		boolean onDoubleTapEvent(MotionEvent e);

		void onDoubleTapZoomAnimationBegin();

		void onDoubleTapZoomAnimationEnd();

		boolean onDown(MotionEvent e);

		void onDraw(Canvas canvas, Matrix transform);

		boolean onDrawEdgeEffects(Canvas canvas, int width, int verticalOffset);

		boolean onFlingStop();

		boolean onGenericMotionEvent(MotionEvent event);

		boolean onKeyUp(int keyCode, KeyEvent event);

		void onLayout(boolean changed, int l, int t, int r, int b);

		boolean onLongPress(MotionEvent e);

		boolean onMove(MotionEvent e1, MotionEvent e2, float xDist, float yDist);

		void onPageTurning(int oldPage, int newPage);

		void onPause();

		boolean onPointerDown(MotionEvent e);

		void onPostSingleTapConfirmed();

		void onPullEdgeEffects(int whichEdge, float deltaDistance);

		void onReleaseEdgeEffects();

		void onRenderingFinished();

		void onResume();

		boolean onScale(float x, float y);

		boolean onScaleBegin(float x, float y);

		boolean onScaleEnd(float x, float y);

		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onSetDoc();

		boolean onShowPress(MotionEvent e);

		boolean onSingleTapConfirmed(MotionEvent e);

		boolean onSingleTapUp(MotionEvent e);

		boolean onUp(MotionEvent e, GestureType priorEventMode);
	}

	public interface PageViewHost {
	}

	public interface FindTextHost {
	}

	public interface PageViewListener {
	}

	public CopyOnWriteArrayList<ConversionProgressListener> downloadListeners;
	public boolean interactionEnabled;
	public float origX;
	public float origY;
	public float scrollOffsetX;
	public float scrollOffsetY;
	public TileManager tileManager;
	public float flingVelocity;
	public boolean isScaling;
	public Bitmap bitmap;
	public int currentCanvasId;
	public float downScale;
	public boolean isFlinging;
	public PointF lastTouchPoint;
	public boolean docChanged;
	public final Lock renderLock2;
	public final Lock renderLock3;
	public RectF pageRect;
	public RectF cachedRect;
	public boolean hasPages;
	public int lastRenderedPage;
	public final RenderFinishedHandler zoomHandler;
	public final DownloaderEventHandler cacheHandler;
	public final PageChangeHandler tileHandler;
	public final ListenerHandler handlerUpdate;
	public boolean isZooming;
	public int cachedPageBox;
	public boolean isFitting;
	public boolean isSelecting;
	public boolean preventDoubleTap;
	public int currentCanvasId2;
	public FindTextHost findTextOverlay;
	public int lastPageIndex;
	public PageViewHost pageViewHost;
	public double minZoom;
	public double baseZoom;
	public double baseZoomY;
	public double zoomStep;
	public int viewWidth;
	public int viewHeight;
	public PDFDoc pdfDoc;
	public GestureDetector2 gestureDetector;
	public ScaleGestureDetector2 scaleDetector;
	public OverScroller scroller;
	public OverScroller pageScroller;
	public OverScroller zoomScroller;
	public boolean isAnimating;
	public boolean isLayoutPending;
	public boolean hasPendingRender;
	public int currentPage;
	public ServerCache myCache;
	public int prevPageCount;
	public int maxPage;
	public PageBitmapHelper bitmapHelper;
	public long nativeDocPtr;
}
