/*
 * Small working replacement for the CWAC camera library's SimpleCameraHost (not served by Maven
 * Central): a host with plain defaults that saves pictures and videos under the device's public
 * folders, with the members the app calls or overrides.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCameraHost implements CameraHost {
    private final Context mContext;
    private boolean mUseFullBleedPreview;

    public SimpleCameraHost(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public RecordingHint getRecordingHint() {
        return RecordingHint.ANY;
    }

    @Override
    public boolean useFrontFacingCamera() {
        return false;
    }

    @Override
    public boolean useSingleShotMode() {
        return false;
    }

    @Override
    public boolean useFullBleedPreview() {
        return mUseFullBleedPreview;
    }

    @Override
    public boolean mirrorFFC() {
        return false;
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
        return CameraUtils.getBestAspectPreviewSize(displayOrientation, width, height, parameters);
    }

    @Override
    public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
        return CameraUtils.getLargestPictureSize(this, parameters);
    }

    @Override
    public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public void saveImage(PictureTransaction xact, Bitmap bitmap) {
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
        File photo = getPhotoPath();
        try {
            FileOutputStream out = new FileOutputStream(photo);
            try {
                out.write(image);
            } finally {
                out.close();
            }
            if (scanSavedImage()) {
                MediaScannerConnection.scanFile(mContext, new String[] {photo.getPath()}, new String[] {"image/jpeg"}, null);
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    @Override
    public void configureRecorderProfile(int cameraId, MediaRecorder recorder) {
        recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
    }

    @Override
    public void configureRecorderOutput(int cameraId, MediaRecorder recorder) {
        recorder.setOutputFile(getVideoPath().getAbsolutePath());
    }

    @Override
    public void autoFocusAvailable() {
    }

    @Override
    public void handleException(Exception e) {
        Log.e(getClass().getSimpleName(), "Camera exception", e);
    }

    protected boolean scanSavedImage() {
        return true;
    }

    protected File getPhotoPath() {
        File dir = getPhotoDirectory();
        dir.mkdirs();
        return new File(dir, getPhotoFilename());
    }

    protected File getPhotoDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    protected String getPhotoFilename() {
        return "Photo_" + System.currentTimeMillis() + ".jpg";
    }

    protected File getVideoPath() {
        File dir = getVideoDirectory();
        dir.mkdirs();
        return new File(dir, getVideoFilename());
    }

    protected File getVideoDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    protected String getVideoFilename() {
        return "Video_" + System.currentTimeMillis() + ".mp4";
    }

    public static class Builder {
        private final SimpleCameraHost mHost;

        public Builder(SimpleCameraHost host) {
            mHost = host;
        }

        public Builder useFullBleedPreview(boolean useFullBleedPreview) {
            mHost.mUseFullBleedPreview = useFullBleedPreview;
            return this;
        }

        public SimpleCameraHost build() {
            return mHost;
        }
    }
}
