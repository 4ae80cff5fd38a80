package listener

import android.os.SystemClock
import android.view.View
import com.norridor.scribbleaiartgenerate.utils.lastClickTime

/**
 * Runs action unless any debounced click ran less than interval ms ago; lastClickTime is shared
 * by every view.
 */
class DebouncedClickListener(private val interval: Long, private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) return
        lastClickTime = now
        action()
    }
}
