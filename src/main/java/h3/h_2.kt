package h3

import java.io.Closeable

/** The disk store behind cache.DiskCache; it holds no open resource of its own. */
class h_2 : Closeable {
    override fun close() {}
}
