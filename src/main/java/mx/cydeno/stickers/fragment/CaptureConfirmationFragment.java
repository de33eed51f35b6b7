/*
 * Shows a two-button bar after a capture so the user can confirm or discard it, and reports the
 * choice to the host activity. Each button's meaning depends on the platform. On Honeycomb and up,
 * A cancels and B confirms. Below Honeycomb the roles swap, and setUpButtonBar relabels the
 * buttons "next" and "discard" to match. Attaching fails unless the activity implements the
 * callbacks interface.
 */
package mx.cydeno.stickers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.util.BuildVersionUtils;

public class CaptureConfirmationFragment extends Fragment implements View.OnClickListener{
	private CaptureConfirmationCallbacks mCallbacks;
	private Button mButtonA;
	private Button mButtonB;
	
	
	public static CaptureConfirmationFragment newInstance(){
		return new CaptureConfirmationFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// Fails on attach with a readable message if the activity lacks the callbacks.
			mCallbacks = (CaptureConfirmationCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity " + activity.getClass().getSimpleName() + " must implement "
					+ CaptureConfirmationCallbacks.class.getSimpleName());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.item_capture_confirmation, root, false);
		mButtonA = (Button) view.findViewById(R.id.bttn_capture_confirmation_a);
		mButtonB = (Button) view.findViewById(R.id.bttn_capture_confirmation_b);
		
		mButtonA.setOnClickListener(this);
		mButtonB.setOnClickListener(this);
		// Runs after both buttons are found, because it sets their labels.
		setUpButtonBar();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bttn_capture_confirmation_a:
			if (mCallbacks != null){
				// Button A cancels on Honeycomb and up; below it A is labelled "next" and
				// confirms.
				if (BuildVersionUtils.isHoneycombOrUp()){
					mCallbacks.onCaptureCancel();
				} else {
					mCallbacks.onCaptureConfirmation();
				}
			}
			break;
		case R.id.bttn_capture_confirmation_b:
			if (mCallbacks != null){
				// Button B confirms on Honeycomb and up; below it B is labelled "discard" and
				// cancels.
				if (BuildVersionUtils.isHoneycombOrUp()){
					mCallbacks.onCaptureConfirmation();
				} else {
					mCallbacks.onCaptureCancel();
				}
			}
			break;
		}
	}
	
	/*
	 * ************
	 * CALLBACKS
	 * ************
	 */
	
	public interface CaptureConfirmationCallbacks{
		void onCaptureCancel();
		void onCaptureConfirmation();
	}
	
	/*
	 * ************
	 * PRIVATES
	 * ************
	 */
	
	private void setUpButtonBar(){
		// On Honeycomb and up the labels from the layout stay as they are.
		if (!BuildVersionUtils.isHoneycombOrUp()){
			mButtonA.setText(getString(R.string.next));
			mButtonB.setText(getString(R.string.discard));
		}
	}
}
