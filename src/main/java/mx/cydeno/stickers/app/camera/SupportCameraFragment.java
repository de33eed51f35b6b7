package mx.cydeno.stickers.app.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

/**
 * Custom commonsware's CameraFragment
 *
 */
@TargetApi(11)
public class SupportCameraFragment extends CameraFragment {
	private static final String FRAG_ARG_IS_VIDEO_MODE = "frag_arg_is_video_mode";
	private static final String FRAG_ARG_USE_FFC = "frag_arg_use_ffc";
	
	private SupportCameraFragmentCallbacks mCallbacks;
		
	
	/**
	 * Returns a new instance of the CameraFragment
	 * 
	 * @param isVideoShooting
	 * @param useFFC
	 * @return
	 */
	public static SupportCameraFragment newInstance(boolean isVideoShooting, boolean useFFC){
		// Both flags go into the arguments bundle so they survive the fragment being recreated by
		// the system; the private getters read them back with a default of false.
		Bundle args = new Bundle(2);
		args.putBoolean(FRAG_ARG_USE_FFC, useFFC);
		args.putBoolean(FRAG_ARG_IS_VIDEO_MODE, isVideoShooting);
		SupportCameraFragment frag = new SupportCameraFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the callbacks; a plain cast failure is rethrown with a
		// message naming the activity and the interface.
		try{
			mCallbacks = (SupportCameraFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity " + activity.getClass().getSimpleName() + " must implement "
					+ SupportCameraFragmentCallbacks.class.getSimpleName());
		}
	}
		
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// The host is built here rather than in the constructor because it needs the activity and
		// the arguments bundle, which are only reliably set by this point.
		setHost(new SimpleCameraHost.Builder(new VictoriaCameraHost(getActivity(), this, getIsFrontFacingCameraFromArgs())).useFullBleedPreview(true).build());
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so late camera callbacks, which all check for null, are dropped
		// instead of reaching a gone activity.
		mCallbacks = null;
	}
	
	/**
	 * Returns the Host object who's handling the fragment
	 * 
	 * @return
	 */
	public VictoriaCameraHost getVictoriaHost(){
		return (VictoriaCameraHost) getCameraHost();
	}
	
	/**
	 * Takes a simple picture
	 */
	public void takeSimplePicture() {
		// Only a bitmap is requested; the host's byte-array save does nothing, so asking for bytes
		// would produce no file.
		PictureTransaction pictureTransaction = new PictureTransaction(getCameraHost());
		pictureTransaction.needBitmap(true);
		pictureTransaction.needByteArray(false);
		// The flash mode is null until the host has adjusted preview parameters at least once.
		pictureTransaction.flashMode(getVictoriaHost().getFlashMode());
		takePicture(pictureTransaction);
	}
	
	/**
	 * Determines if the current fragment is prepared for a video fragment or not 
	 * 
	 * @return
	 */
	public boolean getIsVideoFragment(){
		return getIsVideoShootingFromArgs();
	}
	
	/**
	 * Called when the image has been successfully saved
	 * @param photoPath
	 */
	public void onImageSaved(String photoPath){
		if (mCallbacks != null){
			mCallbacks.onImageSaved(photoPath);
		}
	}
	
	/**
	 * Called when the image saving has failed
	 */
	public void onImageSaveFailed(){
		if (mCallbacks != null){
			mCallbacks.onImageSaveFail();
		}
	}
	
	/**
	 * Called when the video was successfully saved
	 * @param videoPath
	 */
	public void onRecordedVideoSave(String videoPath){
		if (mCallbacks != null){
			mCallbacks.onRecordedVideoSave(videoPath);
		}
	}
	
	/**
	 * Called when the autofocus is available
	 */
	public void onAutofocusAvailable(){
		if (mCallbacks != null){
			mCallbacks.onAutofocusAvailable();
		}
	}
	
	/*
	 * ************
	 * PRIVATES
	 * ************
	 */
	
	private boolean getIsFrontFacingCameraFromArgs(){
		return getArguments().getBoolean(FRAG_ARG_USE_FFC);
	}
	
	private boolean getIsVideoShootingFromArgs(){
		return getArguments().getBoolean(FRAG_ARG_IS_VIDEO_MODE);
	}
	
	/**
	 * Camera fragment callbacks
	 *
	 */
	public interface SupportCameraFragmentCallbacks{
		void onImageSaved(String photoPath);
		void onRecordedVideoSave(String videoPath);
		void onImageSaveFail();
		void onAutofocusAvailable();
	}
}
