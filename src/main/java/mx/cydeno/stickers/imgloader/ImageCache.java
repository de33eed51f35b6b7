package mx.cydeno.stickers.imgloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * Bounded memory cache of decoded bitmaps, one per activity. It lives in a retained headless
 * fragment so the cache survives the activity's recreation.
 */
public class ImageCache {
    private static final String FRAG_TAG_IMAGE_CACHE = "frag_tag_image_cache";

    /**
     * An eighth of the memory the VM allows, in kilobytes.
     */
    private static final int MAX_SIZE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCache() {
        mMemoryCache = new LruCache<String, Bitmap>(MAX_SIZE_KB) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns the cache kept by the activity's retained fragment, creating both the first time.
     */
    public static ImageCache findOrCreateCache(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(FRAG_TAG_IMAGE_CACHE);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, FRAG_TAG_IMAGE_CACHE).commitAllowingStateLoss();
        }
        if (fragment.mImageCache == null) {
            fragment.mImageCache = new ImageCache();
        }
        return fragment.mImageCache;
    }

    Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    void addBitmapToCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Headless fragment that holds the cache across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache mImageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
