package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.VideoView;
import app.viewer.core.DocTask;
import app.viewer.core.tiles.PageTile;
import java.util.concurrent.locks.Lock;


public class PDFViewCtrl extends ViewGroup
{

	public static boolean debugLogging = false;  // Log statements are printed only if debugLogging is true.


	public final DocUpdateHandler renderHandler;
	public boolean isFlinging;
	public int pageWidth;
	public boolean hasPages;
	public boolean docChanged;
	public boolean hasPendingRender;
	public boolean drawingSnapshot;
	public boolean atMaxZoom;
	public boolean isZooming2;

	public class Selection
	{
		public long sel;
		public Selection(long s, Object owner)
		{
			sel = s;
		}
		public String getText()
		{
			return PDFViewCtrl.SelectionGetAsUnicode(sel);
		}
		public double[] getQuads()
		{
			return PDFViewCtrl.SelectionGetQuads(sel);
		}
	}

	public final Lock renderLock3;
	public long nativeDocPtr;
	public long nativeRenderPtr;
	public OverScroller scroller;
	public Paint debugPaintYellow;
	public double zoomStep;
	public int lastPageIndex;
	public DocTask docRef;
	public PageTile[] annotationTiles;
	public int currentCanvasId2;

	// Draws the view into the given bitmap with children (except videos) and background hidden
	public final boolean takeSnapshot(Bitmap bitmap)
	{
		// Snapshot drawing: children other than VideoView are hidden and the background is removed
		// so only the page content lands in the bitmap; the finally block always restores both,
		// even on failure.
		boolean success = false;
		int n = getChildCount();
		int visibility[] = null;
		if (n > 0) {
			// Original visibilities are saved per index so the restore loop can put each child
			// back exactly; it assumes the child count does not change during the draw.
			visibility = new int[n];
			for (int i = 0 ; i < n ; i++) {
				View child = getChildAt(i);
				visibility[i] = child.getVisibility();
				if (!(child instanceof VideoView)) {
					child.setVisibility(View.INVISIBLE);
				}
			}
		}
		Drawable backgroundDrawable = getBackground();
		try {
			if (backgroundDrawable != null) {
				setBackground(null);
			}
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			// The flag is set only around draw() so drawing code can tell a snapshot from a normal
			// frame; the finally block clears it again if draw() throws.
			drawingSnapshot = true;
			draw(canvas);
			drawingSnapshot = false;
			success = true;
		} catch (Exception ex) {
			// do nothing
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, false is returned and a normal update is still posted, so the
			// on-screen view gets redrawn anyway.
			if (debugLogging) logMessage(Log.INFO, "Taking snapshot ran out of memory", getCallerLine(true));
			else Log.e("PDFNet", "Taking snapshot ran out of memory");
			renderHandler.postUpdate();
		} finally {
			drawingSnapshot = false;
			if (backgroundDrawable != null) {
				setBackground(backgroundDrawable);
			}
			if (n > 0) {
				for (int i = 0 ; i < n ; i++) {
					View child = getChildAt(i);
					if (!(child instanceof VideoView)) {
						child.setVisibility(visibility[i]);
					}
				}
			}
		}
		return success;
	}

	public void refreshRect(Rect invalidPageRect)
	{
		Update(nativeDocPtr, invalidPageRect.nativePtr);
	}

	public Selection getSelection(int pageNumber)
	{
		return new Selection(GetSelection(nativeDocPtr, pageNumber), this);
	}

	public void loadThumbAsync(int pageNum)
	{
		GetThumbAsync(nativeDocPtr, pageNum, nativeRenderPtr);
	}
	
	

	public interface ErrorListener
	{
		public void log(String message);
	}


	public interface FindTextHost
	{
	}	
	
	public boolean canGoNext()
	{
		// Asks gotoPage for a step of one page forward; the result is returned unchanged.
		return gotoPage(1, 0);
	}
	
	public boolean canGoPrevious()
	{
		return gotoPage(-1, 0);
	}	
	
	public interface Task
	{
		public void run();
	}

	public interface PageListener
	{
	}


}
