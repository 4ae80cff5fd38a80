/*
 * Bottom sheet with open, delete and cancel rows that hands the choice back through two optional
 * callbacks set by the caller. onCreateView inflates the layout and builds the binding from the
 * looked-up rows, throwing if any is absent. onViewCreated then relies on that binding: it keeps
 * the sheet expanded and fixed, clears the container's background and wires the rows.
 */
package com.norridor.scribbleaiartgenerate.ui.dialog.confirm_history

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import databinding.ConfirmMyArtBinding

class ConfirmHistoryFragment : BottomSheetDialogFragment() {
    private lateinit var binding: ConfirmMyArtBinding
    /**
     * Each callback runs before the sheet dismisses itself; with a null callback the row only
     * dismisses, as cancel always does.
     */
    var onOpenCallback: ((Unit) -> Unit)? = null
    var onDeleteCallback: ((Unit) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_confirm_my_art, container, false)
        // Look up the required child views; the first missing one is reported
        var missingId = R.id.btn_cancel
        val btnCancel = ViewBindings.findChildViewById<TableRow>(view, R.id.btn_cancel)
        if (btnCancel != null) {
            missingId = R.id.btn_delete
            val btnDelete = ViewBindings.findChildViewById<TableRow>(view, R.id.btn_delete)
            if (btnDelete != null) {
                missingId = R.id.btn_open
                val btnOpen = ViewBindings.findChildViewById<TableRow>(view, R.id.btn_open)
                if (btnOpen != null) {
                    missingId = R.id.tv_title
                    // The title must exist but is not passed to the binding.
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) != null) {
                        // The cast throws if the inflated root is not a ConstraintLayout.
                        binding = ConfirmMyArtBinding(view as ConstraintLayout, btnCancel, btnDelete, btnOpen)
                        return binding.root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // For example, a layout that has btn_cancel but lacks btn_delete fails here, naming
        // btn_delete.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dialog: BottomSheetDialog? = dialog as? BottomSheetDialog

        val behavior = dialog?.behavior

        behavior?.apply {
            // With collapse skipped and dragging off, the sheet stays expanded and cannot be
            // dragged closed.
            skipCollapsed = true
            isDraggable = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        view.parent.apply {
            (this as View).apply {
                // Clearing tint and colour on the sheet's container leaves only the inflated
                // layout's own background visible.
                backgroundTintMode = PorterDuff.Mode.CLEAR
                backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                setBackgroundColor(Color.TRANSPARENT)
            }
        }

        binding.apply {
            btnOpen.setOnDebouncedClickListener {
                onOpenCallback?.invoke(Unit)
                dismiss()
            }

            btnDelete.setOnDebouncedClickListener {
                onDeleteCallback?.invoke(Unit)
                dismiss()
            }

            btnCancel.setOnDebouncedClickListener {
                dismiss()
            }
        }
    }
}
