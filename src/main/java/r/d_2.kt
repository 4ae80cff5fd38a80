package r

import java.io.Closeable

object d_2 {
    /** Closes without throwing. */
    fun a(closeable: Closeable) {
        try {
            closeable.close()
        } catch (e: Exception) {
        }
    }
}
