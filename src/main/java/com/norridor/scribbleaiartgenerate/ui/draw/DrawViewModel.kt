package com.norridor.scribbleaiartgenerate.ui.draw

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import common.AcknowledgeListener
import f0.d_2
import f0.g_2
import f0.j_2
import f0.k_2
import f0.m_2

/**
 * Implements both k_2 and m_2, and passes itself into billingClient below, so callbacks a and b
 * land here. Results go out through postValue, which may be called from any thread.
 */
class DrawViewModel(application: Application) : AndroidViewModel(application),
    k_2, m_2 {

    private val isPurchasesInApp by lazy { MutableLiveData<Any?>() }

    val productDetails by lazy { MutableLiveData<j_2?>() }

    private val isSubscribed by lazy { MutableLiveData<Boolean?>() }

    private val billingClient = d_2(true, application, this)

    override fun a(
        billingResult: g_2,
        productDetailsList: ArrayList<j_2>
    ) {
        when (billingResult.a) {
            0 -> {
                // Publishes only when the first entry has type "inapp", and then publishes the
                // last entry, which differs from the first when several are returned. Every other
                // case posts null, so observers drop stale details.
                if (productDetailsList.isNotEmpty() && productDetailsList.firstOrNull()?.d == "inapp")
                    productDetails.postValue(productDetailsList.lastOrNull())
                else productDetails.postValue(null)
            }

            else -> {
                productDetails.postValue(null)
            }
        }
    }

    override fun b(
        billingResult: g_2, purchaseList: List<Purchase>?
    ) {

        when (billingResult.a) {
            0 -> {
                if(!purchaseList.isNullOrEmpty())
                {
                    // Purchases with other identifiers are ignored. With none matching,
                    // isSubscribed becomes false; an empty or null list leaves it unchanged.
                    val firstPurchase = purchaseList.firstOrNull{it.a() == "com.norridor.scribbleaiartgenerate"} ?: run {
                        isSubscribed.postValue(false)
                        return
                    }

                    // A missing "acknowledged" key defaults to true, so only a purchase explicitly
                    // marked false is acknowledged.
                    if (!firstPurchase.c.optBoolean("acknowledged", true)) {
                        val acknowledge = f0.a_2.a_3()
                            .apply {
                                a = firstPurchase.b()
                            }
                            .a()

                        val acknowledgeListener =
                            AcknowledgeListener(firstPurchase, this@DrawViewModel)
                        billingClient.b(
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
        billingClient.c()
    }


}
