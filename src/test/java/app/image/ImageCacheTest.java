/*
 * Robolectric tests for ImageCache covering duplicate keys, removal, least-recently-used eviction
 * and release. JUnit builds a new test instance per method, so each test starts with an empty
 * cache.
 */
package app.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private final ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication());

    /**
     * At 256 pixels wide and 4 bytes per ARGB_8888 pixel, each row is 1024 bytes, so the height
     * equals the size in kilobytes.
     */
    private static Bitmap bitmap(int kb) {
        return Bitmap.createBitmap(256, kb, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void decodesPlaceholder() {
        assertEquals(16, cache.placeholder.getHeight());
    }

    @Test
    public void keepsFirstBitmapOfAKey() {
        Bitmap first = bitmap(1), second = bitmap(1);
        cache.addBitmap("a", first);
        cache.addBitmap("a", second);
        assertSame(first, cache.getBitmap("a"));
        assertFalse(second.isRecycled());
    }

    @Test
    public void removeRecycles() {
        Bitmap bitmap = bitmap(1);
        cache.addBitmap("a", bitmap);
        cache.removeBitmap("a");
        assertNull(cache.getBitmap("a"));
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void evictsLeastRecentlyUsedPastMaxSize() {
        // Three such bitmaps exceed one twelfth of max memory in kilobytes by 3 KB, while two fit,
        // so adding c must evict one.
        int third = (int) (Runtime.getRuntime().maxMemory() / 1024) / 12 / 3 + 1;
        Bitmap a = bitmap(third), b = bitmap(third), c = bitmap(third);
        cache.addBitmap("a", a);
        cache.addBitmap("b", b);
        // Reading a makes b the least recently used entry.
        cache.getBitmap("a");
        cache.addBitmap("c", c);
        assertNull(cache.getBitmap("b"));
        // Eviction only drops the entry and does not recycle the bitmap, unlike removal.
        assertFalse(b.isRecycled());
        assertSame(a, cache.getBitmap("a"));
    }

    @Test
    public void releaseRecyclesAll() {
        Bitmap bitmap = bitmap(1), placeholder = cache.placeholder;
        cache.addBitmap("a", bitmap);
        cache.release();
        assertTrue(bitmap.isRecycled() && placeholder.isRecycled());
        assertNull(cache.placeholder);
        // A second release must not fail even though placeholder is already null.
        cache.release();
    }
}
