/*
 * Contract for looking up, storing and trimming bitmaps keyed by a Coil MemoryCache.Key.
 */
package unnamed

import android.graphics.Bitmap
import coil.memory.MemoryCache

interface MemoryCacheDelegate {
    fun get(key: MemoryCache.Key): MemoryCache.Value?
    fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>, size: Int)
    fun trimMemory(level: Int)
}
