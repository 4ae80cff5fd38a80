/*
 * Exposes an optional DiskLruCache as a Cache, rejecting at construction any cache path that is
 * not a directory.
 */
package cache

import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.closeQuietly
import java.io.File

internal class DiskCache(
    private var diskLruCache: DiskLruCache?,
    cacheDirectory: File,
    private val options: Cache.Options
) : Cache() {
    init {
        require(cacheDirectory.isDirectory) {
            "cacheDirectory must be a directory."
        }
    }

    private var closed = false

    /**
     * Throws IllegalStateException once closed, and NullPointerException if no DiskLruCache was
     * given.
     */
    @Synchronized override fun source() = check(!closed) { "closed" }.let { diskLruCache!! }

    override fun cacheOptions() = options

    @Synchronized override fun close() {
        closed = true
        diskLruCache?.closeQuietly()
    }
}
