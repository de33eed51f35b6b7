package mx.cydeno.stickers.activity.camera;

/**
 * An image of an {@link IImageList}.
 */
public interface IImage {
}
