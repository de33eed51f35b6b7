/*
 * Small working replacement for the CWAC camera library's CameraFragment (not served by Maven
 * Central): a support fragment that shows the camera preview, opens the camera its host asks for
 * while shown and releases it when hidden, takes pictures and records video through
 * android.hardware.Camera and MediaRecorder, with the members the app calls.
 */
package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

public class CameraFragment extends Fragment implements SurfaceHolder.Callback {
    private CameraHost mHost;
    private SurfaceView mPreview;
    private Camera mCamera;
    private int mCameraId = -1;
    private int mDisplayOrientation;
    private MediaRecorder mRecorder;

    public void setHost(CameraHost host) {
        mHost = host;
    }

    /**
     * The library's getHost(); the support library's Fragment has a final getHost() of its own,
     * so here it goes by this name.
     */
    public CameraHost getCameraHost() {
        return mHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        mPreview = new SurfaceView(getActivity());
        mPreview.getHolder().addCallback(this);
        frame.addView(mPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraId = findCameraId(mHost.useFrontFacingCamera());
        if (mCameraId < 0) {
            return;
        }
        mCamera = Camera.open(mCameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 90 * getActivity().getWindowManager().getDefaultDisplay().getRotation();
        mDisplayOrientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(mDisplayOrientation);

        Camera.Parameters parameters = mCamera.getParameters();
        View root = getView();
        Camera.Size previewSize = mHost.getPreviewSize(mDisplayOrientation, root.getWidth(), root.getHeight(), parameters);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if (!mHost.useFullBleedPreview() && root.getHeight() > 0) {
                fitPreview(root, previewSize);
            }
        }
        parameters.setRecordingHint(mHost.getRecordingHint() != CameraHost.RecordingHint.STILL_ONLY);
        mCamera.setParameters(mHost.adjustPreviewParameters(parameters));
        java.util.List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mHost.autoFocusAvailable();
        }
        if (mPreview.getHolder().getSurface() != null && mPreview.getHolder().getSurface().isValid()) {
            startPreview(mPreview.getHolder());
        }
    }

    @Override
    public void onPause() {
        if (mCamera != null) {
            if (isRecording()) {
                try {
                    stopRecording();
                } catch (IOException e) {
                    mHost.handleException(e);
                }
            }
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    /** The picture goes to the host's saveImage on a background thread, as the transaction asks. */
    public void takePicture(final PictureTransaction xact) {
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size pictureSize = mHost.getPictureSize(xact, parameters);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters = mHost.adjustPictureParameters(xact, parameters);
        if (xact.flashMode != null) {
            parameters.setFlashMode(xact.flashMode);
        }
        mCamera.setParameters(parameters);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                if (!mHost.useSingleShotMode()) {
                    camera.startPreview();
                }
                new Thread() {
                    @Override
                    public void run() {
                        if (xact.needByteArray) {
                            mHost.saveImage(xact, data);
                        }
                        if (xact.needBitmap) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            mHost.saveImage(xact, bitmap);
                        }
                    }
                }.start();
            }
        });
    }

    public void record() throws Exception {
        mRecorder = new MediaRecorder();
        mCamera.stopPreview();
        mCamera.unlock();
        try {
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mHost.configureRecorderProfile(mCameraId, mRecorder);
            mHost.configureRecorderOutput(mCameraId, mRecorder);
            mRecorder.setOrientationHint(mDisplayOrientation);
            mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            mRecorder.release();
            mRecorder = null;
            mCamera.reconnect();
            throw e;
        }
    }

    public void stopRecording() throws IOException {
        MediaRecorder recorder = mRecorder;
        mRecorder = null;
        try {
            recorder.stop();
        } finally {
            recorder.release();
            mCamera.reconnect();
            mCamera.startPreview();
        }
    }

    public boolean isRecording() {
        return mRecorder != null;
    }

    public void autoFocus() {
        mCamera.autoFocus(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            mHost.handleException(e);
        }
    }

    /** Without full bleed the preview keeps the camera's aspect ratio inside the fragment. */
    private void fitPreview(View root, Camera.Size previewSize) {
        boolean turned = mDisplayOrientation == 90 || mDisplayOrientation == 270;
        float ratio = turned ? (float) previewSize.height / previewSize.width : (float) previewSize.width / previewSize.height;
        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        if (root.getWidth() / (float) root.getHeight() > ratio) {
            lp.width = (int) (root.getHeight() * ratio);
        } else {
            lp.height = (int) (root.getWidth() / ratio);
        }
        mPreview.setLayoutParams(lp);
    }

    private static int findCameraId(boolean frontFacing) {
        int wanted = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) {
                return id;
            }
        }
        return -1;
    }
}
