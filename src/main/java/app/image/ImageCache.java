package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.yodesoft.android.game.yopuzzleAnimals.R;

// Memory cache for bitmaps, keyed by string
public class ImageCache {

    private final LruCache<String, Bitmap> cache;

    // Placeholder image decoded from resources
    public Bitmap placeholder;

    public ImageCache(Context context) {
        // LruCache takes an int in its constructor to determine maximum size of cache.
        // The value is in Kb, so calculating it here.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // A 256 MB heap gives 262144 KB / 12 = 21845 KB.
        final int maxSize = maxMemory / 12;

        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as maxSize (KB); a bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                Log.d("ImageCache", "Remove " + key);

                // bitmap is recycled on removal, not on eviction
                if (!evicted) {
                    oldValue.recycle();
                }

                logUsage();
            }
        };

        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_image_placeholder);
    }

    private void logUsage() {
        Log.d("ImageCache", "Image Cache Usages: " + cache.size() + "K/" + cache.maxSize() + "K");
    }

    public void addBitmap(String key, Bitmap bitmap) {
        Log.d("ImageCache", "Add " + key);

        // Only inserts when the key is absent, since a replacing put would recycle the cached
        // bitmap through entryRemoved. On a duplicate key the passed bitmap is not kept or
        // recycled by the cache.
        if (getBitmap(key) == null) {
            cache.put(key, bitmap);
        }

        logUsage();
    }

    public void release() {
        for (Bitmap bitmap : cache.snapshot().values()) {
            bitmap.recycle();
        }
        // Just evicting all bitmaps
        cache.evictAll();

        // Need to recycle and nullify explicitly
        if (placeholder != null && !placeholder.isRecycled()) {
            placeholder.recycle();
            placeholder = null;
        }
    }

    public void removeBitmap(String key) {
        cache.remove(key);
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }
}
