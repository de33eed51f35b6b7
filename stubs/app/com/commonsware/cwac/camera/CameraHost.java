/*
 * Small working replacement for the CWAC camera library's CameraHost (not served by Maven
 * Central): what CameraFragment asks of its host, with the members the app calls.
 */
package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;

public interface CameraHost {
    enum RecordingHint {
        STILL_ONLY, VIDEO_ONLY, ANY
    }

    RecordingHint getRecordingHint();

    boolean useFrontFacingCamera();

    boolean useSingleShotMode();

    boolean useFullBleedPreview();

    boolean mirrorFFC();

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters);

    Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

    Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters);

    void saveImage(PictureTransaction xact, Bitmap bitmap);

    void saveImage(PictureTransaction xact, byte[] image);

    void configureRecorderProfile(int cameraId, MediaRecorder recorder);

    void configureRecorderOutput(int cameraId, MediaRecorder recorder);

    void autoFocusAvailable();

    void handleException(Exception e);
}
