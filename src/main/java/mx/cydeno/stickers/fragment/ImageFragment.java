/*
 * Fills its container with an ImageView created in code and loads one image into it with Picasso,
 * scaled to fit inside an 800 by 800 box. The path and a cropped flag come only from the arguments
 * set in newInstance. The flag picks how the path is handed to Picasso.
 */
package mx.cydeno.stickers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import mx.cydeno.stickers.R;

public class ImageFragment extends Fragment {
  
  private static final String FRAG_ARG_IMAGE_PATH = "frag_arg_image_path";
  private static final String FRAG_ARG_IS_IMAGE_CROPPED = "FRAG_ARG_IS_IMAGE_CROPPED";
  
  private ImageView mImageView;

  /**
   * Both values are stored in the arguments, so they are still there when the system re-creates
   * the fragment.
   */
  public static ImageFragment newInstance(boolean isImageCropped, String imagePath) {
    Bundle args = new Bundle(2);
    args.putString(FRAG_ARG_IMAGE_PATH, imagePath);
    args.putBoolean(FRAG_ARG_IS_IMAGE_CROPPED, isImageCropped);
    ImageFragment frag = new ImageFragment();
    frag.setArguments(args);
    return frag;
  }
  
  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Built directly instead of inflated, so the fragment needs no layout resource.
        mImageView = new ImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mImageView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        final int imageSize = 800;
        displayImage(imageSize);
    }

    private void displayImage(int imageSize) {
        // A cropped image's path is passed as a string, which Picasso parses as a URI. Otherwise
        // the path is wrapped in a File and read from local storage. Both requests skip the memory
        // cache, so a file rewritten under the same path is decoded again. Both show the launcher
        // icon if loading fails.
        if (getIsImageCroppedFromArgs()) {
            // resize with centerInside keeps the aspect ratio: a 1600 by 1200 image ends up 800 by
            // 600.
            Picasso.with(getActivity())
                    .load(getImagePathFromArgs())
                    .error(R.drawable.ic_launcher)
                    .skipMemoryCache()
                    .resize(imageSize, imageSize)
                    .centerInside()
                    .into(mImageView);
        } else {
            Picasso.with(getActivity())
              .load(new File(getImagePathFromArgs()))
              .error(R.drawable.ic_launcher)
              .skipMemoryCache()
              .resize(imageSize, imageSize)
              .centerInside()
              .into(mImageView);
        }
    }
    
    private String getImagePathFromArgs() {
        return getArguments().getString(FRAG_ARG_IMAGE_PATH);
    }
    
    private boolean getIsImageCroppedFromArgs() {
        return getArguments().getBoolean(FRAG_ARG_IS_IMAGE_CROPPED);
    }
    
}
