/*
 * Picks the supported video size whose width is closest to maxWidth, or null when the camera
 * reports no video sizes or the list is empty.
 */
package mx.cydeno.stickers.util;

import android.hardware.Camera;

import java.util.List;

public class VictoriaCameraUtils {

    public static Camera.Size getBestVideoSizeForDimension(int maxWidth, int maxHeight, Camera.Parameters parameters) {
        List<Camera.Size> cameraSizes = parameters.getSupportedVideoSizes();
        if (cameraSizes == null) {
            return null;
        }

        int dimenDiff = Integer.MAX_VALUE;
        Camera.Size bestSize = null;
        for (Camera.Size cameraSize : cameraSizes) {
            int newDimenDiff = Math.abs(cameraSize.width - maxWidth);
            // Using <= lets a later size win a tie: for maxWidth 640 and widths 320, 640, 1280 the
            // diffs are 320, 0, 640, so 640 is chosen.
            if (newDimenDiff <= dimenDiff) {
                dimenDiff = newDimenDiff;
                bestSize = cameraSize;
            }
        }
        
        return bestSize;
    }
}
