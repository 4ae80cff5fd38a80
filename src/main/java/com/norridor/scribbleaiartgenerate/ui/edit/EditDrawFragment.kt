/*
 * Lets the user revise an earlier generation: it shows the saved drawing, prompts and style,
 * offers a popup grid for choosing another style, and on Generate checks purchase state before
 * handing the new settings back through the listener. onCreate reads the ResultData argument, and
 * initView then fills the views, builds the style popup and registers the billing observers.
 * Tapping Generate raises waitingForPurchase and starts the billing connection. The combined
 * product and purchase observer acts only while that flag is raised: it either submits or opens
 * UpgradeDialog, whose callbacks launch the billing flow or show the rewarded or interstitial ad
 * held by this fragment.
 */
package com.norridor.scribbleaiartgenerate.ui.edit

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding

import com.android.billingclient.api.BillingFlowParams
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.model.StyleData
import com.norridor.scribbleaiartgenerate.ui.dialog.upgrade.UpgradeDialog
import com.norridor.scribbleaiartgenerate.ui.draw.StylePopupAdapter
import com.norridor.scribbleaiartgenerate.utils.loadAllStyles
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import com.norridor.scribbleaiartgenerate.utils.zip

import java.io.File

import kotlin.jvm.internal.Ref

import base.BaseFragment

import databinding.FragmentEditDrawBinding
import databinding.PopupStylesBinding

import listener.PopupClickListener
import listener.PopupDismissListener
import listener.RewardListener

import app.result.BillingSetupListener
import editing.EditCallback
import common.EditorActionListener
import editdraw.InterstitialCallback
import editdraw.InterstitialLoadCallback
import editdraw.RewardedCallback

import billing.BillingHelper

class EditDrawFragment : BaseFragment<FragmentEditDrawBinding>() {

    private val viewModel: EditDrawViewModel by viewModels()

