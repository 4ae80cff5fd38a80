/*
 * Hosts a drawing canvas where the user sketches, picks a style from a popup grid and enters
 * prompts before generating an image. Tapping generate opens a prompt dialog whose submission
 * stores the prompts and style in resultData, sets awaitingGeneration and starts a billing
 * connection. The zipped product-details and purchase LiveData then decide what happens: a
 * purchase opens the result screen, and an available offer shows an upgrade dialog that offers a
 * purchase or an ad. A separate subscription observer also opens the result screen on a true
 * value. Ads are preloaded when the view is set up, rewarded first and interstitial as a fallback,
 * and system back is swallowed so the close button is the way out.
 */
package com.norridor.scribbleaiartgenerate.ui.draw

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.bumptech.glide.Glide
import com.divyanshu.draw.widget.DrawView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.card.MaterialCardView
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.CachePot
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.model.StyleData
import com.norridor.scribbleaiartgenerate.ui.dialog.upgrade.UpgradeDialog
import com.norridor.scribbleaiartgenerate.utils.loadAllStyles
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import com.norridor.scribbleaiartgenerate.utils.zip

import app.result.ResultHostFragment
import com.android.billingclient.api.BillingFlowParams

import kotlin.jvm.internal.Ref

import base.BaseFragment
import databinding.FragmentDrawBinding
import databinding.PopupStylesBinding

import app.result.BillingSetupListener
import callbacks.InterstitialFullScreenCallback
import callbacks.InterstitialLoadCallback
import listener.PopupDismissListener
import listener.RewardListener
import callbacks.RewardedFullScreenCallback
import listener.PopupClickListener

import billing.BillingHelper

class DrawFragment : BaseFragment<FragmentDrawBinding>() {
    /**
     * Style from the popup or the STYLE_DATA argument; while null, a prompt submission leaves
     * resultData's style id and model unchanged.
     */
    var selectedStyle: StyleData? = null
    /**
     * Set by a prompt submission and cleared after the next zipped billing emission, so billing
     * updates at other times open no screen or dialog.
     */
    var awaitingGeneration = false
    /**
     * When non-null, the watch-ad option shows it in preference to the interstitial.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Only requested after a rewarded load fails, and used by watch-ad when no rewarded ad is
     * held.
     */
    var interstitialAd: InterstitialAd? = null
    val viewModel: DrawViewModel by viewModels<DrawViewModel>()
    /**
     * Collects prompt, negative prompt, style id and model across submissions; it is serialized
     * into the result screen's arguments.
     */
    val resultData: ResultData = ResultData()

    companion object {
        private const val DEFAULT_VALUE = 0
        // The canvas bitmap is scaled to 600x600 with filtering and passed through CachePot, while
        // the arguments carry resultData, a loading flag and the same transition name that
        // initView sets on drawView. Both the purchase observer and the subscription observer call
        // this.
        fun openResultScreen(fragment: DrawFragment) {
            val resultBitmap = Bitmap.createScaledBitmap(fragment.binding.drawView.bitmap, 600, 600, true)
            CachePot.getInstance().push(resultBitmap)

            val resultFragment = ResultHostFragment()
            resultFragment.arguments = Bundle().apply {
                putSerializable("RESULT_DATA", fragment.resultData)
                putBoolean("IS_SHOW_LOADING", true)
                putString("SHARE_NAME", "SHARE_NAME")
            }
            fragment.addFragment(resultFragment)
        }
    }

