package app.response

import okhttp3.MediaType
import app.util.UNICODE_BOMS
import okhttp3.internal.closeQuietly
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import okio.BufferedSource

/**
 * A response body whose bytes are read from a [BufferedSource].
 *
 * Call [close] to release its resources.
 */
abstract class ResponseBody : Closeable {
    @JvmField
    var reader: BomAwareReader? = null

    /**
     * Returns the Content-Type header for this body.
     */
    abstract fun contentType(): MediaType?

    /**
     * Returns the Content-Length header for this body.
     */
    abstract fun contentLength(): Long

    /**
     * Returns the body as a byte stream.
     */
    abstract fun source(): BufferedSource

    /**
     * Closes the source of this response body, ignoring any exception.
     */
    override fun close() {
        source().closeQuietly()
    }

    /**
     * Reader that detects a byte order mark before decoding, falling back to [charset].
     */
    class BomAwareReader(
        private val source: BufferedSource,
        private val charset: Charset
    ) : Reader() {
        private var closed: Boolean = false
        private var delegate: InputStreamReader? = null

        @Throws(IOException::class)
        override fun read(cbuf: CharArray, off: Int, len: Int): Int {
            // Read into a local first so the null check below can smart-cast it.
            var tempReader = delegate
            // Checked before the delegate is created, so a read after close fails instead of
            // reopening the source.
            if (closed) throw IOException("Stream closed")
            // BOM detection is deferred to the first read, so constructing this reader consumes no
            // bytes.
            if (tempReader == null) {
                val stream = source.inputStream()
                // Consume a leading byte order mark, if any, and pick the matching charset
                val detectedCharset = when (source.select(UNICODE_BOMS)) {
                    -1 -> charset
                    // Indices follow the order of entries in UNICODE_BOMS. Reordering that list
                    // requires updating this mapping.
                    0 -> StandardCharsets.UTF_8
                    1 -> StandardCharsets.UTF_16BE
                    2 -> StandardCharsets.UTF_16LE
                    3 -> Charsets.UTF_32BE
                    4 -> Charsets.UTF_32LE
                    else -> throw AssertionError()
                }
                tempReader = InputStreamReader(stream, detectedCharset)
                delegate = tempReader
            }
            return tempReader.read(cbuf, off, len)
        }

        @Throws(IOException::class)
        override fun close() {
            closed = true
            val tempReader = delegate
            // With no read yet there is no delegate, so close the source directly. Otherwise
            // closing the delegate closes the stream it wraps.
            tempReader?.close() ?: source.close()
        }
    }
}
