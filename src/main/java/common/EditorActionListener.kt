package common

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

/** Done on the keyboard clears the field's focus; the keyboard then closes as usual. */
class EditorActionListener(private val editText: EditText) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: android.view.KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) editText.clearFocus()
        return false
    }
}
