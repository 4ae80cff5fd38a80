/*
 * Edit text that reports the Back key through an optional callback before the input method sees
 * it, then returns the default pre-IME handling's result.
 */
package com.norridor.scribbleaiartgenerate.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    var onCancelTextInput: ((Unit) -> Unit)? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key code is checked, not the action, so a press that delivers both down and up
        // events invokes the callback twice.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelTextInput?.invoke(Unit)
        }

        return super.onKeyPreIme(keyCode, event)
    }
}
