/*
 * Small working replacement for the CWAC camera library's CameraUtils (not served by Maven
 * Central): picks picture and preview sizes and a flash mode from what the camera supports.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;

import java.util.List;

public final class CameraUtils {
    private CameraUtils() {
    }

    public static Camera.Size getLargestPictureSize(CameraHost host, Camera.Parameters parameters) {
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return largest;
    }

    /** The preview size whose aspect ratio is closest to the view's, turned as the display is. */
    public static Camera.Size getBestAspectPreviewSize(int displayOrientation, int width, int height,
            Camera.Parameters parameters) {
        double targetRatio = (displayOrientation == 90 || displayOrientation == 270)
                ? (double) height / width : (double) width / height;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            double diff = Math.abs((double) size.width / size.height - targetRatio);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** The first of the given modes that the camera supports, or null. */
    public static String findBestFlashModeMatch(Camera.Parameters parameters, String... modes) {
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null) {
            for (String mode : modes) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }
}
