/*
 * Shows a folder of bundled asset images as a thumbnail grid and leaves click handling to
 * subclasses. onCreate lists the asset folder named in the arguments and builds the adapter. For
 * each file name the adapter builds a folder-relative path and, when showFileName says so, a
 * caption. After the first layout pass, a listener that runs once works out the column count and
 * item height from the grid's width. It passes them to the adapter, which resizes its image views
 * and its thumbnail loading size.
 */
package mx.cydeno.stickers.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.imgloader.ImageCache;
import mx.cydeno.stickers.imgloader.ImageFetcher;
import mx.cydeno.stickers.util.BuildVersionUtils;

public abstract class BaseGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Argument key for the asset folder; getFolderName throws if it is missing.
	 */
	public static final String KEY_FOLDER_NAME = "folder";
	private static final String TAG = "GridFragment";
	
	
	protected ImageAdapter mAdapter;
	protected String folder;
	private ImageCache mImgCache;
		
	/**
	 * Asset file names in listing order; the adapter position indexes into this order.
	 */
	protected ArrayList<String> paths;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImgCache = ImageCache.findOrCreateCache(getActivity());
		folder = getFolderName();
		try {
			// If listing throws, the trace is printed and no adapter is built.
			String[] arrAssets = getResources().getAssets().list(folder);
			paths = new ArrayList<String>(Arrays.asList(arrAssets));
			mAdapter = new ImageAdapter(getActivity(), paths, mImgCache, showFileName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
		final GridView gridView = (GridView) v.findViewById(R.id.gridView);
		
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		// The grid's width is known only after layout, so column sizing waits for this callback.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so it runs only once; the removal method was renamed
				// in Jelly Bean.
				if (BuildVersionUtils.isJellyBeanOrUp()){
					gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
				// Calculate ideal column width.                                                                   
                final Resources res = getResources();
                final int imgThumbSize = res.getDimensionPixelSize(R.dimen.image_thumbnail_size);
                final int imgThumbSpacing = res.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
                
            	// mNumColumns starts at 0, so this sizing happens once per adapter.
            	if (mAdapter.getNumColumns() == 0) {
                    // Integer division floors; e.g. width 720 with 100px thumbnails and
                    // 8px spacing gives 6 columns, each 720/6-8 = 112px high. A grid narrower than
                    // one thumbnail gets 0 columns and keeps default sizing.
                    final int numColumns = gridView.getWidth() / (imgThumbSize + imgThumbSpacing);
                    if (numColumns > 0) {
                        final int columnWidth = (gridView.getWidth() / numColumns) - imgThumbSpacing;
                        mAdapter.setNumColumns(numColumns);
                        // setItemHeight also resizes thumbnail loading and redraws the grid.
                        mAdapter.setItemHeight(columnWidth);
                    }
                }
			}
		});
		
		return v;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops cached bitmaps when the system is low on memory.
		mImgCache.clearCache();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on resume reloads thumbnails, for example after the cache was cleared.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing here; subclasses override it to react to taps.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}
	
	/**
	 * Defines if the filename will be shown or not
	 * 
	 * @return
	 */
	abstract boolean showFileName();
	
	private String getFolderName(){
		// Requires arguments to be set; the folder name is read in onCreate.
		final String folderName = getArguments().getString(KEY_FOLDER_NAME);
		if (folderName == null){
			throw new IllegalStateException("You must provide a folder name for the Grid Fragment");
		}
		
		return folderName;
	}
	
	
	/*
	 * ************
	 * ADAPTERS
	 * ************
	 */
	
	//ImageAdapter
	private class ImageAdapter extends BaseAdapter {
		/**
		 * Shared by all item image views; replaced, not changed, when the item height changes.
		 */
		private LinearLayout.LayoutParams mImageViewLayoutParams;
        /**
         * Stays 0 until the layout listener sets it; getView compares each view's height with it.
         */
        private int mItemHeight = 0;
        /**
         * 0 means the grid has not been sized yet.
         */
        private int mNumColumns;
        
        private String[] mFilePaths;
        private String[] mFileNames;
        
        private boolean mShowFileName;
        
        private LayoutInflater mInflater;
        private ImageFetcher mImageFetcher;

        public ImageAdapter(Context context, ArrayList<String> paths, ImageCache cache, boolean showFileName) {
        	mShowFileName = showFileName;
            buildFilePathsAndFileNames(paths);
            mInflater = LayoutInflater.from(context);
            // The drawable passed here is the placeholder image.
            mImageFetcher = new ImageFetcher(context, cache, R.drawable.empty_photo);
            mImageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            
            ImageFetcher.ImageFetcherParams params = new ImageFetcher.ImageFetcherParams();
            // Uses a 100px loading size until setItemHeight sets the real column size.
            params.imageHeight = params.imageWidth = 100;
            mImageFetcher.setFetcherParams(params);
        }

        private void buildFilePathsAndFileNames(ArrayList<String> paths) {
        	final StringBuilder strBuilder = new StringBuilder();
        	final int count = paths.size();
        	
        	//FilePaths
        	mFilePaths = new String[count];
        	for (int i=0; i<count; i++){
        		final String fileName = paths.get(i);
        		// Joins folder and name, e.g. folder "effects" and "01_sepia.png" give
        		// "effects/01_sepia.png"; the builder is cleared after each use.
        		mFilePaths[i] = strBuilder.append(folder).append(File.separatorChar).append(fileName).toString();
        		strBuilder.setLength(0);
        	}
        	
        	//File names
        	if (mShowFileName){
        		mFileNames = new String[count];
    			for (int i=0; i<count; i++){
    				final String fileName = paths.get(i);
    				// The caption is the text between the first underscore and the last dot, e.g.
    				// "01_sepia.png" gives "sepia". With no underscore start is 0; with no dot, or
    				// an underscore after the last dot, substring throws.
    				final int start = fileName.indexOf('_') + 1;
    				final int lastIndexOfPoint = fileName.lastIndexOf('.');
    				mFileNames[i] = fileName.substring(start, lastIndexOfPoint);
    			}
        	} else {
        		mFileNames = null;
        	}
        }
        
        @Override
        public int getCount() {
            return mFilePaths.length;
        }

        @Override
        public Object getItem(int position) {
            return mFilePaths[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position; EffectsGridFragment uses it as the effect id.
            return position;
        }
        
        @Override
        public boolean hasStableIds() {
        	return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            final ViewHolder holder;
            
            // A new view gets a holder and the current layout params; a recycled view reuses its
            // holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item_base, container, false);
                holder = new ViewHolder();
                holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
                holder.image1.setLayoutParams(mImageViewLayoutParams);
                holder.text1.setVisibility(mShowFileName ? View.VISIBLE : View.GONE);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Check the height matches our calculated column width
            if (holder.image1.getLayoutParams().height != mItemHeight) {
            	// A recycled view made before the height changed still has the old params; the
            	// shared params resize it.
            	holder.image1.setLayoutParams(mImageViewLayoutParams);
            }
            
            final String filePath = mFilePaths[position];
            // Loads the asset path into the view using the fetcher's current size settings.
            mImageFetcher.loadSampledThumbnailImage(filePath, holder.image1);
            
            if (mShowFileName){
            	final String fileName = mFileNames[position];
            	holder.text1.setText(fileName);
            }

            return convertView;
        }

        public void setItemHeight(int height) {
            // An unchanged height returns early, with no new params and no redraw.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            ImageFetcher.ImageFetcherParams params = new ImageFetcher.ImageFetcherParams();
            params.imageHeight = params.imageWidth = height;
            mImageFetcher.setFetcherParams(params);
            // Redraws the visible views so they pick up the new params and size.
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }
        
        public int getNumColumns() {
            return mNumColumns;
        }
    }
	
	/**
	 * Holder for view resources
	 *
	 */
	private static class ViewHolder {
		ImageView image1;
		TextView text1;
	}
}
