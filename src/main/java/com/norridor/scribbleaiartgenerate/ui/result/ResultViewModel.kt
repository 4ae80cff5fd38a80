/*
 * Backs the result screen: it saves a generated bitmap to the gallery, writes a cached PNG for
 * sharing, upscales an image into private storage and records the new file name in the database,
 * and tracks in-app purchase state. Each action runs in viewModelScope and reports only through
 * its LiveData field, so the screen must observe saveImageSuccess, shareUri, imageResult,
 * productDetails, isPurchasesInApp and isSubscribed instead of expecting return values. The
 * billing client is built with this class as its purchase listener, so product and purchase
 * callbacks arrive here, and onCleared ends its connection.
 */
package com.norridor.scribbleaiartgenerate.ui.result

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.result.BillingViewModel
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.esrgan.TorchUtil
import com.norridor.scribbleaiartgenerate.model.ResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

class ResultViewModel(application: Application) : AndroidViewModel(application),
    BillingViewModel {

    /**
     * Each LiveData is created on first access. saveImageSuccess receives the gallery Uri, or null
     * when nothing was written.
     */
    val saveImageSuccess by lazy { MutableLiveData<Uri?>() }
    /**
     * Holds the upscaled bitmap with its stored file name; null is posted when storing failed.
     */
    val imageResult by lazy { MutableLiveData<Pair<Bitmap, String>>() }

    val isPurchasesInApp by lazy { MutableLiveData<Boolean>() }
    val productDetails by lazy { MutableLiveData<ProductDetails?>() }
    val isSubscribed by lazy { MutableLiveData<Boolean>() }
    val shareUri by lazy { MutableLiveData<Uri?>() }

    /**
     * Passing this as listener routes every purchase update to onPurchasesUpdated below.
     */
    override val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    fun saveImage(context: Context, bitmap: Bitmap?) {
        viewModelScope.launch {
            val pairSaveImage = doInBackground(context, bitmap)
            // doInBackground gives a null Uri for a null bitmap, a refused insert or an
            // IOException, so every failure posts null; the exception half of the pair is not
            // read.
            if (pairSaveImage.first != null) {
                saveImageSuccess.value = pairSaveImage.first
            } else {
                saveImageSuccess.value = null
            }
        }
    }

    private suspend fun doInBackground(context: Context, bitmap: Bitmap?): Pair<Uri?, IOException?> =
        withContext(Dispatchers.IO) {
            // A null bitmap skips all I/O and yields (null, null).
            bitmap?.let { savedBitmap ->
                return@withContext try {
                    // From API 29 the image goes through MediaStore with a DCIM subfolder as
                    // RELATIVE_PATH and needs no file path; older versions write a real file into
                    // the public DCIM directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val resolver = context.contentResolver
                        val contentValues = ContentValues()
                        val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
                        // The name is the current time as eight date digits, an underscore and six
                        // time digits, with .jpg added below.
                        val imageFileName = simpleDateFormat.format(System.currentTimeMillis())
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "$imageFileName.jpg")
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        contentValues.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DCIM + "/Scribble AI/"
                        )
                        // insert returns null when the provider refuses the row, which ends with
                        // (null, null) and no exception.
                        val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return@withContext Pair(
                            null,
                            null
                        )
                        val fileOutputStream: OutputStream? =
                            resolver.openOutputStream(imageUri)
                        // use closes the stream after compress writes a JPEG at quality 100.
                        fileOutputStream.use {
                            savedBitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                it
                            )
                        }
                        Pair(imageUri, null)
                    } else {
                        // createImageFile can throw IOException, which the catch below turns into
                        // (null, e).
                        val imageFile = createImageFile()
                        val imageUri = Uri.fromFile(imageFile)
                        val fileOutputStream = FileOutputStream(imageFile)
                        fileOutputStream.use {
                            savedBitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                it
                            )
                        }
                        Pair(imageUri, null)
                    }
                } catch (e: IOException) {
                    Pair(null, e)
                }
            } ?: kotlin.run {
                return@withContext Pair(null, null)
            }
        }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        val billingResponseCode = billingResult.responseCode
        if (billingResponseCode == BillingResponseCode.OK) {
            // Only the first product is examined: it is posted when its type is INAPP, otherwise
            // null is posted, as for any non-OK response.
            if (productDetailsList.firstOrNull()?.productType == BillingClient.ProductType.INAPP) {
                productDetails.postValue(productDetailsList.first())
            } else {
                productDetails.postValue(null)
            }
        } else productDetails.postValue(null)
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Response codes other than OK change no LiveData.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                // True when any purchase carries the hard-coded package name; a null list counts
                // as empty and posts false.
                isPurchasesInApp.postValue(purchases.orEmpty().any { it.packageName == "com.norridor.scribbleaiartgenerate" })
                // An empty or null list stops here, so isSubscribed keeps its previous value.
                if (purchases.isNullOrEmpty()) return
                val purchase = purchases.firstOrNull {
                    it.packageName == "com.norridor.scribbleaiartgenerate"
                }
                // Only an unacknowledged purchase is acknowledged, and isSubscribed is posted only
                // from that callback, so an already acknowledged purchase or a failed
                // acknowledgement posts nothing.
                purchase?.let { purchaseLast ->
                    if (purchaseLast.isAcknowledged.not()) {
                        // Acknowledge the purchase
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseLast.purchaseToken)
                                .build()
                        billingClient.acknowledgePurchase(
                            acknowledgePurchaseParams
                        ) { acknowledgeResult ->
                            if (acknowledgeResult.responseCode == BillingResponseCode.OK) {
                                // True only when the acknowledged purchase is in the PURCHASED
                                // state, not PENDING.
                                isSubscribed.postValue(purchaseLast.purchaseState == Purchase.PurchaseState.PURCHASED)
                            }
                        }
                    }
                } ?: run {
                    // A non-empty list with no purchase for this package posts false.
                    isSubscribed.postValue(false)
                }
            }
        }
    }

    fun onShareBitmap(context: Context, bitmap: Bitmap) {
        viewModelScope.launch(Dispatchers.IO) {
            // mkdirs does nothing when the cache folder already exists.
            val sharingPath = File(context.cacheDir, "images")
            sharingPath.mkdirs()
            try {
                val stream = FileOutputStream(
                    sharingPath.toString() + "/image_share.png"
                ) // overwrites this image every time
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // Nothing is shared when the picture could not be written.
                return@launch shareUri.postValue(null)
            }
            // The same cache path is rebuilt so that the Uri points at the file just written.
            val imagePath = File(context.cacheDir, "images")
            val newFile = File(imagePath, "image_share.png")
            // The authority is the package name plus ".provider"; getUriForFile throws
            // IllegalArgumentException unless a FileProvider with that authority declares a path
            // covering cache/images.
            val contentUri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".provider",
                newFile
            )
            shareUri.postValue(contentUri)
        }
    }

    fun onUpScaleOffline(
        originalBitmap: Bitmap,
        resultData: ResultData,
        context: Context
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The upscale runs on the IO dispatcher before any file is touched, so a slow model
            // does not block the main thread.
            val upScaleBitmap = TorchUtil.upscaleBitmap(originalBitmap)
            var fileName = ""
            val cw = ContextWrapper(context.applicationContext)
            // private "app_history" directory of the app
            val directory: File = cw.getDir("history", Context.MODE_PRIVATE)
            // The name is the current epoch milliseconds plus .png, and only this bare name is
            // stored in the database, relative to the history directory.
            fileName = "${Calendar.getInstance().timeInMillis}.png"
            val fileImage = File(directory, fileName)
            // If a file with the same millisecond name already exists, nothing is written and null
            // is posted.
            if (!fileImage.exists()) {
                try {
                    val fosImage = FileOutputStream(fileImage)
                    upScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fosImage)
                    fosImage.flush()
                    fosImage.close()
                    // The old image is deleted only after the new one is fully written, so a
                    // failed write keeps the previous file and the database row unchanged.
                    if(resultData.imagePath.isNotEmpty()){
                        val deleteOldImage = File(directory, resultData.imagePath)
                        deleteOldImage.delete()
                    }
                    val id = resultData.id
                    ScribbleDatabase.databaseProvider.getDatabase(context).apply {
                        // Reading writableDatabase opens or creates the database before the DAO
                        // update runs.
                        this.openHelper.writableDatabase
                        this.artDao().updateImagePath(imagePath = fileName, id = id)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Clearing the name makes the check below post null.
                    fileName = ""
                }
            } else {
                fileName = ""
            }
            // An empty fileName means the picture was not stored; null tells the screen it failed.
            if (fileName.isEmpty()) return@launch imageResult.postValue(null)
            // Success posts the upscaled bitmap, not the original, together with the name now
            // saved in the row.
            imageResult.postValue(Pair(upScaleBitmap, fileName))
        }
    }

    override fun onCleared() {
        // Releases the billing service connection when the view model is destroyed.
        billingClient.endConnection()
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis())
        // Uses the public DCIM path, which only the pre-Q branch of doInBackground relies on.
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Scribble AI/")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        // createTempFile places random characters between the timestamp prefix and .jpg, so two
        // saves in the same second still get distinct files.
        return File.createTempFile(
            timeStamp,
            ".jpg",
            storageDir,
        )
    }
}
