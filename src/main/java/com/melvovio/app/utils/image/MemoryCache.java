/*
 * Holds decoded bitmaps in memory by URL under a byte budget of one fifth of the maximum heap. The
 * map iterates from least to most recently accessed, so after each put trimToSize removes entries
 * from the front until the running total fits again. currentSize is that total, updated by put,
 * clear and trimming.
 */
package com.melvovio.app.utils.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long currentSize = 0;
    private long maxSize = 1000000;
    
    public MemoryCache() {
        // Example: a 256 MB maximum heap gives a budget of about 51 MB.
        long heapSize = Runtime.getRuntime().maxMemory() / 5L;
        setMaxSize(heapSize);
    }

    private void trimToSize() {
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();
                if (currentSize <= maxSize)
                    break;
            }
        }
    }
    
    public Bitmap get(String id) {
        try {
            if (!cache.containsKey(id))
                return null;

            Bitmap bitmap = cache.get(id);
            // A recycled bitmap is removed and reported as a miss, so callers reload it instead of
            // drawing it.
            if(bitmap != null && bitmap.isRecycled()) {
                cache.remove(id);
                return null;
            }
            
            return bitmap;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public void setMaxSize(long newSize) {
        this.maxSize = newSize;
    }

    public void put(String key, Bitmap bitmap) {
        try {
            // Replacing a key subtracts the old bitmap's size first, so it is not counted twice.
            if (cache.containsKey(key))
                currentSize -= sizeOf(cache.get(key));
            
            cache.put(key, bitmap);
            currentSize += sizeOf(bitmap);
            
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Bytes held by the pixels: for example, 400 row bytes times 100 rows is 40,000; null counts
     * as 0.
     */
    long sizeOf(Bitmap bitmap) {
        if(bitmap == null) {
            return 0;
        }
        
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void clear() {
        try {
            cache.clear();
            currentSize = 0;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
