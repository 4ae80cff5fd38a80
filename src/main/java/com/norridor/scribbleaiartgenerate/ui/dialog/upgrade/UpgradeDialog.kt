/*
 * Bottom sheet offering a one-time upgrade and, unless the IS_DISABLE_AD argument turns it off, a
 * watch-ad option. Each choice is reported through an optional callback, and then the sheet
 * closes. onCreate reads the argument, and onCreateView inflates the layout and builds the
 * binding, throwing if a required view is missing. onViewCreated needs both: it expands the sheet,
 * clears its container background, shows or hides the ad row and fills the price label from the
 * activity's preferences.
 */
package com.norridor.scribbleaiartgenerate.ui.dialog.upgrade

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import databinding.PopupPremiumBinding
import android.graphics.Color
import android.graphics.PorterDuff
import android.content.res.ColorStateList

class UpgradeDialog: BottomSheetDialogFragment() {
    private lateinit var binding: PopupPremiumBinding
    /**
     * Set only from the arguments in onCreate, so it must be in the arguments before the fragment
     * is created. It stays false when no arguments are given.
     */
    private var adDisabled = false
    var onWatchAdCallback: ((Unit) -> Unit)? = null
    var onUpgradeCallback: ((Unit) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            adDisabled = it.getBoolean("IS_DISABLE_AD", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.popup_premium, container, false)
        // Look up the required child views; the first missing one is reported
        var missingId = R.id.btn_upgrade
        val btnUpgrade = ViewBindings.findChildViewById<LinearLayout>(view, R.id.btn_upgrade)
        if (btnUpgrade != null) {
            missingId = R.id.btn_watch_ad
            val btnWatchAd = ViewBindings.findChildViewById<LinearLayout>(view, R.id.btn_watch_ad)
            if (btnWatchAd != null) {
                missingId = R.id.ic_ads
                // ic_ads and tv_title_popup must exist but are not kept in the binding.
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.ic_ads) != null) {
                    missingId = R.id.layout_watch_ad
                    val layoutWatchAd = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_watch_ad)
                    if (layoutWatchAd != null) {
                        missingId = R.id.tv_title_popup
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title_popup) != null) {
                            missingId = R.id.tv_upgrade
                            val tvUpgrade = ViewBindings.findChildViewById<TextView>(view, R.id.tv_upgrade)
                            if (tvUpgrade != null) {
                                // The cast throws if the root is not a ConstraintLayout.
                                binding = PopupPremiumBinding(view as ConstraintLayout, btnUpgrade, btnWatchAd, layoutWatchAd, tvUpgrade)
                                return binding.root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dialog: BottomSheetDialog? = dialog as? BottomSheetDialog

        val behavior = dialog?.behavior

        behavior?.apply {
            // Unlike the confirm sheet, dragging is left at the behavior's default.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        view.parent.apply {
            (this as View).apply {
                backgroundTintMode = PorterDuff.Mode.CLEAR
                backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                setBackgroundColor(Color.TRANSPARENT)
            }
        }

        val adVisibility = if (adDisabled) View.GONE else View.VISIBLE
        // With ads disabled, the row is GONE, so it takes no space in the layout.
        binding.layoutWatchAd.visibility = adVisibility

        val activity = activity
        val priceInUsd = if (activity != null) {
            // Reads the activity's own private preferences under PRICE_LIFETIME. A missing value
            // gives an empty string, so the label reads "Pay Once - ".
            activity.getPreferences(Context.MODE_PRIVATE).getString("PRICE_LIFETIME", "") ?: ""
        } else {
            // Without an attached activity, priceInUsd is null, and the string template renders it
            // as "Pay Once - null".
            null
        }
        "Pay Once - $priceInUsd".apply { binding.tvUpgrade.text = this }

        binding.apply {
            // Both buttons run their callback first and then dismiss; a null callback makes the
            // button only dismiss.
            btnUpgrade.setOnDebouncedClickListener {
                onUpgradeCallback?.invoke(Unit)
                dismiss()
            }

            btnWatchAd.setOnDebouncedClickListener {
                onWatchAdCallback?.invoke(Unit)
                dismiss()
            }
        }
    }
}
