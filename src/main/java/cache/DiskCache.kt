package cache

import h3.h_2
import java.io.File

internal class DiskCache(
    private var diskLruCache: h_2?,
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
     * Synchronized with close, so once close returns this throws instead of handing out the closed
     * instance.
     */
    @Synchronized override fun source() = check(!closed) { "closed" }.let { diskLruCache!! }

    override fun cacheOptions() = options

    @Synchronized override fun close() {
        closed = true
        diskLruCache?.let { r.d_2.a(it) }
    }
}
