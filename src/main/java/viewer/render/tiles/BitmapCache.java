package viewer.render.tiles;

/** The tile bitmap cache: the shared pools, under the name the tile code reaches them by. */
public class BitmapCache extends Pools {
}
