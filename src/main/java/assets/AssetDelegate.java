package assets;

/** Supplies the bitmaps of image assets. */
public interface AssetDelegate {
}
