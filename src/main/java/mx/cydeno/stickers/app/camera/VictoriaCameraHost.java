/*
 * Supplies the CWAC camera library with this app's choices for camera, recording mode, sizes,
 * flash and file locations, and passes results back to the holder fragment. The holder's video
 * flag is read once in the constructor and fixes the recording hint. getPictureSize caches the
 * chosen picture size, and saveImage then reads it to scale the bitmap into a square, so saveImage
 * relies on getPictureSize having run first. adjustPreviewParameters sets the flash mode that the
 * holder reads when it builds a picture transaction; until then getFlashMode returns null.
 */
package mx.cydeno.stickers.app.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;

import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mx.cydeno.stickers.util.BuildVersionUtils;
import mx.cydeno.stickers.util.PhotoFileUtils;

public class VictoriaCameraHost extends SimpleCameraHost{
	/**
	 * MIME types handed to the media scanner for saved photos; saveImage always writes JPEG.
	 */
	private static final String[] SCAN_IMAGES_TYPES = new String[]{"image/jpeg", "image/png"};
	private final boolean mUseFrontFacingCamera;
	private final boolean mIsVideoHost;
		
	
	/**
	 * Set by getPictureSize and read without a null check by saveImage.
	 */
	private Camera.Size mOptimalSize;
	private SupportCameraFragment mHolder;
	private String mFlashMode;
	private Context mContext;
	
	
	public VictoriaCameraHost(Context ctx, SupportCameraFragment holder, boolean useFrontFacingCamera){
		super(ctx);
		mContext = ctx;
		mHolder = holder;
		// Reads the holder's arguments, so the holder must already have them set, as
		// SupportCameraFragment.newInstance does.
		mIsVideoHost = mHolder.getIsVideoFragment();
		mUseFrontFacingCamera = useFrontFacingCamera;
	}
	
	@Override
	public RecordingHint getRecordingHint() {
		return mIsVideoHost ? RecordingHint.VIDEO_ONLY : RecordingHint.STILL_ONLY;
	}
	
	@Override
	public boolean useFrontFacingCamera() {
		return mUseFrontFacingCamera;
	}
	
	@Override
	public boolean useSingleShotMode() {
		return true;
	}
	
	@Override
	@TargetApi(11)
	public void configureRecorderProfile(int cameraId, MediaRecorder recorder) {
		// CamcorderProfile.hasProfile(int, int) exists only from API 11, so older devices stop
		// here instead.
		if (!BuildVersionUtils.isHoneycombOrUp()){
			throw new IllegalStateException("Method only available for post honeycomb devices");
		}
		
		// Prefers 720p and falls back to the lowest profile; if neither exists for this camera,
		// recording cannot be set up.
		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
			recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P));
		} else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_LOW)) {
			recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
		} else {
			throw new IllegalStateException("cannot find valid CamcorderProfile");
		}
	}
	
	@Override
	public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
		// Assigns and returns in one step: the largest supported picture size is kept for
		// saveImage.
		return mOptimalSize = CameraUtils.getLargestPictureSize(this, parameters);
	}
	
	@Override
	public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
		return super.adjustPictureParameters(xact, parameters);
	}
	
	@Override
	public Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
		return CameraUtils.getBestAspectPreviewSize(displayOrientation, width, height, parameters);
	}
	
	@Override
	public void configureRecorderOutput(int cameraId, MediaRecorder recorder) {
		final String newVideoPath = getVideoPath().getAbsolutePath();
		recorder.setOutputFile(newVideoPath);
		// This runs while the recorder is being configured, so the holder gets the path before
		// recording has finished.
		mHolder.onRecordedVideoSave(newVideoPath);
	}
	
	@Override
	public void saveImage(PictureTransaction xact, Bitmap bitmap) {
		final int displayOrientation = mHolder.getDisplayOrientation();
		final int side;
		
		// The square side is the size's height at 90 or 270 degrees and its width otherwise, e.g.
		// a 4000x3000 size gives 3000 at 90 and 4000 at 0.
		if (displayOrientation == 90 || displayOrientation == 270){
			side = mOptimalSize.height; 
		} else {
			side = mOptimalSize.width;
		}
		
		// The whole bitmap is scaled to side x side, so a non-square picture is stretched rather
		// than cropped.
		final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, side, side, true);
		File photo = getPhotoPath();
        
		// Removes any earlier file at this path so the new JPEG replaces it.
		if (photo.exists()) {
            photo.delete();
        }

		boolean isSaveSuccessful;
		try {
            FileOutputStream fos	= new FileOutputStream(photo.getPath());
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            // Forces the bytes onto storage before the file is closed and reported as saved.
            fos.getFD().sync();
            bos.close();
            
            // Scanning registers the file with the media store so gallery apps can list it.
            if (scanSavedImage()){
            	MediaScannerConnection.scanFile(mContext, new String[]{photo.getPath()}, SCAN_IMAGES_TYPES, null);
            }
            isSaveSuccessful = true;
        }
        catch (IOException e) {
            // The base class handles the exception; the holder then gets the failure callback
            // below.
            handleException(e);
            isSaveSuccessful = false;
        }
		
		// Exactly one of the two holder callbacks fires for each bitmap saved.
		if (isSaveSuccessful){
			mHolder.onImageSaved(getPhotoPath().getAbsolutePath());
		} else {
			mHolder.onImageSaveFailed();
		}
	}
	
	/**
	 * Byte-array pictures are ignored; takeSimplePicture asks for a bitmap only.
	 */
	@Override
	public void saveImage(PictureTransaction xact, byte[] image) {
		//Do nothing
	}
	
	@Override
	public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
		// Picks among red-eye, auto and on according to what the camera supports;
		// takeSimplePicture applies the result.
		mFlashMode = CameraUtils.findBestFlashModeMatch(parameters, Camera.Parameters.FLASH_MODE_RED_EYE, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON);
		return super.adjustPreviewParameters(parameters);
	}
	
	@Override
	public File getPhotoDirectory() {
		// Photos and videos go to the same temp directory.
		return PhotoFileUtils.getTempDir();
    }
    
	@Override
	protected String getPhotoFilename() {
		return PhotoFileUtils.getTempPhotoFileName();
	}
	
	@Override
	public File getVideoDirectory() {
		return PhotoFileUtils.getTempDir();
	}
	
	@Override
	public String getVideoFilename() {
		return PhotoFileUtils.getTempVideoFileName();
	}
	
	@Override
	public boolean mirrorFFC() {
		// Front-camera pictures are kept unmirrored.
		return false;
	}
	
	@Override
	public void autoFocusAvailable() {
		mHolder.onAutofocusAvailable();
	}
	
	/*
	 * *********
	 * GETTERS 
	 * *********
	 */
	
	public String getFlashMode(){
		return mFlashMode;
	}
}
