/*
 * Shows a full-height bottom sheet where the user edits a prompt and a negative prompt, then hands
 * both strings to onSubmit. onCreate reads the starting texts from the arguments bundle, and
 * onCreateView inflates and binds the layout by hand. onViewCreated then fixes the sheet open,
 * clears the container background, fills the two fields and wires the close, clear and generate
 * buttons. The texts must be read in onCreate, before onViewCreated copies them into the fields.
 */
package com.norridor.scribbleaiartgenerate.ui.draw

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.ui.custom.CustomEditText
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import common.EditorActionListener
import databinding.PopupInputPromptBinding

class InputPromptDialog: BottomSheetDialogFragment() {
    private lateinit var binding: PopupInputPromptBinding
    private var prompt: String = ""
    private var negativePrompt: String = ""
    /**
     * Set by the caller. As a plain property it is not restored, so a fragment the system
     * recreates starts with it null, and Generate then only dismisses.
     */
    var onSubmit:((String, String) -> Unit)? = null
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.popup_input_prompt, container, false)

    // Bind the layout; the id of the first missing required view is reported
    var missingId = R.id.btn_clear
    // missingId is advanced before each lookup, so when a lookup returns null it names that view;
    // for example, a layout without btn_generate throws with btn_generate's resource name.
    val btnClear = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_clear)
    if (btnClear != null) {
      missingId = R.id.btn_close
      val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
      if (btnClose != null) {
        missingId = R.id.btn_generate
        val btnGenerate = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_generate)
        if (btnGenerate != null) {
          missingId = R.id.edt_negative_prompt
          val edtNegativePrompt = ViewBindings.findChildViewById<CustomEditText>(view, R.id.edt_negative_prompt)
          if (edtNegativePrompt != null) {
            missingId = R.id.edt_prompt
            val edtPrompt = ViewBindings.findChildViewById<CustomEditText>(view, R.id.edt_prompt)
            if (edtPrompt != null) {
              missingId = R.id.tv_negative_prompt
              // These two TextViews are only checked for presence; the binding does not keep them.
              if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_negative_prompt) != null) {
                missingId = R.id.tv_title
                if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) != null) {
                  binding = PopupInputPromptBinding(
                    view as ConstraintLayout,
                    btnClear,
                    btnClose,
                    btnGenerate,
                    edtNegativePrompt,
                    edtPrompt
                  )
                  return view
                }
              }
            }
          }
        }
      }
    }
    // getResourceName gives the qualified package:type/entry name for the message.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val dialog = dialog as? BottomSheetDialog
    val bottomSheet = dialog?.behavior
    bottomSheet?.apply {
        // Opening expanded, skipping the collapsed state and blocking drags keep the sheet from
        // being swiped down. With isCancelable false, back and outside taps do nothing, so this
        // code closes it through btnClose and btnGenerate.
        skipCollapsed = true
        state = BottomSheetBehavior.STATE_EXPANDED
        isDraggable = false
    }
    isCancelable = false
    // Makes the sheet container transparent so that only the inflated layout's own background is
    // drawn.
    view.parent.let { parent ->
        parent as View
        parent.backgroundTintMode = PorterDuff.Mode.CLEAR
        parent.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        parent.setBackgroundColor(Color.TRANSPARENT)
    }

      binding.edtPrompt.apply {
          imeOptions = EditorInfo.IME_ACTION_DONE
          // setRawInputType changes only the keyboard type, leaving the field's other input
          // settings as the layout set them, while the keyboard shows a Done key.
          setRawInputType(InputType.TYPE_CLASS_TEXT)
          // When CustomEditText invokes this, the field drops focus.
          onCancelTextInput = {
              this@apply.clearFocus()
          }
          setOnEditorActionListener(EditorActionListener(this))
          clearFocus()
      }
      binding.edtNegativePrompt.apply {
          imeOptions = EditorInfo.IME_ACTION_DONE
          setRawInputType(InputType.TYPE_CLASS_TEXT)
          onCancelTextInput = {
              this@apply.clearFocus()
          }
          setOnEditorActionListener(EditorActionListener(this))
          clearFocus()
      }

      // The fields start from the argument texts read in onCreate.
      binding.edtPrompt.setText(prompt)
      binding.edtNegativePrompt.setText(negativePrompt)
      binding.btnClose.setOnDebouncedClickListener {
          dismiss()
      }
      binding.btnClear.setOnDebouncedClickListener {
          // Only the main prompt is emptied; the negative prompt is kept.
          binding.edtPrompt.setText("")
      }
      binding.btnGenerate.setOnDebouncedClickListener {
          // The texts are read at tap time and passed as prompt, then negative prompt, before the
          // sheet is dismissed.
          onSubmit?.invoke(binding.edtPrompt.text.toString(), binding.edtNegativePrompt.text.toString())
          dismiss()
      }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Get the argument
    arguments?.let { bundle ->
        prompt = bundle.getString(PROMPT) ?: ""
        negativePrompt = bundle.getString(NEGATIVE_PROMPT) ?: ""
    }
  }

  companion object {
      /**
       * Keys the caller uses in the arguments bundle.
       */
      const val PROMPT = "PROMPT"
      const val NEGATIVE_PROMPT = "NEGATIVE_PROMPT"
      const val DEFAULT_VALUE = 0
  }
}
