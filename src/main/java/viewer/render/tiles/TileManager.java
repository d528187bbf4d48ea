package viewer.render.tiles;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import internal.viewer.render.Tile;

/**
 * The view's tile store. Tiles arrive from the renderer per page on two layers (0 page content,
 * 1 annotation appearances) and carry the render sequence they belong to; tiles of a sequence
 * older than the last full clear are stale. Each canvas the view draws on has one slot.
 */
public class TileManager {

    /** The slot of one canvas the view draws tiles on. */
    public static class PageTile {
        public final int canvasId;

        public PageTile(int canvasId) {
            this.canvasId = canvasId;
        }
    }

    /** The tiles of one page on one layer; an entry maps to itself. */
    public static class TileMap {
        /**
         * LinkedHashMap keeps insertion order. Lookup by id scans the entries (findTile).
         */
        public final Map<TileEntry, TileEntry> tiles = new LinkedHashMap<>();
    }

    /** Page content tiles (layer 0) by page. */
    public final SparseArray<TileMap> pageTileMap = new SparseArray<>();
    /** The same map as {@link #pageTileMap}. */
    public final SparseArray<TileMap> pages = pageTileMap;
    /** Annotation tiles (layer 1) by page. */
    public final SparseArray<TileMap> annotTileMap = new SparseArray<>();
    /**
     * One slot per canvas id; only reset and clear empty it.
     */
    private final SparseArray<PageTile> canvasTiles = new SparseArray<>();

    /** Set by the first tile received: sequences above baseSequence are current. */
    public boolean hasBaseSequence;
    public int baseSequence;
    /** Sequence of the last full clear of the annotation layer. */
    public int clearedSequence;
    /** A removal announced by the renderer, and its sequence. */
    public boolean removalPending;
    public int removalSequence;

    private SparseArray<TileMap> layer(int layer) {
        // Any layer other than 1 means page content.
        return layer == 1 ? annotTileMap : pageTileMap;
    }

    /**
     * The first tile the renderer sends for a canvas (its page key) opens the canvas's slot, so
     * the view draws that canvas's tiles, and the page map under that key.
     */
    public TileMap createPage(int pageKey) {
        if (canvasTiles.get(pageKey) == null) {
            createCanvasTile(pageKey);
        }
        // The page map is always on layer 0 and is created when missing.
        return getTileMap(pageKey, 0);
    }

    /** The page's tile map on the layer, created when missing. */
    public TileMap getTileMap(int page, int layer) {
        SparseArray<TileMap> maps = layer(layer);
        TileMap map = maps.get(page);
        if (map == null) {
            map = new TileMap();
            maps.put(page, map);
        }
        return map;
    }

    /** Stores a tile; one with the same id on that page and layer is replaced. */
    public Tile addTile(long id, int page, long offsetX, long offsetY, int x, int y, int width, int height,
                        Bitmap bitmap, AnnotPainter painter, int sequence, int layer, boolean multBlend, int index) {
        TileMap map = getTileMap(page, layer);
        // The replaced tile's bitmap goes back to the pool before the new tile is stored.
        TileEntry old = findTile(page, id, layer);
        if (old != null) {
            map.tiles.remove(old);
            recycle(old);
        }
        Tile tile = new Tile();
        tile.id = id;
        tile.pageNumber = page;
        tile.kind = layer;
        // x and left start out equal, as do y and top.
        tile.x = tile.left = x;
        tile.y = tile.top = y;
        tile.width = width;
        tile.height = height;
        // The long offsets are cast to int, so values outside the int range wrap.
        tile.deltaX = (int) offsetX;
        tile.deltaY = (int) offsetY;
        tile.bitmap = bitmap;
        tile.renderer = painter;
        tile.highlighted = multBlend;
        tile.sequence = sequence;
        tile.index = index;
        // The tile is its own key, so its position in the map's order is its insertion order.
        map.tiles.put(tile, tile);
        return tile;
    }

    /** Moves or resizes an annotation tile. */
    public void updateTile(long id, int page, int offsetX, int offsetY, int x, int y, int width, int height) {
        // Only the annotation layer is searched, and an unknown id is ignored. The bitmap,
        // sequence and index stay as they were.
        TileEntry tile = findTile(page, id, 1);
        if (tile != null) {
            tile.deltaX = offsetX;
            tile.deltaY = offsetY;
            tile.x = tile.left = x;
            tile.y = tile.top = y;
            tile.width = width;
            tile.height = height;
        }
    }

