package cache

import java.io.Closeable

/** A cache over some source, with the options it was made with. */
abstract class Cache : Closeable {
    class Options

    abstract fun source(): Any

    abstract fun cacheOptions(): Options
}