    /**
     * Filled in onCreate from the arguments; it stays null when the argument is missing or is not
     * a ResultData, and initView then skips pre-filling the views.
     */
    private var resultData: ResultData? = null
    /**
     * The style passed to regenerate; while it is null, submitResult only closes the screen.
     */
    private var selectedStyle: StyleData? = null
    var listener: EditCallback? = null
    /**
     * Gates the combined billing observer so it reacts only after a Generate tap; it is cleared
     * once one emission has been handled, so re-delivered values do not reopen the dialog.
     */
    private var waitingForPurchase: Boolean = false
    /**
     * Loaded by loadRewardedAd and preferred over interstitialAd when the user chooses to watch an
     * ad.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Loaded only after a rewarded ad fails to load, and shown as the fallback in
     * onWatchAdCallback.
     */
    var interstitialAd: InterstitialAd? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): ViewBinding {
        return FragmentEditDrawBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // The ad load starts before anything else so an ad may be ready by the time the upgrade
        // dialog offers one.
        loadRewardedAd()
        resultData?.let { data ->

            selectedStyle = loadAllStyles(requireContext()).find {
                it.id == data.styleId
            }
            selectedStyle?.let { style ->
                showStyle(style)
            }

            binding.apply {
                // The input image is stored as a file name inside the app-private "draw"
                // directory, so the full path is rebuilt from that directory.
                val directory =
                    ContextWrapper(requireContext().applicationContext).getDir(
                        "draw", Context.MODE_PRIVATE
                    )
                val path = File(directory, data.inputImage)
                Glide.with(this@EditDrawFragment).load(path).into(imgDraw)
                edtPrompt.setText(data.prompt)
                edtNegativePrompt.setText(data.negativePrompt)
            }
        }

        binding.apply {
            edtPrompt.apply {
                imeOptions = EditorInfo.IME_ACTION_DONE
                setRawInputType(InputType.TYPE_CLASS_TEXT)
                onCancelTextInput = {
                    clearFocus()
                }
                setOnEditorActionListener(EditorActionListener(this))
                clearFocus()
            }
            edtNegativePrompt.apply {
                imeOptions = EditorInfo.IME_ACTION_DONE
                setRawInputType(InputType.TYPE_CLASS_TEXT)
                onCancelTextInput = {
                    clearFocus()
                }
                setOnEditorActionListener(EditorActionListener(this))
                clearFocus()
            }
        }

        binding.root.setOnDebouncedClickListener { }

        binding.btnClose.setOnDebouncedClickListener {
            parentFragmentManager.popBackStack()
        }

        binding.btnGenerate.setOnDebouncedClickListener {
            // The flag is raised before the connection starts so that the emission produced by
            // setup is handled and not ignored.
            waitingForPurchase = true
            viewModel.billingClient.startConnection(BillingSetupListener(viewModel, true))
        }

        val popupBinding =
            PopupStylesBinding.inflate(requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        // The popup takes the full display width and two thirds of it as height; for example, a
        // width of 1080 px gives a height of 720 px.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val height = screenWidth * 2 / 3
        val popupWindow = PopupWindow(popupBinding.root, screenWidth, height, true)

        popupBinding.root.setOnClickListener(PopupDismissListener(popupWindow))

        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        binding.btnStyle.setOnClickListener(PopupClickListener(popupWindow, this))
        val listStyles = loadAllStyles(requireContext())
        // The result is -1 when no style is selected or none matches; the adapter then receives -1
        // and no scroll happens.
        val selectedPosition = listStyles.indexOfFirst {
            selectedStyle?.id == it.id
        }

        // A fresh list is loaded here, separate from the one searched above, so the selection flag
        // has to be set on this copy for the adapter to see it.
        listStyles.find {
            it.id == selectedStyle?.id
        }?.apply {
            isSelected = true
        }

        val popupAdapter = StylePopupAdapter(listStyles)
        popupAdapter.selectedPosition = selectedPosition
        popupAdapter.onStyleSelected = {
            selectedStyle = it
            showStyle(it)
            popupWindow.dismiss()
        }
        popupBinding.recyclerView.apply {
            adapter = popupAdapter
            // Two rows that scroll sideways.
            layoutManager =
                GridLayoutManager(requireContext(), 2, GridLayoutManager.HORIZONTAL, false)
        }
        if (selectedPosition >= 0) {
            popupBinding.recyclerView.scrollToPosition(selectedPosition)
        }

        // Emits product details paired with the in-app purchase flag, and does work only while
        // waitingForPurchase is set.
        zip(viewModel.getProductDetails(), viewModel.isPurchasesInApp).observe(viewLifecycleOwner) {
            if (waitingForPurchase) {
                val details = it.first
                val isPurchase = it.second
                // The price is empty when the details or their one-time offer are missing.
                val price = details?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                activity?.let { fragmentActivity ->
                    BillingHelper.updatePrice(fragmentActivity, price)
                }
                activity?.let { fragmentActivity ->
                    BillingHelper.setPurchased(fragmentActivity, isPurchase)
                }
                // If purchased, submit at once; if not purchased and details exist, offer the
                // upgrade dialog; if not purchased and details are null, nothing is shown, but the
                // flag is still cleared below.
                if (isPurchase) {
                    submitResult()
                } else if (details != null) {
                    UpgradeDialog().apply {
                        arguments = Bundle().apply {
                            putBoolean("IS_DISABLE_AD", false)
                        }
                        // Builds a billing flow for this single product and launches it only when
                        // the client is ready, so a tap on a client that is not ready does
                        // nothing.
                        onUpgradeCallback = {
                            val fragmentActivity = this@EditDrawFragment.requireActivity()
                            val productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .setOfferToken("")
                                    .build()
                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(listOf(productDetailsParams))
                                .build()
                            val billingClient = this@EditDrawFragment.viewModel.billingClient
                            if (billingClient.isReady) {
                                billingClient.launchBillingFlow(fragmentActivity, billingFlowParams)
                            }
                        }
                        // Tries the rewarded ad first, then the interstitial, and otherwise shows
                        // a toast.
                        onWatchAdCallback = {
                            if (rewardedAd != null) {
                                // Shared between the content callback and the reward listener
                                val adIsShowing = Ref.BooleanRef()
                                rewardedAd?.fullScreenContentCallback =
                                    RewardedCallback(this@EditDrawFragment, adIsShowing)
                                rewardedAd?.show(
                                    this@EditDrawFragment.requireActivity(),
                                    RewardListener(adIsShowing)
                                )
                            } else {
                                if (interstitialAd != null) {
                                    interstitialAd?.fullScreenContentCallback =
                                        InterstitialCallback(this@EditDrawFragment)
                                    interstitialAd?.show(this@EditDrawFragment.requireActivity())
                                } else {
                                    Toast.makeText(
                                        this@EditDrawFragment.requireContext(),
                                        "Ad wasn't loaded.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }.let { dialog ->
                        dialog.show(
                            parentFragmentManager,
                            UpgradeDialog::class.simpleName
                        )
                    }
                }
                // Cleared on every branch, so later emissions are ignored until the next Generate
                // tap.
                waitingForPurchase = false
            }
        }

        // Unlike the combined observer, this one is not gated: every emission either submits or
        // shows an error toast.
        viewModel.isSubscribed.observe(viewLifecycleOwner) { isPurchase ->
            activity?.let { fragmentActivity ->
                BillingHelper.setPurchased(fragmentActivity, isPurchase)
            }
            if (isPurchase) {
                submitResult()
            } else {
                Toast.makeText(requireContext(), "Error!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Reads both prompts before popping the back stack, then passes them to regenerate with the
     * selected style; when no style is selected, the screen closes without a callback.
     */
    fun submitResult() {
        val prompt = binding.edtPrompt.text.toString()
        val negativePrompt = binding.edtNegativePrompt.text.toString()
        parentFragmentManager.popBackStack()
        selectedStyle?.let { selected ->
            listener?.regenerate(
                selected,
                prompt,
                negativePrompt,
            )
        }
    }

    /**
     * Shows the style thumbnail and name in the header; it is used both on start and after a pick
     * in the popup.
     */
    private fun showStyle(styleData: StyleData) {
        binding.apply {
            Glide.with(this@EditDrawFragment).load(styleData.image).into(imgStyle)
            tvNameStyle.text = styleData.name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The safe cast yields null for a missing argument or one of the wrong type, instead
            // of throwing.
            resultData = getSerializable(RESULT_DATA) as? ResultData
        }
    }

    /**
     * Does nothing when the fragment has no context or a rewarded ad is already held, so repeated
     * calls do not start overlapping loads.
     */
    fun loadRewardedAd() {
        context ?: return
        if (rewardedAd == null) {
            val adRequest = AdRequest.Builder().build()
            RewardedAd.load(requireContext(),
                getString(R.string.reward_id),
                adRequest,
                object : RewardedAdLoadCallback() {
                    // A failed rewarded load falls back to loading an interstitial, unless one is
                    // already held; the context check covers the fragment detaching while the load
                    // was in flight.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        rewardedAd = null
                        context ?: return
                        if (interstitialAd == null) {
                            val adRequest = AdRequest.Builder().build()
                            InterstitialAd.load(
                                requireContext(),
                                getString(R.string.interstitial_id),
                                adRequest,
                                InterstitialLoadCallback(this@EditDrawFragment)
                            )
                        }
                    }

                    // Kept for onWatchAdCallback.
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                    }
                })
        }
    }

    companion object {
        /**
         * The argument key read in onCreate; callers must store a serializable ResultData under
         * it.
         */
        const val RESULT_DATA = "RESULT_DATA"
        private const val DEFAULT_VALUE = 0
    }
}