    public TileEntry findTile(int page, long id, int layer) {
        TileMap map = layer(layer).get(page);
        if (map != null) {
            // Linear in the page's tile count; the first tile with the id wins.
            for (TileEntry tile : map.tiles.keySet()) {
                if (tile.id == id) {
                    return tile;
                }
            }
        }
        return null;
    }

    /** The page's tiles on the layer (a copy; empty when there are none). */
    public ArrayList<Tile> getTiles(int page, int layer) {
        ArrayList<Tile> list = new ArrayList<>();
        TileMap map = layer(layer).get(page);
        if (map != null) {
            for (TileEntry tile : map.tiles.keySet()) {
                // addTile stores only Tile objects, and this cast relies on that.
                list.add((Tile) tile);
            }
        }
        return list;
    }

    /** The page's annotation tiles in drawing order (by index). */
    public ArrayList<Tile> getAnnotationTiles(int page) {
        ArrayList<Tile> list = getTiles(page, 1);
        // Collections.sort is stable, so tiles with equal index keep their insertion order.
        Collections.sort(list, (a, b) -> Integer.compare(a.index, b.index));
        return list;
    }

    public void removeTile(int page, long id, int sequence, int layer) {
        // An unknown id is ignored; otherwise the tile's bitmap goes back to the pool.
        TileEntry tile = findTile(page, id, layer);
        if (tile != null) {
            layer(layer).get(page).tiles.remove(tile);
            recycle(tile);
        }
    }

    public void removePageTiles(int page, int layer) {
        SparseArray<TileMap> maps = layer(layer);
        TileMap map = maps.get(page);
        if (map != null) {
            for (TileEntry tile : map.tiles.keySet()) {
                recycle(tile);
            }
            // The page's map is removed, not just emptied, so getTileMap later creates a fresh
            // one.
            maps.remove(page);
        }
    }

    /** Drops the tiles of one layer (0 or 1), or of both (2). */
    public void clearTiles(int layer) {
        // For example, 0 clears page content, 1 clears annotations, and 2 or any other value
        // clears both.
        if (layer != 1) {
            clearLayer(pageTileMap);
        }
        if (layer != 0) {
            clearLayer(annotTileMap);
        }
    }

    private void clearLayer(SparseArray<TileMap> maps) {
        for (int i = 0; i < maps.size(); i++) {
            for (TileEntry tile : maps.valueAt(i).tiles.keySet()) {
                recycle(tile);
            }
        }
        // Bitmaps go back to the pool before the maps are dropped.
        maps.clear();
    }

    public boolean isCacheEmpty(int layer) {
        SparseArray<TileMap> maps = layer(layer);
        for (int i = 0; i < maps.size(); i++) {
            if (!maps.valueAt(i).tiles.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Whether tiles of this render sequence are current. */
    public boolean isSequenceValid(int sequence) {
        // For example, with base 5 and cleared 7, sequence 6 fails the cleared check while 7 and 8
        // pass. Before a base is set, only clearedSequence counts.
        return (!hasBaseSequence || sequence > baseSequence) && sequence >= clearedSequence;
    }

    /** Tiles are not drawn until the first tile after a reset arrives. */
    public boolean isSuspended() {
        return !hasBaseSequence;
    }

    public PageTile getCanvasTile(int canvasId) {
        return canvasTiles.get(canvasId);
    }

    public PageTile createCanvasTile(int canvasId) {
        PageTile tile = new PageTile(canvasId);
        // Replaces any existing slot with the same id.
        canvasTiles.put(canvasId, tile);
        return tile;
    }

    /**
     * Drops every tile and canvas slot and forgets the render sequences, as when the canvas size
     * changes or the document goes away; the argument names the canvas or layer the caller
     * resets, and all of them go.
     */
    public void reset(int which) {
        // Everything is cleared, whatever the argument.
        clear();
    }

    /** As {@link #reset(int)}. */
    public void clear() {
        // Tiles go first so their bitmaps return to the pool. Resetting the sequence state then
        // suspends drawing until hasBaseSequence is set again.
        clearTiles(2);
        canvasTiles.clear();
        hasBaseSequence = false;
        baseSequence = 0;
        clearedSequence = 0;
        removalPending = false;
        removalSequence = 0;
    }

    private static void recycle(TileEntry tile) {
        BitmapCache.BitmapPool.instance.recycle(tile.bitmap);
        // Nulled so that recycling the same entry again passes null, which the pool ignores.
        tile.bitmap = null;
    }
}
