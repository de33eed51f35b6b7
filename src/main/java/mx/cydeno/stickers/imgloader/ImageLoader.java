package mx.cydeno.stickers.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * Loads bitmaps into ImageViews off the UI thread, through a memory cache keyed by the data's
 * toString(). Subclasses decode the bitmap in processBitmap.
 */
public abstract class ImageLoader {
    private final Context mContext;
    private final ImageCache mImageCache;
    private final int mLoadingResId;
    private ImageLoaderParams mLoaderParams;

    /**
     * The key each view waits for; a recycled grid cell gets a new key, so a late result for its
     * old key is not shown in it.
     */
    private final WeakHashMap<ImageView, String> mPendingKeys = new WeakHashMap<ImageView, String>();

    public ImageLoader(Context context, ImageCache cache, int loadingResId) {
        mContext = context.getApplicationContext();
        mImageCache = cache;
        mLoadingResId = loadingResId;
    }

    public void setLoaderParams(ImageLoaderParams loaderParams) {
        mLoaderParams = loaderParams;
    }

    /**
     * Shows a cached bitmap at once; otherwise shows the loading drawable and processes the data
     * in the background.
     */
    public void loadBitmap(final Object data, final ImageView imageView) {
        final String key = data.toString();
        final Bitmap cached = mImageCache.getBitmapFromMemCache(key);
        if (cached != null) {
            mPendingKeys.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }

        mPendingKeys.put(imageView, key);
        imageView.setImageResource(mLoadingResId);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return processBitmap(mContext, data);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mImageCache.addBitmapToCache(key, bitmap);
                }
                if (key.equals(mPendingKeys.get(imageView))) {
                    mPendingKeys.remove(imageView);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }.execute();
    }

    /**
     * Decodes the bitmap for the given data; runs on a background thread.
     */
    public abstract Bitmap processBitmap(Context context, Object data);

    /**
     * The largest power of two that keeps both sides of the decoded image at least as large as
     * requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        int inSampleSize = 1;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Parameters for loading; subclasses add their own.
     */
    public static class ImageLoaderParams {
    }
}
