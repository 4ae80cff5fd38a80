/*
 * Tracks Play Billing state for the edit screen. The client built here sends purchase updates to
 * onPurchasesUpdated, which posts whether a purchase from this app's package exists, acknowledges
 * it if needed and sets isSubscribed. Product details arrive in onProductDetailsResponse and are
 * read through getProductDetails.
 */
package com.norridor.scribbleaiartgenerate.ui.edit

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.result.BillingViewModel
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class EditDrawViewModel(application: Application) : AndroidViewModel(application),
    BillingViewModel {

    val isPurchasesInApp by lazy { MutableLiveData<Boolean>() }
    /**
     * Kept as a Lazy, not a delegate, so getProductDetails reads .value and gets the same LiveData
     * on every call.
     */
    private val productDetails = lazy { MutableLiveData<ProductDetails?>() }
    val isSubscribed by lazy { MutableLiveData<Boolean>() }

    /**
     * Registering this object as the listener routes purchase updates into onPurchasesUpdated.
     */
    override val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        list: MutableList<ProductDetails>
    ) {
        // A product is kept only on code 0 when the first item's type is "inapp". Any other case,
        // including an empty list, posts null.
        if (billingResult.responseCode == 0 && list.firstOrNull()?.productType == "inapp") {
            getProductDetails().postValue(list.first())
        } else {
            getProductDetails().postValue(null)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        if (billingResult.responseCode == 0) {
            // A null list counts as empty, so it posts false.
            isPurchasesInApp.postValue(list.orEmpty().any { it.packageName == "com.norridor.scribbleaiartgenerate" })
            if (!list.isNullOrEmpty()) {
                val purchase = list.find { it.packageName == "com.norridor.scribbleaiartgenerate" }
                purchase?.let {
                    // Purchases that are not yet acknowledged get acknowledged here
                    if (!it.isAcknowledged) {
                        val paramsBuilder = AcknowledgePurchaseParams.newBuilder()
                        paramsBuilder.setPurchaseToken(it.purchaseToken)
                        val acknowledgePurchaseParams = paramsBuilder.build()

                        // isSubscribed becomes true only when the acknowledgement returns code 0.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { ackResult ->
                            if (ackResult.responseCode == 0) isSubscribed.postValue(true)
                        }
                    }
                }
                // An already-acknowledged match leaves isSubscribed unchanged.
                if (purchase == null) isSubscribed.postValue(false)
            }
        }
    }

    override fun onCleared() {
        billingClient.endConnection()
    }

    fun getProductDetails(): MutableLiveData<ProductDetails?> {
        return productDetails.value
    }
}
