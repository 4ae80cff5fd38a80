/*
 * Receives Play Billing callbacks and turns them into LiveData for the UI. Product-detail
 * responses post the last product when the first one is an in-app product, and post null on any
 * other result. Purchase updates post whether any purchase belongs to this app's package. They
 * then acknowledge the first such purchase if it is not yet acknowledged, handing an
 * AcknowledgeListener both the purchase and this ViewModel. The billing connection is closed in
 * onCleared.
 */
package com.norridor.scribbleaiartgenerate.ui.draw

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.result.BillingViewModel
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import common.AcknowledgeListener

/**
 * Implements both billing listeners, and passes itself into billingClient below, so product
 * details and purchases land here. Results go out through postValue, which may be called from
 * any thread.
 */
class DrawViewModel(application: Application) : AndroidViewModel(application),
    BillingViewModel {

    /**
     * Lazy, so each LiveData is created on first read; values arrive only through postValue from
     * the billing callbacks below.
     */
    val isPurchasesInApp by lazy { MutableLiveData<Boolean>() }

    val productDetails by lazy { MutableLiveData<ProductDetails?>() }

    val isSubscribed by lazy { MutableLiveData<Boolean>() }

    /**
     * Play Billing requires enablePendingPurchases before build, and build throws without it.
     */
    override val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        when (billingResult.responseCode) {
            0 -> {
                // 0 is the OK response code. Only the first entry's type is checked, but the last
                // entry is posted: for two in-app products, the second one is published.
                if (productDetailsList.isNotEmpty() && productDetailsList.firstOrNull()?.productType == "inapp")
                    productDetails.postValue(productDetailsList.lastOrNull())
                else productDetails.postValue(null)
            }

            else -> {
                productDetails.postValue(null)
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchaseList: List<Purchase>?
    ) {

        when (billingResult.responseCode) {
            0 -> {
                // A null list counts as empty, so this posts false.
                isPurchasesInApp.postValue(purchaseList.orEmpty().any { it.packageName == "com.norridor.scribbleaiartgenerate" })
                if(!purchaseList.isNullOrEmpty())
                {
                    // If no purchase comes from this package, report not subscribed and leave
                    // before any acknowledgment.
                    val firstPurchase = purchaseList.firstOrNull{it.packageName == "com.norridor.scribbleaiartgenerate"} ?: run {
                        isSubscribed.postValue(false)
                        return
                    }

                    if (!firstPurchase.isAcknowledged) {
                        val acknowledge = AcknowledgePurchaseParams.newBuilder()
                            .apply {
                                setPurchaseToken(firstPurchase.purchaseToken)
                            }
                            .build()

                        val acknowledgeListener =
                            AcknowledgeListener(firstPurchase, this@DrawViewModel)
                        // Acknowledgment runs asynchronously; its outcome goes to
                        // AcknowledgeListener, not back into this method.
                        billingClient.acknowledgePurchase(
                            acknowledge,
                            acknowledgeListener
                        )

                    }
                }

            }

            else -> {

            }
        }
    }

    override fun onCleared() {
        billingClient.endConnection()
    }


}
