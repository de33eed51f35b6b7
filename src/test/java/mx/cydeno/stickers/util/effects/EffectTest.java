/*
 * Tests of Effect.applyEffect on a 2×1 bitmap. Each one checks the first pixel of the result and
 * that the source bitmap is neither returned nor changed. A null source must give null.
 */
package mx.cydeno.stickers.util.effects;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    private static int applied(int color, int effectId) {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, color);
        source.setPixel(1, 0, Color.WHITE);
        Bitmap result = Effect.applyEffect(source, effectId);
        assertNotSame(source, result);
        assertEquals("the source is left alone", color, source.getPixel(0, 0));
        return result.getPixel(0, 0);
    }

    @Test
    public void effectsWorkOnEachPixelAndLeaveTheSourceAlone() {
        int color = Color.argb(255, 200, 100, 50);
        assertEquals(color, applied(color, Effect.ORIGINAL));
        // 0.299 × 200 + 0.587 × 100 + 0.114 × 50 = 59.8 + 58.7 + 5.7 = 124.5, which the cast
        // truncates to 124.
        int gray = (int) (0.299 * 200 + 0.587 * 100 + 0.114 * 50);
        assertEquals(Color.rgb(gray, gray, gray), applied(color, Effect.GRAYSCALE));
        // Negative is 255 minus each channel: 255−200 = 55, 255−100 = 155, 255−50 = 205.
        assertEquals(Color.rgb(55, 155, 205), applied(color, Effect.NEGATIVE));
        // sepia clamps each channel at 255
        assertEquals(Color.rgb(255, 255, 238), applied(Color.WHITE, Effect.SEPIA));
        assertEquals(Color.rgb(164, 146, 114), applied(color, Effect.SEPIA));
    }

    @Test
    public void noSourceGivesNoImage() {
        assertNull(Effect.applyEffect(null, Effect.SEPIA));
    }
}
