/*
 * Pairs a bitmap drawable, exposed as a plain Drawable, with a flag saying whether it came from
 * cache.
 */
package cache

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

class CachedDrawable(
    drawable: BitmapDrawable,
    val isFromCache: Boolean,
) {
    val drawable: Drawable = drawable

    /**
     * Equal only when drawable and flag both match, the same two fields that hashCode combines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is CachedDrawable &&
            drawable == other.drawable &&
            isFromCache == other.isFromCache
    }

    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + isFromCache.hashCode()
        return result
    }
}
