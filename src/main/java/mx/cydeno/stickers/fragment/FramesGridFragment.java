/*
 * Shows a grid of frame files from one folder and reports the tapped frame's full path to the host
 * activity through FramesGridFragmentCallbacks. The chosen path is kept in mCurFramePath and saved
 * with the instance state. Once the activity is recreated, the path is handed to the host again so
 * it gets its frame back.
 */
package mx.cydeno.stickers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public class FramesGridFragment extends BaseGridFragment {
    
    private static final String STATE_CUR_FRAME_PATH = "state_cur_frame_path";
    
    private FramesGridFragmentCallbacks mFramesGridFragmentCallbacks;
    private String mCurFramePath;
    
    /**
     * The folder name goes into the arguments under KEY_FOLDER_NAME, so the system can rebuild the
     * fragment with the same folder.
     */
    public static final Fragment newInstance(String folderName) {
        Fragment fragment = new FramesGridFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FOLDER_NAME, folderName);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Fails at attach time with a message naming the host class, instead of failing later on
        // the first tap.
        try {
            mFramesGridFragmentCallbacks = (FramesGridFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement " + FramesGridFragmentCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (savedInstanceState != null) {
            mCurFramePath = savedInstanceState.getString(STATE_CUR_FRAME_PATH);
        }
        
        // Stays null when nothing was chosen before the restart, and then the host is not told
        // anything.
        if (mCurFramePath != null) {
            mFramesGridFragmentCallbacks.setFramePath(mCurFramePath);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putString(STATE_CUR_FRAME_PATH, mCurFramePath);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row id is cast to int and used as an index into paths. For folder "frames" and entry
        // "a.png" this gives "frames/a.png" where the separator is '/'.
        mCurFramePath = folder + File.separatorChar + paths.get((int) id);
        mFramesGridFragmentCallbacks.setFramePath(mCurFramePath);
    }
    
    @Override
    boolean showFileName() {
        return false;
    }
    
    public interface FramesGridFragmentCallbacks {
        public void setFramePath(String path);
    }
    
}
