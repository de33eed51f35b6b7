package mx.cydeno.stickers.imgloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import mx.cydeno.stickers.util.BuildVersionUtils;

/**
 * Loads bitmaps only from the app's assets, never from the network or files, so every key passed
 * in must be an asset path.
 */
public class ImageFetcher extends ImageLoader{
    private static final int DEFAULT_MAX_IMAGE_HEIGHT = 1024;
    private static final int DEFAULT_MAX_IMAGE_WIDTH = 1024;
    private static final int DEFAULT_MAX_THUMBNAIL_BYTES = 100 * 1024;

    private Context mContext;

    private ImageFetcherParams mFetcherParams;

    /**
     * Creates a new {@link ImageFetcher} object using provided parameters
     * @param loadingId drawable shown while an image is loading
     * @param fetcherParams the parameters to use for loading and processing images
     */
    public ImageFetcher(Context context, ImageCache cache, int loadingId, ImageFetcherParams fetcherParams) {
        super(context, cache, loadingId);

        //set loader params
        setFetcherParams(fetcherParams);

        // Keeps the application context rather than the caller's, so a long-lived loader does not
        // hold an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Creates a new {@link ImageFetcher} object using default parameters
     *
     * @param loadingId drawable shown while an image is loading
     */
    public ImageFetcher(Context context, ImageCache cache, int loadingId) {
        super(context, cache, loadingId);

        //create default fetcher params
        setFetcherParams(new ImageFetcherParams());

        mContext = context.getApplicationContext();
    }

    /**
     * Load the asset image specified by the key parameter into the given view.
     *
     * @param key Asset path of the image.
     * @param imageView The {@link android.widget.ImageView} to bind the loaded image to.
     */
    public void loadSampledThumbnailImage(String key, ImageView imageView) {
        // Call the super class loadBitmap() with the image data.
        loadBitmap(new ImageData(key), imageView);
    }

    /**
     * Set the parameters to use for loading and processing images from some KEY.
     *
     * @param fetcherParams The parameters
     */
    public void setFetcherParams(ImageFetcherParams fetcherParams) {
        //save fetcher params
        mFetcherParams = fetcherParams;

        //set loader params
        setLoaderParams(fetcherParams);
    }

    /**
     * The main process method, which loads the image described by the given data.
     *
     * @param context         The context to use
     * @param data The {@link ImageData} describing the image to load.
     * @return The bitmap decoded from the assets, or null if it could not be read
     */
    @Override
    public Bitmap processBitmap(Context context, Object data) {

        // Only ImageData objects are ever queued by this class; any other type passed here fails
        // with ClassCastException.
        ImageData imgData = (ImageData) data;
        return processBitmap(imgData.key);
    }

    /**
     * Loads and samples down the image from the application assets.
     *
     * @param path         The asset path of the file underlying the Bitmap to process.
     * @return The processed resource, or null if it could not be read.
     */
    private Bitmap processBitmap(String path) {

        Bitmap bmp = null;

        // An unreadable or missing asset gives null instead of an exception, so the caller sees a
        // failed load.
        try {
            // Try to decode bitmap with the configured size.
            bmp = decodeSampledBitmapFromFile(mContext, path, mFetcherParams.imageWidth, mFetcherParams.imageHeight);
        } catch (IOException ignored) {
        }

        // Return the bitmap if it is non-null otherwise return null.
        return bmp;
    }

    /**
     * Decode and sample down a bitmap from an asset file to the requested width and height.
     *
     * @param filePath The asset path of the file to decode
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     * @throws IOException
     */
    public static synchronized Bitmap decodeSampledBitmapFromFile(final Context context, final String filePath,
            final int reqWidth, final int reqHeight) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into options and allocates no pixel memory.
        options.inJustDecodeBounds = true;

        AssetManager assetMngr = context.getResources().getAssets();
        InputStream is = null;

        try {
            is = assetMngr.open(filePath);
            BitmapFactory.decodeStream(is, null, options);

            // Sample size comes from the real size against the requested size, e.g. a 4096x4096
            // asset against 1024x1024 is decoded at a quarter of each side when the helper picks
            // 4.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset before the second decode, or it returns null again with bounds only.
            options.inJustDecodeBounds = false;

            // On KitKat and up the stream is reopened for the second decode.
            if (BuildVersionUtils.isKitKatOrUp()) {
                // The first decode has consumed the stream, so it is closed and the asset opened
                // again from the start; on older versions the same stream is reused.
                is.close();
                is = assetMngr.open(filePath);
            }

            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            // Closes whichever stream is current, including the reopened one, even when decoding
            // throws.
            if (is != null) {
                is.close();
            }
        }
    }

    //Helper class to organize image data
    private static class ImageData {
        /**
         * The asset path; toString returns it, so it serves as the textual key for this request.
         */
        public String key;
        
        public ImageData(String key) {
            super();
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * A simple subclass of {@link ImageLoader.ImageLoaderParams}
     * which adds fields to hold max thumbnail dimensions.
     */
    public static class ImageFetcherParams extends ImageLoaderParams {

        /**
         * Width and height bound the decode through the sample size, so the result can be larger
         * than these values but never smaller than needed.
         */
        public int imageWidth = DEFAULT_MAX_IMAGE_WIDTH;
        public int imageHeight = DEFAULT_MAX_IMAGE_HEIGHT;
        /**
         * Not read by this class.
         */
        public int maxThumbnailBytes = DEFAULT_MAX_THUMBNAIL_BYTES;
    }
}
