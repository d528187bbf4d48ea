package viewer.render.tiles;

import android.graphics.Bitmap;

/**
 * One rendered tile of a page: layer 0 holds page content, layer 1 annotation appearances. Its
 * position and size are in page pixels; a tile without a bitmap is drawn by its renderer.
 */
public class TileEntry {
    public long id;
    public int pageNumber;
    /** The layer the tile belongs to: 0 page content, 1 annotation. */
    public int kind;
    /**
     * TileManager always sets x and left to the same value, and likewise y and top.
     */
    public int x;
    public int y;
    public int left;
    public int top;
    public int width;
    public int height;
    /** Offset the renderer reported with an annotation tile; added when the tile is drawn. */
    public int deltaX;
    public int deltaY;
    /** Annotation tiles rendered for multiply blending are drawn with the highlight paint. */
    public boolean highlighted;
    /** Drawing order among the annotation tiles of a page. */
    public int index;
    /**
     * The render sequence the tile came from, checked by TileManager.isSequenceValid.
     */
    public int sequence;
    /**
     * Null once the tile is removed and its bitmap has gone back to the pool.
     */
    public Bitmap bitmap;
    public AnnotPainter renderer;
}
