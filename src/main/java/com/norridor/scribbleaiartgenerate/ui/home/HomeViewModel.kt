/*
 * Owns a Play Billing client for the home screen and turns its callbacks into LiveData. Product
 * details go to getProductDetails() and purchase updates go to isPurchasesInApp. The client is
 * built with this ViewModel as its purchase listener, and its connection is ended in onCleared.
 */
package com.norridor.scribbleaiartgenerate.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.result.BillingViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class HomeViewModel(application: Application) : AndroidViewModel(application),
    BillingViewModel {

    private val productDetails = lazy { MutableLiveData<ProductDetails?>() }
    val isPurchasesInApp = lazy { MutableLiveData<List<Purchase?>?>() }

    override val billingClient: BillingClient

    init {
        // Play Billing requires pending purchases to be enabled, or build() throws.
        billingClient = BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        products: MutableList<ProductDetails>,
    ) {
        val isOkay = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        val product = products.firstOrNull()
        // Only a successful response whose first product is an in-app product ("inapp") is posted.
        // An error, an empty list or a subscription posts null.
        if (isOkay && product?.productType == "inapp") {
            getProductDetails().postValue(products.first())
        } else {
            getProductDetails().postValue(null)
        }
    }

    override fun onPurchasesUpdated(
        p0: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        // A null purchases list is posted unchanged, so observers must handle null.
        isPurchasesInApp.value.postValue(purchases)
    }

    fun getProductDetails(): MutableLiveData<ProductDetails?> = productDetails.value

    override fun onCleared() {
        super.onCleared()
        billingClient.endConnection()
    }
}
