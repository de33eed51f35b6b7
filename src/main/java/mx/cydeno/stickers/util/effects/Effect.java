package mx.cydeno.stickers.util.effects;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Effects by their position in the effects grid, in the order of the assets in effects/.
 */
public final class Effect {
    public static final int ORIGINAL = 0;
    public static final int GRAYSCALE = 1;
    public static final int SEPIA = 2;
    public static final int NEGATIVE = 3;

    private Effect() {
    }

    /**
     * Returns a new bitmap with the effect applied; the source is never changed, so every effect
     * starts from the original. A null source gives null.
     */
    public static Bitmap applyEffect(Bitmap source, int effectId) {
        if (source == null) {
            return null;
        }
        final int width = source.getWidth();
        final int height = source.getHeight();
        final int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            final int alpha = Color.alpha(pixels[i]);
            final int r = Color.red(pixels[i]);
            final int g = Color.green(pixels[i]);
            final int b = Color.blue(pixels[i]);
            switch (effectId) {
                case GRAYSCALE:
                    final int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                    pixels[i] = Color.argb(alpha, gray, gray, gray);
                    break;
                case SEPIA:
                    pixels[i] = Color.argb(alpha,
                            Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b)),
                            Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b)),
                            Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b)));
                    break;
                case NEGATIVE:
                    pixels[i] = Color.argb(alpha, 255 - r, 255 - g, 255 - b);
                    break;
                default:
                    break;
            }
        }

        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