    /**
     * Inflates without attaching, then looks up each child; any lookup with the missingView
     * fallback aborts with a NullPointerException naming the resource, even for views that never
     * reach the binding. The guideline lookups have no fallback, so their absence is tolerated.
     */
    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentDrawBinding {
        val view = inflater.inflate(R.layout.fragment_draw, container, false)
        // Reports the first required child view that the layout lacks
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val btnClear = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_clear)
            ?: missingView(R.id.btn_clear)
        val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
            ?: missingView(R.id.btn_close)
        val btnGenerate = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_generate)
            ?: missingView(R.id.btn_generate)
        val btnRedo = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_redo)
            ?: missingView(R.id.btn_redo)
        val btnStyle = ViewBindings.findChildViewById<MaterialCardView>(view, R.id.btn_style)
            ?: missingView(R.id.btn_style)
        val btnUndo = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_undo)
            ?: missingView(R.id.btn_undo)
        ViewBindings.findChildViewById<MaterialCardView>(view, R.id.card_draw)
            ?: missingView(R.id.card_draw)
        val drawView = ViewBindings.findChildViewById<DrawView>(view, R.id.draw_view)
            ?: missingView(R.id.draw_view)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline13)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline14)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline2)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline3)
        ViewBindings.findChildViewById<ImageView>(view, R.id.ic_clean)
            ?: missingView(R.id.ic_clean)
        val imgStyle = ViewBindings.findChildViewById<ImageView>(view, R.id.img_style)
            ?: missingView(R.id.img_style)
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_bottom)
            ?: missingView(R.id.layout_bottom)
        ViewBindings.findChildViewById<MaterialCardView>(view, R.id.layout_undo_redo)
            ?: missingView(R.id.layout_undo_redo)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_clear)
            ?: missingView(R.id.tv_clear)
        val tvNameStyle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name_style)
            ?: missingView(R.id.tv_name_style)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub)
            ?: missingView(R.id.tv_sub)
        val viewLine = ViewBindings.findChildViewById<View>(view, R.id.view_line)
            ?: missingView(R.id.view_line)
        // The cast throws if the layout's root is not a ConstraintLayout.
        return FragmentDrawBinding(
            view as ConstraintLayout, btnClear, btnClose, btnGenerate, btnRedo, btnStyle,
            btnUndo, drawView, imgStyle, tvNameStyle, viewLine
        )
    }

    /**
     * Ad loading starts before any listener is set, and a style passed in through the arguments is
     * shown at once.
     */
    override fun initView() {
        loadAds()
        ViewCompat.setTransitionName(binding.drawView, "SHARE_NAME")
        selectedStyle?.let { showStyle(it) }

        binding.root.setOnDebouncedClickListener { /* no-op */ }
        binding.btnClose.setOnDebouncedClickListener {
            parentFragmentManager.popBackStack()
        }
        // The dialog is prefilled with the current prompts, so a second submission edits the
        // previous ones.
        binding.btnGenerate.setOnDebouncedClickListener {
            val prompt = resultData.prompt
            val negativePrompt = resultData.negativePrompt

            val dialog = InputPromptDialog()
            dialog.arguments = Bundle().apply {
                putString("PROMPT", prompt)
                putString("NEGATIVE_PROMPT", negativePrompt)
            }
            // The flag is set before the connection starts so the zipped observer treats the next
            // billing emission as this request.
            dialog.onSubmit = { newPrompt, newNegativePrompt ->
                resultData.prompt = newPrompt
                resultData.negativePrompt = newNegativePrompt
                selectedStyle?.let {
                    resultData.styleId = it.id
                    resultData.model = it.model
                }
                awaitingGeneration = true
                viewModel.billingClient.startConnection(
                    BillingSetupListener(viewModel, true)
                )
            }
            dialog.show(parentFragmentManager, InputPromptDialog::class.java.simpleName)
        }
        binding.btnClear.setOnDebouncedClickListener {
            binding.drawView.clearCanvas()
        }
        binding.btnUndo.setOnDebouncedClickListener {
            binding.drawView.undo()
        }
        // Redo is done by hand: the last entry of mUndonePaths in the map's iteration order moves
        // back into mPaths and is removed, and invalidate redraws the canvas; with an empty map
        // the tap does nothing.
        binding.btnRedo.setOnDebouncedClickListener {
            val drawView = binding.drawView
            val undonePaths = drawView.mUndonePaths
            // Moves the most recently undone path back onto the canvas
            if (undonePaths.keys.isNotEmpty()) {
                val lastPath = undonePaths.keys.last()
                val lastOptions = undonePaths.values.last()
                drawView.mPaths[lastPath] = lastOptions
                undonePaths.remove(lastPath)
                drawView.invalidate()
            }
        }

        // The popup spans the full screen width and two thirds of it in height, e.g. 1080 px wide
        // gives 720 px tall, taken from the system display metrics.
        val styleView =
            PopupStylesBinding.inflate(requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels
        val styleHeight = screenWidth * 2 / 3
        val styleContainer = styleView.root

        val stylePopup = PopupWindow(styleContainer, screenWidth, styleHeight, true)
        styleContainer.setOnClickListener(PopupDismissListener(stylePopup))
        // Touches outside the popup also close it.
        stylePopup.isOutsideTouchable = true
        stylePopup.isFocusable = true

        binding.btnStyle.setOnClickListener(PopupClickListener(stylePopup, this))

        // selectedIndex is -1 when no style is held or its id is not found; then nothing is
        // marked, the adapter gets -1 and no scroll happens.
        val styles = loadAllStyles(requireContext())
        val selectedIndex = styles.indexOfFirst { it.id == selectedStyle?.id }
        if (selectedIndex >= 0) styles[selectedIndex].isSelected = true
        val stylePopupAdapter = StylePopupAdapter(styles)
        stylePopupAdapter.selectedPosition = selectedIndex
        // Picking a style updates the field and the header and closes the popup; resultData only
        // takes the style on the next prompt submission.
        stylePopupAdapter.onStyleSelected = { style ->
            selectedStyle = style
            showStyle(style)

            stylePopup.dismiss()
        }
        // Two rows that scroll horizontally.
        val layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
        styleView.recyclerView.apply {
            adapter = stylePopupAdapter
            setLayoutManager(layoutManager)
            if (selectedIndex >= 0) {
                scrollToPosition(selectedIndex)
            }
        }

         // Pairs product details with the purchase flag. While a request is pending, a purchase
         // opens the result screen and an available offer shows the upgrade dialog; with no offer
         // and no purchase nothing opens, yet the flag is still cleared.
         zip(viewModel.productDetails, viewModel.isPurchasesInApp).observe(viewLifecycleOwner) {
             if (awaitingGeneration) {
                 val offer = it.first
                 val isPurchased = it.second
                 // The formatted price, or an empty string when there is no offer or no one-time
                 // purchase details; BillingHelper stores it together with the purchase flag.
                 val offerToken = offer?.oneTimePurchaseOfferDetails?.formattedPrice.orEmpty()
                 activity?.also { act -> BillingHelper.updatePrice(act, offerToken) }
                 activity?.also { act -> BillingHelper.setPurchased(act, isPurchased) }
                 if (isPurchased) {
                     openResultScreen(this)
                 } else if (offer != null) {
                     val dialog = UpgradeDialog()
                     dialog.arguments = Bundle().apply { putBoolean("IS_DISABLE_AD", false) }
                     // Builds billing flow params for the single offered product; if the client is
                     // not ready the tap launches nothing.
                     dialog.onUpgradeCallback = {
                         val drawViewModel = viewModel
                         val hostActivity = requireActivity()
                         val flowParamsBuilder = BillingFlowParams.newBuilder()
                         val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                         productParamsBuilder.setProductDetails(offer)
                         productParamsBuilder.setOfferToken("")
                         val productParamsList = listOf(productParamsBuilder.build())
                         flowParamsBuilder.setProductDetailsParamsList(ArrayList(productParamsList))
                         val billingClient = drawViewModel.billingClient
                         if (billingClient.isReady) {
                             billingClient.launchBillingFlow(hostActivity, flowParamsBuilder.build())
                         }
                     }
                     // Prefers the rewarded ad, then the interstitial, else shows a toast. For the
                     // rewarded ad the same BooleanRef goes to both the full-screen callback and
                     // the reward listener, so both share the earned-reward flag.
                     dialog.onWatchAdCallback = {
                         if(rewardedAd != null) {
                             val isEarnReward = Ref.BooleanRef()
                             rewardedAd?.fullScreenContentCallback = RewardedFullScreenCallback(this@DrawFragment, isEarnReward)
                             rewardedAd?.show(requireActivity(), RewardListener(isEarnReward))
                         } else if (interstitialAd != null) {
                             interstitialAd?.fullScreenContentCallback = InterstitialFullScreenCallback(this@DrawFragment)
                             interstitialAd?.show(requireActivity())
                         } else {
                             Toast.makeText(requireContext(), "Ad wasn't loaded.", Toast.LENGTH_SHORT).show()
                         }
                     }
                     dialog.show(parentFragmentManager, UpgradeDialog::class.simpleName)
                 }
                 awaitingGeneration = false
             }
         }
        // Not gated by awaitingGeneration: every emission records the flag, a true value opens the
        // result screen and a false one shows an error toast.
        viewModel.isSubscribed.observe(viewLifecycleOwner) {
            activity?.also { act -> BillingHelper.setPurchased(act, it) }
            if (it) {
                openResultScreen(this)
            } else {
                Toast.makeText(requireContext(), "Error!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Glide ties the image load to this fragment's lifecycle.
     */
    fun showStyle(style: StyleData) {
        Glide.with(this).load(style.image).into(binding.imgStyle)
        binding.tvNameStyle.text = style.name
    }

    /**
     * Returns when detached and loads a rewarded ad only when none is held. A failed load clears
     * it and requests an interstitial instead, unless the fragment is detached or an interstitial
     * already exists.
     */
    fun loadAds() {
        context ?:return

        if(rewardedAd == null) {
            val adRequest = AdRequest.Builder().build()
            RewardedAd.load(requireContext(), getString(R.string.reward_id), adRequest, object :
                RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) { rewardedAd = null
                    // Falls back to an interstitial ad unless one is already loaded
                    if (context == null || interstitialAd != null) return
                    val adRequest = AdRequest.Builder().build()
                    InterstitialAd.load(
                        requireContext(), getString(R.string.interstitial_id),
                        adRequest, InterstitialLoadCallback(this@DrawFragment)
                    )
                }

                override fun onAdLoaded(ad: RewardedAd) { rewardedAd = ad }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before the view exists, so initView can show it; the safe cast leaves null
        // when the argument is missing or of another type.
        selectedStyle = arguments?.getSerializable("STYLE_DATA") as? StyleData

        // Registered with the fragment as lifecycle owner, this enabled callback consumes back
        // presses while the fragment is at least started.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { /* do nothing */ }
        }
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }
}
