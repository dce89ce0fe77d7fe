/*
 * In-memory bitmap cache keyed by string and capped by total byte size. The map runs in access
 * order, so iteration starts at the least recently used entry. put adds each bitmap's byte size to
 * currentSize and then trims. Trimming evicts and recycles entries from the oldest until the total
 * drops to half the cap or the map is empty.
 */
package cn.ralvitor.ecalendar.manager;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class BitmapCache {

    /**
     * The third constructor argument true selects access order, so each get moves its entry to the
     * end.
     */
    private Map<String, Bitmap> entries = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

    private long currentSize = 0;
    private long maxSize = 1000000;


    public BitmapCache() {
        // The cap is one tenth of the VM heap limit: e.g. a 256 MB limit gives about 25.6 MB.
        setMaxSize(Runtime.getRuntime().maxMemory() / 10);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public Bitmap get(String id) {
        Bitmap bitmap = null;

        try {
            if (!entries.containsKey(id))
                return null;

            bitmap = entries.get(id);
        } catch (NullPointerException ex) {

        }

        return bitmap;
    }

    public void put(String id, Bitmap bitmap) {
        try {
            // Replacing a key subtracts the old bitmap's size first, so currentSize never counts
            // both bitmaps.
            if (entries.containsKey(id))
                currentSize -= sizeOf(entries.get(id));

            entries.put(id, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void trimToSize() throws NullPointerException {
        UiUtils.log("e", "MemoryCache", "cache size=" + currentSize + " length="
                + entries.size());

        if (currentSize > maxSize) {
            Iterator<Entry<String, Bitmap>> iterator = entries.entrySet()
                    .iterator(); // least recently accessed item will be the
            // first one iterated

            while (iterator.hasNext()) {
                Entry<String, Bitmap> entry = iterator.next();
                currentSize -= sizeOf(entry.getValue());

                Bitmap oldValue = entry.getValue();
                if ((oldValue != null) && !oldValue.isRecycled()) {
                    // Evicted bitmaps are recycled, so a caller still holding one can no longer
                    // draw it.
                    oldValue.recycle();
                }

                iterator.remove();

                // With the 1,000,000 default, an overflow evicts until at most 500,000 bytes
                // remain.
                if (currentSize <= maxSize * 1 / 2)
                    break;
            }

            UiUtils.log("e", "MemoryCache", "Clean cache. New size "
                    + entries.size());
        }
    }

    public void clear() {
        Set<Entry<String, Bitmap>> entrySet = entries.entrySet();

        for (Entry<String, Bitmap> entry : entrySet) {
            Bitmap oldValue = entry.getValue();

            if ((oldValue != null) && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }

        entries.clear();
        currentSize = 0;
    }

    long sizeOf(Bitmap bitmap) {
        if (bitmap == null)
            return 0;

        // e.g. a 100×100 ARGB_8888 bitmap has 400 row bytes, giving 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
