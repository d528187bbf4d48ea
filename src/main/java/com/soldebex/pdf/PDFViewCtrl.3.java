package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.pdf.controls.FindTextOverlay;

import app.pdf.io.DocumentRenderer;
import app.pdf.render.BitmapPool;
import app.pdf.render.ConversionOptions;
import app.pdf.render.JobQueue;
import app.pdf.render.NativeConversionOptions;
import app.pdf.render.TileCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * A view for displaying PDF documents.
 */
public class PDFViewCtrl extends ViewGroup
{
	public static boolean sDebug = false;
	public boolean m_doc_opened;
	public float m_zoom;
	public RenderListener renderListener;
	public float mTouchFixX;
	public float mTouchFixY;
	public boolean mIsScaling;
	public float mTouchFixCanvasX;
	public boolean mIsZooming;
	public float mTouchFixCanvasY;
	public float mTouchFixPageX;
	public float mTouchFixPageY;
	public int anchorPage;
	public int mPagesOffset;
	public float mSnapshotZoom;
	public float mSnapshotX;
	public float mSnapshotY;
	public DocumentRenderer mDocumentRenderer;
	public float mLastScaleFactor;
	public ExternalAnnotManager mExternalAnnotManager;
	public Bitmap mSnapshotBitmap;
	public int mPageGap;
	public float mLastTouchX;
	public float mLastTouchY;
	public float mTouchSlop;
	public boolean mSnapshotDirty;
	public boolean mZoomPending;
	public PageFitMode mPageViewMode;
	public final Lock mTileQueueLock;
	public final Lock mBitmapLock;
	public PointF mPinchFocus;
	public final Lock mRenderLock;
	public int mHScrollPos;
	public int mVScrollPos;
	public int mLastHScrollPos;
	public int mLastVScrollPos;
	public int mScrollDirection;
	public SparseArray<android.graphics.Rect> mSnapshotRects;
	public Set<Long> mHiddenAnnotIDs;
	public int mViewWidth;
	public int mViewHeight;
	public int mCanvasWidth;
	public int mCanvasHeight;
	public int mPageWidth;
	public int mPageHeight;
	public int mDisplayCutoutTop;
	public int mDisplayCutoutBottom;
	public int mMaxCachedPages;
	public RectF mExtraInitialInvRect;
	public RectF mNonFittingPageInvRect;
	public SparseArray<RectF> mPageInvRects;
	public final Lock mCloseDocLock;
	public boolean mIsHorizontal;
	public int mLastRemoteID;
	public int mCurrentCanvasId2;
	public boolean mNonContinuousMode;
	// Saved horizontal scroll position per page, used in vertical paging
	public SparseIntArray mSavedScrollX;
	// Saved vertical scroll position per page, used in horizontal paging
	public SparseIntArray mSavedScrollY;
	public boolean mHideAnnotsLocally;
	public int mDocGeneration;
	public DocumentLoadListener mDocumentLoadListener;
	public final RedrawHandler mRedrawHandler;
	public final RenderHandler mRenderHandler;
	public final ScrollStateHandler mScrollStateHandler;
	public final ProgressHandler mProgressHandler;
	public final ConversionHandler mConversionHandler;
	public boolean mIsFlinging;
	public SparseArray<double[]> mPageDataCache;
	public boolean mProgressiveRendering;
	public int mProgressiveRenderCount;
	public int mAutoRefreshDelay;
	public boolean mForceRendering;
	public boolean mPendingLayout;
	public boolean mWaitForQueue;
	public boolean mSkipFling;
	public int mSnapshotCanvasId;
	public FindTextHost mFindTextListener;
	public int m_findstopcounter;
	public boolean mSkipPageChangedEvent;
	public ScrollState mScrollState;
	public CopyOnWriteArrayList<ConversionStatusListener> mConversionStatusListeners;
	public double mRefZoom;
	public PageFitMode mPreferredViewMode;
	public PagePresentationMode mPagePresentationMode;
	public List<Integer> mPageCustomRenderOrder;
	public int mPageBackgroundColor;
	public Paint mPagePaint;
	public boolean mLongPressEnabled;
	public Paint mShadowPaint;
	public PDFDoc mPDFDoc;
	public JobQueue mJobQueue;
	public TileCache mTileCache;
	public OverScroller mScroller;
	public OverScroller mFlingScroller;
	public android.graphics.Rect mVisibleRect;
	public int mPrefetchPages;
	public LayoutHelper mPageStepper;
	public int mLoadedPageCount;
	public boolean mRightToLeft;
	public DocumentConversionTracker mConversionTracker;
	// Native view handle
	public long m_doc;

