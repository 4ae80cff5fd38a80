/*
 * Shows one generated image and lets the user zoom it, share it, save it, edit it, regenerate it
 * or pay to upscale it. The image data arrives in the arguments read in onCreate, or later through
 * onResultReceived. loadImage then turns it into `bitmap`, which every action reads, and does
 * nothing until that is set. Each action sets a one-shot flag, calls into ResultViewModel, and is
 * finished by the LiveData observer that clears that flag, so a value delivered again to a new
 * view is not acted on twice. Upscaling first goes through billing: purchase and subscription
 * results either start the offline upscale or offer the upgrade dialog.
 */
package com.norridor.scribbleaiartgenerate.ui.result

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels

import com.android.billingclient.api.BillingFlowParams
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.play.core.review.ReviewManagerFactory
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.model.StyleData
import com.norridor.scribbleaiartgenerate.ui.dialog.upgrade.UpgradeDialog
import com.norridor.scribbleaiartgenerate.ui.edit.EditDrawFragment
import com.norridor.scribbleaiartgenerate.ui.loading.LoadingFragment
import com.norridor.scribbleaiartgenerate.databinding.FragmentResultBinding
import com.norridor.scribbleaiartgenerate.utils.applyGradient
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import com.norridor.scribbleaiartgenerate.utils.zip

import app.result.BillingSetupListener
import app.result.ResultHostFragment

import java.io.File

import base.BaseFragment

import editing.EditCallback
import editing.ReviewCompleteListener

import transition.ShareTransitionState

import loading.ResultCallback

import billing.BillingHelper

