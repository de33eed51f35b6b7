/*
 * Shows a grid of images from one folder and sends the full path of a tapped item to the host
 * activity as a sticker path. The host must implement ImageGridFragmentCallbacks. It is bound in
 * onAttach and released in onDetach. PATH_STICKERS and PATH_FRAMES are public folder-name
 * constants.
 */
package mx.cydeno.stickers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public class ImageGridFragment extends BaseGridFragment {

    public static final String PATH_STICKERS = "stickers";
    public static final String PATH_FRAMES = "frames";

    private ImageGridFragmentCallbacks mImageGridFragmentCallbacks;

    public static final Fragment newInstance(String folderName) {
        Fragment fragment = new ImageGridFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FOLDER_NAME, folderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here, with a message naming its
            // class.
            mImageGridFragmentCallbacks = (ImageGridFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement " + ImageGridFragmentCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mImageGridFragmentCallbacks = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The id is used as the index into paths and joined to folder with the platform separator,
        // for example "stickers/cat.png".
        String path = folder + File.separatorChar + paths.get((int) id);
        mImageGridFragmentCallbacks.setStickerPath(path);
    }

    @Override
    boolean showFileName() {
        return false;
    }

    public interface ImageGridFragmentCallbacks {
        void setStickerPath(String path);
    }

}