	public interface Task
	{
		void run();
	}

	public static final class FindTextHandler extends Handler {
		public final WeakReference<PDFViewCtrl> mPdfViewCtrlRef;

		@Override
		public final void handleMessage(Message msg) {
			PDFViewCtrl pdfViewCtrl = mPdfViewCtrlRef.get();
			if (pdfViewCtrl != null && pdfViewCtrl.mFindTextListener != null
					&& (int) ((float) PDFViewCtrl.GetFindTextProgress(pdfViewCtrl.m_doc) * 100.0F) >= 0
					&& (FindTextOverlay) pdfViewCtrl.mFindTextListener == null) {
				throw null;
			}
		}

		public FindTextHandler(PDFViewCtrl pdfViewCtrl) {
			mPdfViewCtrlRef = new WeakReference<>(pdfViewCtrl);
		}
	}

	public static final class AutoRefreshHandler extends Handler {
		public final WeakReference<PDFViewCtrl> mPdfViewCtrlRef;

		@Override
		public final void handleMessage(Message msg) {
			PDFViewCtrl pdfViewCtrl = mPdfViewCtrlRef.get();
			if (pdfViewCtrl != null) {
				PDFViewCtrl.progressiveRender(pdfViewCtrl);
				sendEmptyMessageDelayed(0, pdfViewCtrl.mAutoRefreshDelay);
			}
		}

		public AutoRefreshHandler(PDFViewCtrl pdfViewCtrl) {
			mPdfViewCtrlRef = new WeakReference<>(pdfViewCtrl);
		}
	}

	public class Selection {
		public long mSelectionPtr;

		public Selection(long selectionPtr, Object extra) {
			mSelectionPtr = selectionPtr;
		}

		public String getAsUnicode() {
			return PDFViewCtrl.SelectionGetAsUnicode(mSelectionPtr);
		}

		public double[] getQuads() {
			return PDFViewCtrl.SelectionGetQuads(mSelectionPtr);
		}
	}

	public interface FindTextHost
	{
	}

	public interface RenderingListener
	{
	}

	public interface CanvasSizeChangeListener {
		void onCanvasSizeChanged();
	}

	public interface PageChangeListener {
		void onPageChanged(int old_page, int cur_page, ScrollState state);
	}

	public interface ErrorListener {
		void onError(String message);
	}

	public enum ScrollState {
		BEGIN(-1),
		ONGOING(0),
		END(1),
		SILENT(0);

		ScrollState(int value) {}
	}

	public enum SelectionMode {
		STRUCTURAL(0),
		RECTANGULAR(1);

		public final int value;

		SelectionMode(int value) {
			this.value = value;
		}
	}

	public enum PageFitMode {
		FIT_PAGE(0),
		FIT_WIDTH(1),
		FIT_HEIGHT(2),
		ZOOM(3),
		NOT_DEFINED(-1);

		public static SparseArray<PageFitMode> valueMap = new SparseArray<>(5);
		public final int value;

		static {
			PageFitMode[] modes = values();
			for (PageFitMode viewMode : modes) {
				valueMap.put(viewMode.value, viewMode);
			}
		}

		PageFitMode(int value) {
			this.value = value;
		}

