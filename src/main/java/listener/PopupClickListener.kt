package listener

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment

/** Shows the style popup at the bottom of the fragment's screen. */
class PopupClickListener(private val popupWindow: PopupWindow, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.showAtLocation(fragment.requireView(), Gravity.BOTTOM, 0, 0)
    }
}
