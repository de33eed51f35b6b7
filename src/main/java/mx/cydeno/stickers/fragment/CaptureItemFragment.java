/*
 * Shows the capture control bar and passes gallery and photo button clicks to the host activity
 * through the callbacks interface. The activity must implement that interface, and the reference
 * is dropped on detach, so later clicks are ignored. The video button is hidden and gets no click
 * listener, so this view never triggers onVideoShootClicked.
 */
package mx.cydeno.stickers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import mx.cydeno.stickers.R;

public class CaptureItemFragment extends Fragment implements View.OnClickListener{
	private CaptureItemCallbacks mCallbacks;
	private ImageButton mMgBttnGallery;
	private ImageButton mMgBttnCapture;
	private ImageButton mMgBttnVideoCapture;
	
	
	public static CaptureItemFragment newInstance(){
		return new CaptureItemFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// Fails on attach with a readable message if the activity lacks the callbacks.
			mCallbacks = (CaptureItemCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity " + activity.getClass().getSimpleName() + " must implement "
					+ CaptureItemCallbacks.class.getSimpleName());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.item_capture, parent, false);
		mMgBttnGallery = (ImageButton) root.findViewById(R.id.mgbttn_item_capture_gallery);
		mMgBttnGallery.setOnClickListener(this);
		mMgBttnCapture = (ImageButton) root.findViewById(R.id.mgbttn_item_capture_capture);
		mMgBttnCapture.setOnClickListener(this);
		mMgBttnVideoCapture = (ImageButton) root.findViewById(R.id.mgbttn_item_video_shoot);
		// INVISIBLE keeps the button's space in the layout, so the other buttons stay in place.
		mMgBttnVideoCapture.setVisibility(View.INVISIBLE);
		
		
		return root;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that no callback reaches the activity after detach.
		mCallbacks = null;
	}
	
	@Override
	public void onClick(View view) {
		if (mCallbacks != null){
			switch(view.getId()){
			case R.id.mgbttn_item_capture_gallery:
				mCallbacks.onGalleryClicked();
				break;
			case R.id.mgbttn_item_capture_capture:
				mCallbacks.onCaptureClicked();
				break;
			case R.id.mgbttn_item_video_shoot:
				mCallbacks.onVideoShootClicked();
				break;
			default:
				// Only views whose listener is this fragment get here, so any other id points to a
				// wiring mistake.
				throw new IllegalArgumentException("Invalid click id " + view.getId());
			}
		}
	}
	
	/**
	 * CallBacks
	 *
	 */
	public interface CaptureItemCallbacks{
		void onCaptureClicked();
		void onGalleryClicked();
		void onVideoShootClicked();
	}
}
