/*
 * Shows the asset grid with captions and reports the tapped position to the activity as a filter
 * id. The choice is saved with the instance state and reported again when the fragment is
 * recreated.
 */
package mx.cydeno.stickers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

public class EffectsGridFragment extends BaseGridFragment {
	private static final String STATE_CUR_EFFECT_ID = "state_cur_effect_id";
	
	private EffectsGridFragmentCallback mEffectsGridFragmentCallback;
	/**
	 * Starts at 0, so on first creation onActivityCreated reports filter 0.
	 */
	private int mCurEffectId;
	
	
	public static final Fragment newInstance(String folderName){
		final Fragment f = new EffectsGridFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_FOLDER_NAME, folderName);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mEffectsGridFragmentCallback = (EffectsGridFragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + EffectsGridFragmentCallback.class.getSimpleName());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null){
			// Restores the last choice; -1, which reports nothing, only if the key is absent.
			mCurEffectId = savedInstanceState.getInt(STATE_CUR_EFFECT_ID, -1);
		}
		
		if (mCurEffectId != -1){
			mEffectsGridFragmentCallback.setFilterId(mCurEffectId);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CUR_EFFECT_ID, mCurEffectId);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
		// The adapter's id is the position, so the effect id is the grid index.
		mCurEffectId = (int) id;
		mEffectsGridFragmentCallback.setFilterId(mCurEffectId);
	}
	
	@Override
	boolean showFileName() {
		// Captions are shown, so every asset name in the folder must contain a dot.
		return true;
	}
	
	public interface EffectsGridFragmentCallback{
		void setFilterId(int filterId);
	}
}
