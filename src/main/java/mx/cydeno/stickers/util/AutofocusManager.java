/*
 * Schedules autofocus on a camera fragment through a Handler. Each request first cancels any
 * pending one, so at most one runnable is queued at a time. Before focusing, the runnable tells
 * the listener, which is held weakly so this manager does not keep it alive.
 */
package mx.cydeno.stickers.util;

import android.os.Handler;

import com.commonsware.cwac.camera.CameraFragment;

import java.lang.ref.WeakReference;

public class AutofocusManager {
	private static final String TAG = AutofocusManager.class.getSimpleName();
	
	public static final int DELAY_MILLIS_AUTOFOCUS = 3000;
	private CameraFragment mCameraFragment;
	private WeakReference<AutoFocusListener> mListenerWeakRef;
	 
	public interface AutoFocusListener{
		void onAutofocusStarted();
	}
	
	public AutofocusManager(CameraFragment cameraFragment){
		mCameraFragment = cameraFragment;
	}
	
	public void setAutoFocusListener(AutoFocusListener autofocusListener){
		mListenerWeakRef = new WeakReference<AutoFocusListener>(autofocusListener);
	}
	
	private void sendOnAutofocusRequested(){
		if (mListenerWeakRef != null){
			AutoFocusListener listener = mListenerWeakRef.get();
			if (listener != null){
				listener.onAutofocusStarted();
			}
		}
	}
	
	/**
	 * Created in the field initializer with the constructing thread's Looper, so the runnable runs
	 * on that thread.
	 */
	private Handler mHandler = new Handler();
	
	private Runnable mAutoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			sendOnAutofocusRequested();
			mCameraFragment.autoFocus();
		}
	};
	
	public void requestAutoFocus(){
		cancelAllRequestedAutofocus();
		mHandler.post(mAutoFocusRunnable);
	}
	
	public void requestAutoFocus(int delayMillis){
		cancelAllRequestedAutofocus();
		mHandler.postDelayed(mAutoFocusRunnable, delayMillis);
	}
	
	public void cancelAllRequestedAutofocus(){
		mHandler.removeCallbacks(mAutoFocusRunnable);
	}
}
