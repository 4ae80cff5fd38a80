/*
 * Shows the user's drawing while an image is generated from it, then routes the outcome. onCreate
 * reads the result data and shared element name from the arguments before initView runs. initView
 * takes the drawing from a file in the private draw directory or from CachePot, displays it, and
 * starts the upload through LoadingViewModel. An observer on the view model's image result then
 * reacts in one of three ways: it shows an error toast and pops back, hands the result to
 * resultCallback, or asks the parent ResultHostFragment to animate to a ResultFragment.
 */
package com.norridor.scribbleaiartgenerate.ui.loading

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.CachePot
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.ui.result.ResultFragment
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import app.result.ResultHostFragment
import java.io.File
import base.BaseFragment
import databinding.LoadingFragmentBinding
import loading.ResultCallback

class LoadingFragment : BaseFragment<LoadingFragmentBinding>() {

    private val viewModel: LoadingViewModel by viewModels()

    private var resultData: ResultData? = null
    var resultCallback: ResultCallback? = null
    private var sharedElementName = ""

    /**
     * Each required child is looked up in a fixed order, and missingId is updated before every
     * lookup, so the exception names the first view that is absent. For example, if the ad view
     * exists but the animation view does not, the message names the animationView resource. The
     * animation view, card and guidelines are only checked for presence and are not passed to the
     * binding.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): LoadingFragmentBinding {
        val view = inflater.inflate(R.layout.fragment_loading, container, false)
        var missingId = R.id.adView
        val adView = ViewBindings.findChildViewById<AdView>(view, R.id.adView)
        if (adView != null) {
            missingId = R.id.animationView
            if (ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.animationView) != null) {
                missingId = R.id.card_draw
                if (ViewBindings.findChildViewById<MaterialCardView>(view, R.id.card_draw) != null) {
                    missingId = R.id.draw_view
                    val drawView = ViewBindings.findChildViewById<ImageView>(view, R.id.draw_view)
                    if (drawView != null) {
                        missingId = R.id.guideline
                        if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline) != null) {
                            missingId = R.id.guideline4
                            if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline4) != null) {
                                missingId = R.id.layout_ads
                                val layoutAds = ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_ads)
                                if (layoutAds != null) {
                                    return LoadingFragmentBinding(view as ConstraintLayout, adView, drawView, layoutAds)
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initView() {
        // Names the drawing view so it can be the shared element handed to animateToFragment
        // below.
        ViewCompat.setTransitionName(binding.drawView, "SHARE_NAME")
        binding.adView.loadAd(AdRequest.Builder().build())

        // The ad container is hidden only when the activity preferences hold IS_SUBSCRIPTION as
        // true. INVISIBLE keeps its space. A missing activity or key leaves it visible.
        binding.layoutAds.visibility = if (activity?.getPreferences(Context.MODE_PRIVATE)?.getBoolean("IS_SUBSCRIPTION", false) == true) View.INVISIBLE else View.VISIBLE

        binding.root.setOnDebouncedClickListener { }
        
        // The drawing was saved as a file in the private "draw" directory
        val resultInputImg = resultData?.inputImage
        // A non-empty file name selects the file branch. Otherwise the bitmap comes from CachePot,
        // and if none is there, nothing is shown and no upload is started here.
        if (!resultInputImg.isNullOrEmpty()) {
            val dir = ContextWrapper(requireContext().applicationContext).getDir("draw", Context.MODE_PRIVATE)
            val targetImage = File(dir, resultInputImg)

            Glide.with(this).asBitmap().load(targetImage)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        binding.drawView.setImageBitmap(resource)
                        // The upload starts only after Glide has decoded the file. resultData
                        // cannot be null here because inputImage was read from it.
                        viewModel.newUploadImage(requireContext(), resource, resultData!!)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })

        } else {
            
            val draw = CachePot.getInstance().pop<Bitmap>(Bitmap::class.java)
            draw?.let { bitmap ->
                Glide.with(this).load(bitmap).into(binding.drawView)
                // Unlike the file branch, a null resultData here still shows the drawing but skips
                // the upload.
                resultData?.let { result -> viewModel.newUploadImage(requireContext(), bitmap, result) }
            }
        }

        // A null value means failure; DreamCallback posts null for an empty body or a network
        // error. The observer is bound to the view lifecycle, so it only receives values while the
        // view is active.
        viewModel.getImageResult().observe(viewLifecycleOwner) { result ->
            if (result == null) {
                Toast.makeText(requireContext(), "Generate Error! Please Try Again!", Toast.LENGTH_SHORT).show()
                if (resultCallback != null) {
                    parentFragmentManager.popBackStack()
                } else {
                    (parentFragment as? ResultHostFragment)?.parentFragmentManager?.popBackStack()
                }
            } else {
                if (resultCallback != null) {
                    // The pop is requested before the callback runs, so the callback sees the
                    // result while the removal is still pending.
                    parentFragmentManager.popBackStack()
                    resultCallback?.onResultReceived(result)
                } else {
                    // If the parent is not a ResultHostFragment, the safe cast drops the result
                    // and this screen stays up.
                    val sharedElementNameFinal = sharedElementName
                    val resultFragment = ResultFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("RESULT_DATA", result)
                            putString("SHARE_NAME", sharedElementNameFinal)
                        }
                    }
                    (parentFragment as? ResultHostFragment)
                        ?.animateToFragment(this@LoadingFragment, resultFragment, binding.drawView, sharedElementName)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or wrongly typed RESULT_DATA leaves resultData null, and initView then
            // starts no upload.
            resultData = it.getSerializable("RESULT_DATA") as? ResultData
            sharedElementName = it.getString("SHARE_NAME", "")
        }
        // Back presses are ignored while this screen is shown
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(true) {
                // The callback is registered with this fragment as lifecycle owner, so the
                // blocking ends when the fragment is destroyed.
                override fun handleOnBackPressed() { }
            }
        )
    }
}