		public static PageFitMode fromValue(int value) {
			return valueMap.get(value);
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

	public enum FlagValues {
		;

		public static final int[] codes = {1, 2, 3, 4};
	}

	/**
	 * Returns "" for a null stream; otherwise joins all lines with the line separators dropped.
	 * Read errors are only printed, so a failed read yields whatever text came before the failure.
	 * The stream is always closed, even when no reader was created.
	 */
	public static String streamToString(InputStream stream) {
		if (stream == null) {
			return "";
		}
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			// Uses the platform default charset, so non-ASCII input decodes according to the
			// device setting.
			reader = new BufferedReader(new InputStreamReader(stream));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	public static double[] getPageRectsOnCanvas(PDFViewCtrl ctrl, int page) {
		return GetPageRectsOnCanvas(ctrl.m_doc, page);
	}

	public static void log(int level, String message, int line) {
		try {
			PDFNetInternalTools.LogMessage(level, "WRAPPER - " + android.os.Process.myTid() + " - " + line + ": " + message,
					"PDFViewCtrl.java", line);
		} catch (Exception e) {
			// Logging failures are ignored
		}
	}

	/**
	 * Estimates free heap as max heap minus (total - free). The ctrl argument is not read.
	 */
	public static long getAvailableHeapSize(PDFViewCtrl ctrl) {
		long maxMemory = Runtime.getRuntime().maxMemory();
		if (sDebug) {
			log(1, "getAllowedMaxHeapSize: " + maxMemory, getLineNumber(true));
		}
		long allocated = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		if (sDebug) {
			log(1, "getAllocatedHeapSize: " + allocated, getLineNumber(true));
		}
		long available = maxMemory - allocated;
		// Less than 10 MB left counts as nothing available
		if (available < 10485760L) {
			available = 0L;
		}
		if (sDebug) {
			log(1, "getAvailableHeapSize: " + available, getLineNumber(true));
		}
		return available;
	}

	public void hideAnnotation(Annot annot) {
		// Hidden locally: skipped at draw time instead of in the native renderer
		if (mHideAnnotsLocally) {
			mHiddenAnnotIDs.add(annot.ptr);
			invalidate();
			return;
		}
		HideAnnotation(m_doc, annot.ptr);
	}

	/**
	 * The zoom and position are recorded on every call, even when the existing bitmap is reused,
	 * so callers can compare the live view against the point where the snapshot was taken.
	 */
	public final void captureSnapshot(float x, float y) {
		mSnapshotZoom = (float) getZoom();
		mSnapshotX = x;
		mSnapshotY = y;
		// A valid snapshot is already there
		if (!mSnapshotDirty && mSnapshotBitmap != null && mSnapshotRects.size() > 0) {
			return;
		}
		try {
			mBitmapLock.lock();
			try {
				// A new bitmap is needed only when the view size has changed. The old one goes
				// back to the pool before a replacement of the new size is obtained, and a fresh
				// ARGB_8888 bitmap is created when the pool has none.
				if (mSnapshotBitmap == null || mSnapshotBitmap.getWidth() != mViewWidth || mSnapshotBitmap.getHeight() != mViewHeight) {
					BitmapPool pool = BitmapPool.Holder.instance;
					pool.recycle(mSnapshotBitmap);
					Bitmap bitmap = pool.obtain(mViewWidth, mViewHeight);
					mSnapshotBitmap = bitmap == null ? Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888) : bitmap;
				}
				boolean captured = drawToBitmap(mSnapshotBitmap);
				if (captured) {
					mSnapshotDirty = false;
					mSnapshotCanvasId = getCurCanvasId();
					if (mSnapshotRects.size() == 0) {
						Log.e("DRAW", "Error, we got a snapshot, but rects are empty");
					}
				} else {
					Log.e("DRAW", "Error, couldn't take a snapshot");
					// A failed capture leaves mSnapshotDirty set, so the next call tries again
					// after the requested redraw.
					mRedrawHandler.requestRedraw();
				}
			} finally {
				mBitmapLock.unlock();
			}
		} catch (Exception e) {
			return;
		} catch (OutOfMemoryError e) {
			if (sDebug) {
				log(4, "No snapshot due to out of memory", getLineNumber(true));
			} else {
				Log.e("PDFNet", "No snapshot due to out of memory");
			}
			mRedrawHandler.requestRedraw();
		}
	}

	public boolean isPageOnCurrentCanvas(int page) {
		return mPageStepper.currentCanvas == pageToCanvasIndex(page);
	}

	/**
	 * Ends a page slide by jumping to the page and clearing every slide flag and drag offset on
	 * the stepper. It then posts an END scroll state and resumes conversion updates. In
	 * non-continuous mode it also places the scroll position inside the destination page.
	 */
	public final void finishPageSlide(int page) {
		int minScroll = 0;
		gotoPage(0, page);
		LayoutHelper stepper = this.mPageStepper;
		stepper.targetPage = page;
		stepper.targetCanvas = -1;
		OverScroller scroller = stepper.viewCtrl.getScroller();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		stepper.sliding = false;
		stepper.settling = false;
		stepper.slidingToPrev = false;
		stepper.slidingToNext = false;
		stepper.bouncing = false;
		stepper.touched = false;
		stepper.flingPending = false;
		stepper.flung = false;
		stepper.dragX = 0;
		stepper.dragY = 0;
		stepper.slideOffset = 0;
		PDFViewCtrl ctrl = stepper.viewCtrl;
		ctrl.mScrollState = ScrollState.END;
		ctrl.mScrollStateHandler.removeMessages(0);
		stepper.viewCtrl.mScrollStateHandler.sendEmptyMessage(0);
		stepper.scrolling = false;
		stepper.viewCtrl.mPageDataCache.clear();
		stepper.viewCtrl.mConversionTracker.resumeUpdates();
		stepper.viewCtrl.invalidate();
		if (this.mNonContinuousMode) {
			if (isVerticalMode(mPagePresentationMode)) {
				int maxY = mCanvasHeight - mViewHeight;
				int maxX = Math.max(0, widthOf(getPageSize(this.mPageStepper.destPage)) - mViewWidth);
				LayoutHelper slider = this.mPageStepper;
				int startPage = slider.startPage;
				int destPage = slider.destPage;
				// Moving back to an earlier page lands at its far end, and moving forward lands at
				// its start, so the content stays adjacent to the page just left.
				if (startPage > destPage) {
					scrollTo(maxX, maxY);
				} else if (startPage < destPage) {
					scrollTo(0, 0);
				}
				// Integer.MIN_VALUE marks a page with no saved position, since every real scroll
				// value is larger.
				int savedX = mSavedScrollX.get(this.mPageStepper.destPage, Integer.MIN_VALUE);
				LayoutHelper current = this.mPageStepper;
				int fromPage = current.startPage;
				int scrollY;
				// When the page changed, only a saved position overrides the edge placement above.
				// When it did not, a restore runs only if one is pending, and the flag is cleared
				// so it happens once.
				if (fromPage != current.destPage) {
					if (savedX == Integer.MIN_VALUE) {
						return;
					}
					scrollY = getScrollYInt();
				} else {
					if (!current.restoreScrollPending) {
						return;
					}
					current.restoreScrollPending = false;
					if (savedX == Integer.MIN_VALUE) {
						int canvas = pageToCanvasIndex(fromPage);
						// With no saved position, the restore picks the edge facing the canvas the
						// slide came from: the far edge if prevCanvas is at or past this page's
						// canvas, otherwise 0.
						int scrollX = this.mPageStepper.prevCanvas >= canvas ? maxX : minScroll;
						LayoutHelper restored = this.mPageStepper;
						// The anchor scroll is in whole-canvas coordinates, so the page's canvas
						// offset is subtracted to get a position inside the page.
						scrollTo(scrollX, restored.anchorScrollY - getCanvasOffset(restored.startPage));
						return;
					}
					scrollY = current.anchorScrollY - getCanvasOffset(fromPage);
				}
				scrollTo(savedX, scrollY);
				return;
			}
			int maxX = mCanvasWidth - mViewWidth;
			int maxY = Math.max(0, heightOf(getPageSize(this.mPageStepper.destPage)) - mViewHeight);
			// In right-to-left layout the horizontal ends swap: going back lands at x 0, and going
			// forward lands at maxX.
			if (mRightToLeft) {
				LayoutHelper slider = this.mPageStepper;
				int startPage = slider.startPage;
				int destPage = slider.destPage;
				if (startPage > destPage) {
					scrollTo(0, maxY);
				} else if (startPage < destPage) {
					scrollTo(maxX, 0);
				}
			} else {
				LayoutHelper slider = this.mPageStepper;
				int startPage = slider.startPage;
				int destPage = slider.destPage;
				if (startPage > destPage) {
					scrollTo(maxX, maxY);
				} else if (startPage < destPage) {
					scrollTo(0, 0);
				}
			}
			int savedY = mSavedScrollY.get(this.mPageStepper.destPage, Integer.MIN_VALUE);
			LayoutHelper current = this.mPageStepper;
			int fromPage = current.startPage;
			int scrollX;
			if (fromPage != current.destPage) {
				if (savedY == Integer.MIN_VALUE) {
					return;
				}
				scrollX = getScrollXInt();
			} else {
				if (!current.restoreScrollPending) {
					return;
				}
				current.restoreScrollPending = false;
				if (savedY == Integer.MIN_VALUE) {
					int canvas = pageToCanvasIndex(fromPage);
					int scrollY = this.mPageStepper.prevCanvas >= canvas ? maxY : minScroll;
					LayoutHelper restored = this.mPageStepper;
					scrollTo(restored.anchorScrollX - getCanvasOffset(restored.startPage), scrollY);
					return;
				}
				scrollX = current.anchorScrollX - getCanvasOffset(fromPage);
			}
			scrollTo(scrollX, savedY);
			return;
		}
	}

	public boolean isPageSliding() {
		LayoutHelper stepper = this.mPageStepper;
		return stepper.sliding && (stepper.slidingToPrev || stepper.slidingToNext || stepper.bouncing);
	}

	/**
	 * Fit modes ask the native view for the page's reference zoom. ZOOM and NOT_DEFINED always use
	 * 1.0.
	 */
	public final double getRefZoomForPage(int page) {
		PageFitMode mode = this.mPageViewMode;
		return mode != PageFitMode.FIT_PAGE && mode != PageFitMode.FIT_WIDTH && mode != PageFitMode.FIT_HEIGHT ? 1.0 : GetRefZoomForPage(m_doc, this.mPageViewMode.value, page);
	}

	/**
	 * Falls back to the page reference mode when the preferred mode is not a fit mode. Both
	 * branches read from the same native handle.
	 */
	public final double getPreferredRefZoom() {
		PageFitMode mode = mPreferredViewMode;
		long viewPtr;
		PageFitMode pageRefViewMode;
		if (mode != PageFitMode.FIT_PAGE && mode != PageFitMode.FIT_WIDTH && mode != PageFitMode.FIT_HEIGHT) {
			viewPtr = m_doc;
			pageRefViewMode = getPageRefViewMode();
		} else {
			viewPtr = m_doc;
			pageRefViewMode = mPreferredViewMode;
		}
		return GetRefZoom(viewPtr, pageRefViewMode.value);
	}

	public Rect jumpToAnnot(String annotId) {
		ExternalAnnotManager manager = this.mExternalAnnotManager;
		if (manager == null) {
			return null;
		}
		try {
			long annotPtr = ExternalAnnotManager.JumpToAnnotWithID(manager.ptr, annotId);
			// A zero pointer means no annotation matched the id, and null is returned. Any
			// exception also gives null.
			Rect rect = annotPtr == 0L ? null : new Rect(annotPtr);
			// The canvas size is refreshed and the current scroll position re-applied, because
			// jumping can change the layout and leave the old position out of range.
			refreshCanvasSize();
			scrollTo(getScrollXInt(), getScrollYInt());
			return rect;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Records the touch point in screen, canvas and page coordinates at gesture start, so zooming
	 * can keep that point fixed. Conversion updates are paused until the slide ends.
	 */
	public final void recordGestureStart(float touchX, float touchY) {
		mConversionTracker.stopUpdates();
		m_zoom = (float) getZoom();
		mTouchFixX = touchX;
		mTouchFixY = touchY;
		mPagesOffset = getCurrentPage();
		double fixX = mTouchFixX;
		double fixY = mTouchFixY;
		double[] canvasPt = ConvScreenPtToCanvasPt(m_doc, fixX, fixY);
		mTouchFixCanvasX = (float) canvasPt[0];
		mTouchFixCanvasY = (float) canvasPt[1];
		int page = anchorPage = getPageNumberAt(mTouchFixX, mTouchFixY);
		double[] pagePt = convScreenPtToPagePt(mTouchFixX, mTouchFixY, page);
		mTouchFixPageX = (float) pagePt[0];
		mTouchFixPageY = (float) pagePt[1];
	}

	public final double getRefZoom() {
		PageFitMode mode = this.mPageViewMode;
		return mode != PageFitMode.FIT_PAGE && mode != PageFitMode.FIT_WIDTH && mode != PageFitMode.FIT_HEIGHT ? 1.0 : GetRefZoom(m_doc, this.mPageViewMode.value);
	}

	/**
	 * Sliding is never allowed in continuous modes. Otherwise it needs a slide in progress,
	 * non-continuous mode, or a canvas exactly the view's size along the paging axis.
	 */
	public final boolean canSlidePages() {
		if (isContinuousMode(mPagePresentationMode)) {
			return false;
		}
		if (isVerticalMode(mPagePresentationMode)) {
			return mPageStepper.sliding || mNonContinuousMode || mViewHeight == mCanvasHeight;
		}
		return mPageStepper.sliding || mNonContinuousMode || mViewWidth == mCanvasWidth;
	}

	public void closeDoc() {
		mCloseDocLock.lock();
		try {
			// Runs only when a document or conversion is present, so a second close does nothing.
			// Tiles are cancelled and cleared under the tile lock before the native document is
			// closed, so no render job touches a closed document.
			if (mPDFDoc != null || mConversionTracker.conversion != null) {
				resetRenderState();
				mTileQueueLock.lock();
				try {
					mJobQueue.cancel(2);
					mTileCache.clear();
				} finally {
					mTileQueueLock.unlock();
				}
				CloseDoc(m_doc);
				// The generation counter changes on every close, so work started for an earlier
				// document can tell it is stale.
				mDocGeneration++;
				DocumentConversionTracker tracker = mConversionTracker;
				tracker.stopUpdates();
				tracker.lastPage = -1;
				tracker.started = false;
				tracker.conversion = null;
				tracker.pendingPages.clear();
				tracker.lastUpdate = 0L;
				tracker.finished = false;
				tracker.handler.removeCallbacksAndMessages(null);
				mPDFDoc = null;
				resetRenderState();
				if (mPDFDoc != null) {
					mPendingLayout = true;
					requestLayout();
				}
			}
		} finally {
			mCloseDocLock.unlock();
		}
	}

	public final boolean isCanvasFitting() {
		if (isContinuousMode(mPagePresentationMode)) {
			return false;
		}
		// An active slide counts as fitting even when the sizes differ.
		return mViewWidth == mCanvasWidth && mViewHeight == mCanvasHeight || mPageStepper.sliding;
	}

	public void onLongPress(MotionEvent event) {
		if (!mPageStepper.sliding && mLongPressEnabled && !mIsZooming && !mIsScaling) {
			RenderListener listener = renderListener;
			if (listener != null) {
				listener.onLongPress(event);
			}
		}
	}

	public boolean onUpEvent(MotionEvent event, GestureType classification) {
		LayoutHelper stepper = this.mPageStepper;
		boolean isConsumed;
		// A finger lifted mid-slide settles the slide with zero velocity, and the gesture is
		// reported as PAGE_SLIDING.
		if (stepper.sliding && mPDFDoc != null) {
			isConsumed = stepper.onFling(0.0F, 0.0F);
			classification = GestureType.PAGE_SLIDING;
		} else {
			isConsumed = false;
		}
		RenderListener listener = renderListener;
		// A render is requested only for a scroll gesture that was not consumed, judged by the
		// listener when one is set and by the slide otherwise. The event is always reported
		// handled.
		if ((listener != null ? !listener.onUp(event, classification) : !isConsumed) && classification == GestureType.SCROLLING) {
			requestRenderSafe();
		}
		return true;
	}

	/**
	 * Screen coordinates become scroll coordinates. When the canvas fits along the paging axis or
	 * a slide is active, the paging axis uses the page's canvas offset instead of the scroll
	 * value.
	 */
	public double[] convPagePtToScrollPt(double x, double y, int page) {
		int canvas = pageToCanvasIndex(page);
		double[] pt = ConvPagePtToScreenPt(m_doc, x, y, page);
		if (!isContinuousMode(mPagePresentationMode)) {
			boolean adjusted;
			if (isVerticalMode(mPagePresentationMode)) {
				if (mViewHeight == mCanvasHeight || mPageStepper.sliding) {
					pt[0] = pt[0] + getScrollX();
					pt[1] = pt[1] + getCanvasOffset(canvas);
					adjusted = true;
				} else {
					adjusted = false;
				}
			} else if (mViewWidth == mCanvasWidth || mPageStepper.sliding) {
				pt[0] = pt[0] + getCanvasOffset(canvas);
				pt[1] = pt[1] + getScrollY();
				adjusted = true;
			} else {
				adjusted = false;
			}
			if (!adjusted) {
				pt[0] = pt[0] + getScrollX();
				pt[1] = pt[1] + getScrollY();
			}
		} else {
			pt[0] = pt[0] + getScrollX();
			pt[1] = pt[1] + getScrollY();
		}
		return pt;
	}

	public DocumentConversion openUniversalDocument(Uri uri, ConversionOptions options) {
		DocumentConversion conversion;
		// content: URIs are read through a DocumentRenderer. File paths must exist, otherwise null
		// is returned before the current document is closed.
		if ("content".equals(uri.getScheme())) {
			conversion = Convert.universalConversion(mDocumentRenderer = new DocumentRenderer(getContext(), uri, 0), options);
		} else {
			String path = uri.getPath();
			if (!new File(path).exists()) {
				return null;
			}
			long optionsPtr = options != null ? ((NativeConversionOptions) options).obj.ptr : 0L;
			conversion = new DocumentConversion(Convert.UniversalConversion(path, optionsPtr));
		}
		mLoadedPageCount = 0;
		mTotalPageCount = 0;
		// The old document is closed only after the conversion is built, so a missing file leaves
		// the current document open.
		closeDoc();
		try {
			OpenUniversalDocumentNoDoc(m_doc, conversion.ptr);
			mConversionTracker.conversion = conversion;
			m_doc_opened = true;
		} catch (Exception e) {
			CopyOnWriteArrayList<ConversionStatusListener> listeners = mConversionStatusListeners;
			if (listeners != null) {
				for (ConversionStatusListener listener : listeners) {
					listener.onConversionEvent(ConversionState.FAILED, 0, 0, 0, e.getMessage());
				}
			}
		}
		requestLayout();
		attachDocumentLoadListener(mDocumentLoadListener);
		return conversion;
	}

	/**
	 * Null cache file and password become empty strings before the native call. Failures are
	 * reported as FAILED events rather than thrown.
	 */
	public void openUrl(String url, String cacheFile, String password, UrlRequestOptions options) {
		mLoadedPageCount = 0;
		mTotalPageCount = 0;
		closeDoc();
		try {
			long optionsPtr = options == null ? 0L : options.obj.ptr;
			String cache = cacheFile == null ? "" : cacheFile;
			String pass = password == null ? "" : password;
			OpenURL(m_doc, url, cache, pass, optionsPtr);
			m_doc_opened = true;
			return;
		} catch (Exception e) {
			CopyOnWriteArrayList<ConversionStatusListener> listeners = mConversionStatusListeners;
			if (listeners != null) {
				for (ConversionStatusListener listener : listeners) {
					listener.onConversionEvent(ConversionState.FAILED, 0, 0, 0, e.getMessage());
				}
			}
			return;
		}
	}
}