class ResultFragment : BaseFragment<FragmentResultBinding>(), EditCallback, ResultCallback {

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Returns without effect unless both the loaded bitmap and the result data exist. The
         * upscaled image comes back through the imageResult observer, which calls hideLoading.
         */
        private fun startUpscaleIfPurchased(fragment: ResultFragment) {
            val currentBitmap = fragment.bitmap ?: return
            val result = fragment.resultData ?: return
            fragment.prepareAction()
            fragment.viewModel.onUpScaleOffline(currentBitmap, result, fragment.requireContext())
        }

    }

    /**
     * Filled from the "RESULT_DATA" argument or by onResultReceived. Its imagePath is a file name
     * resolved inside the app's private "history" directory, and it is rewritten after an upscale.
     */
    private var resultData: ResultData? = null
    /**
     * Told through onResultUpdated whenever a new result arrives or the image is upscaled.
     */
    var listener: ShareTransitionState? = null

    private val viewModel by viewModels<ResultViewModel>()
    /**
     * Set by the upscale button and cleared by the product and purchase observer once it has
     * handled one emission.
     */
    private var isPurchase = false
    private var isSubscribe = false
    /**
     * Stays null until Glide delivers the image, so share, save and upscale taps before then do
     * nothing.
     */
    private var bitmap: Bitmap? = null
    private var isShare = false
    private var isSaved = false
    /**
     * Shared-element transition name. It is empty when the argument is absent.
     */
    private var shareName = ""

    /**
     * Used only on API 28 and below. A denial when no rationale should be shown, as after "don't
     * ask again", sends the user to the app's settings screen. A denial where a rationale would be
     * shown does nothing.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                saveImage()
            } else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + requireContext().packageName)
                    )
                    settingsLauncher.launch(intent)
                }
            }
        }

    /**
     * The settings result is ignored, so the user has to tap Save again after granting the
     * permission there.
     */
    val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentResultBinding {
        return FragmentResultBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // Needs shareName from onCreate, because the host matches this name for its shared-element
        // animation.
        ViewCompat.setTransitionName(binding.drawView, shareName)
        loadImage()

        // An empty listener makes the root clickable, so taps are consumed here instead of
        // reaching views behind it.
        binding.root.setOnDebouncedClickListener {}

        // Limits zoom to between 1x and 3x of the fitted image.
        binding.drawView.apply {
            maximumScale = 3.0f
            minimumScale = 1.0f
        }
        binding.btnUpscale.applyGradient()

        // Pops every entry in the host's parent back stack, including the first. If the parent is
        // not a ResultHostFragment, nothing happens.
        binding.btnClose.setOnDebouncedClickListener {
            (parentFragment as? ResultHostFragment)?.parentFragmentManager?.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        binding.btnUpscale.setOnDebouncedClickListener {
            isPurchase = true
            isSubscribe = true
            // The flags are set before connecting so the product, purchase and subscription
            // emissions that follow are acted on.
            viewModel.billingClient.startConnection(BillingSetupListener(viewModel, true))
        }

        // isShare lets the shareUri observer know that this request came from a tap.
        binding.btnShare.setOnDebouncedClickListener {
            bitmap?.let {
                isShare = true
                prepareAction()
                viewModel.onShareBitmap(requireContext(), it)
            }
        }

        binding.btnSave.setOnDebouncedClickListener {
            // Up to Android 9, writing to shared storage needs WRITE_EXTERNAL_STORAGE. Later
            // versions save without asking.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    saveImage()
                } else {
                    // The rationale result is not used; the permission is requested either way
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            } else {
                saveImage()
            }
        }

        binding.btnEdit.setOnDebouncedClickListener {
            val fragment = EditDrawFragment()
            val bundle = Bundle().apply { putSerializable("RESULT_DATA", resultData) }
            fragment.arguments = bundle
            // Registering this fragment as the listener lets the edit screen call regenerate back
            // here.
            fragment.listener = this@ResultFragment

            (parentFragment as? ResultHostFragment)?.animateToFragment(
                fragmentOne = this@ResultFragment,
                fragmentTwo = fragment,
                currentIv = binding.drawView,
                sharedElementName = shareName
            )
        }

        // Emissions are ignored unless an upscale tap set isPurchase. If purchased is true, the
        // upscale starts. If it is false, the price is stored, and it is empty when there is no
        // one-time offer. The upgrade dialog is then shown only if product details exist.
        // isPurchase is cleared whatever the outcome.
        zip(viewModel.productDetails, viewModel.isPurchasesInApp).observe(
            viewLifecycleOwner
        ) {
            if (isPurchase) {
                it.second.let { purchased ->
                    activity?.let { activity -> BillingHelper.setPurchased(activity, purchased) }
                    if (purchased) {
                        startUpscaleIfPurchased(this)
                    } else {
                        val offer = it.first?.oneTimePurchaseOfferDetails
                        val price = offer?.formattedPrice ?: ""
                        activity?.let { activity -> BillingHelper.updatePrice(activity, price) }
                        it.first?.let { details ->
                            UpgradeDialog().apply {
                                arguments =
                                    Bundle().apply { putBoolean("IS_DISABLE_AD", true) }
                                // Launches the purchase only if the billing client is ready;
                                // otherwise the tap in the dialog does nothing.
                                onUpgradeCallback = {
                                    val activity = this@ResultFragment.requireActivity()
                                    val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .setOfferToken("")
                                        .build()
                                    val billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(listOf(productDetailsParams))
                                        .build()
                                    val billingClient = this@ResultFragment.viewModel.billingClient
                                    if (billingClient.isReady) {
                                        billingClient.launchBillingFlow(activity, billingFlowParams)
                                    }
                                }
                            }.show(parentFragmentManager, UpgradeDialog::class.simpleName)
                        }
                    }
                }
                isPurchase = false
            }
        }

        viewModel.isSubscribed.observe(viewLifecycleOwner) {
            // Every subscription emission is stored; only one that follows an upscale tap is acted
            // on, so a value redelivered to a new view neither upscales nor shows the toast again.
            activity?.let { activity -> BillingHelper.setPurchased(activity, it) }
            if (isSubscribe) {
                if (it) {
                    startUpscaleIfPurchased(this)
                } else {
                    Toast.makeText(requireContext(), "Error!", Toast.LENGTH_SHORT).show()
                }
                isSubscribe = false
            }
        }

        // A null result shows an error toast, but only while the fragment still has a context. A
        // result with an empty path is ignored. For example, a 768x768 upscale keeps the button,
        // while a 1536x1536 one hides it.
        viewModel.imageResult.observe(viewLifecycleOwner) { imageResult ->
            hideLoading()
            if (imageResult == null && context != null) {
                Toast.makeText(
                    requireContext(), "Upscale Error! Please Try Again!", Toast.LENGTH_SHORT
                )
                    .show()
            }

            imageResult?.let { (upscaled, resultPath) ->
                if (resultPath.isNotEmpty()) {
                    bitmap = upscaled
                    binding.drawView.setImageBitmap(upscaled)
                    // Upscaling is offered only while the image is still small
                    binding.btnUpscale.isVisible =
                        !(upscaled.width > 1000 || upscaled.height > 1000)
                    // The new path is stored and the listener is notified so the host can pick up
                    // the upscaled file.
                    resultData?.imagePath = resultPath
                    listener?.onResultUpdated()
                }
            }
        }

        // Acts only when isShare is set. The chooser text carries the prompt, or an empty string
        // when there is none.
        viewModel.shareUri.observe(viewLifecycleOwner) { uri ->
            if (isShare) {
                hideLoading()
                uri?.let {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/*"
                        putExtra(Intent.EXTRA_STREAM, it)
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "Prompt: \"${resultData?.prompt.orEmpty()}\" \n${getString(R.string.app_name)}: https://play.google.com/store/apps/details?id=com.example.sketchapp"
                        )
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share with"))
                    isShare = false
                }
            }
        }

        // The loading indicator is hidden on every emission, but the toast, review request and
        // media scan run only after a save that this view started.
        viewModel.saveImageSuccess.observe(viewLifecycleOwner) { uri ->
            hideLoading()
            if (isSaved) {
                Toast.makeText(
                    requireContext(),
                    if (uri != null) getString(R.string.message_save_image_success) else getString(
                        R.string.message_save_image_false
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                // After a successful save, the in-app review flow is requested, and
                // ReviewCompleteListener handles its result.
                if (uri != null && context != null) {
                    val manager = ReviewManagerFactory.create(requireContext())
                    manager.requestReviewFlow().addOnCompleteListener(
                        ReviewCompleteListener(
                            this, manager
                        )
                    )
                }
                // Before Android 10, a media scan makes the new file visible to gallery apps.
                // toFile throws for a uri that is not a file uri, and that exception is caught and
                // printed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (uri != null) {
                        try {
                            val path = uri.toFile()
                            MediaScannerConnection.scanFile(
                                context,
                                arrayOf(path.toString()),
                                null,
                                null
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                isSaved = false
            }
        }
    }

    /**
     * Does nothing while resultData is null. It runs from initView and from onResultReceived.
     * Glide is tied to this fragment's lifecycle and sets both `bitmap` and the displayed image
     * when the file has loaded.
     */
    private fun loadImage() {
        resultData?.let { data ->
            val contextWrapper = ContextWrapper(requireContext().applicationContext)
            val directory = contextWrapper.getDir("history", Context.MODE_PRIVATE)
            val file = File(directory, data.imagePath)
            Glide.with(this)
                .asBitmap()
                .load(file)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        bitmap = resource
                        binding.drawView.setImageBitmap(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    /**
     * isSaved is set before the save so the saveImageSuccess observer shows its toast. The save
     * itself starts only if the bitmap has loaded.
     */
    private fun saveImage() {
        isSaved = true
        bitmap?.let {
            prepareAction()
            viewModel.saveImage(requireContext(), it)
        }
    }

    /**
     * Called through ResultCallback when a loading screen finishes. It swaps in the new result,
     * reloads the image and notifies the listener.
     */
    override fun onResultReceived(resultData: ResultData) {
        this.resultData = resultData
        loadImage()
        listener?.onResultUpdated()
    }

    /**
     * The new style and prompts are set on the object returned by copy(), not on resultData
     * itself. resultData is only replaced when LoadingFragment reports back through
     * onResultReceived. If resultData is null, a null "RESULT_DATA" is passed on.
     */
    override fun regenerate(data: StyleData, prompt: String, negativePrompt: String) {
        val newResultData = resultData?.copy()?.apply {
            model = data.model
            styleId = data.id
            this.prompt = prompt
            this.negativePrompt = negativePrompt
        }
        val fragment = LoadingFragment().apply {
            val bundle = Bundle().apply {
                putSerializable("RESULT_DATA", newResultData)
                putString("SHARE_NAME", this@ResultFragment.shareName)
            }
            arguments = bundle
            resultCallback = this@ResultFragment
        }
        (parentFragment as? ResultHostFragment)?.animateToFragment(
            fragmentOne = this@ResultFragment,
            fragmentTwo = fragment,
            currentIv = binding.drawView,
            sharedElementName = shareName
        )
    }

    /**
     * Arguments are read here, before the view exists, because initView relies on shareName and
     * resultData. A missing or wrongly typed "RESULT_DATA" leaves resultData null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            resultData = args.getSerializable("RESULT_DATA") as? ResultData
            shareName = args.getString("SHARE_NAME") ?: ""
        }
    }
}
