package internal.viewer.render;

import viewer.render.tiles.TileEntry;

/**
 * The name the view's tile-drawing pass gives a {@link TileEntry}; the tile store hands out
 * instances of this class so both names reach the same tiles.
 */
public class Tile extends TileEntry {
}
