package com.norridor.scribbleaiartgenerate.ui.edit

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import f0.a_2
import f0.d_2
import f0.g_2
import f0.j_2
import f0.k_2
import f0.m_2

class EditDrawViewModel(application: Application) : AndroidViewModel(application),
    m_2,
    k_2 {

    private val isPurchasesInApp = lazy { MutableLiveData<Boolean>() }
    private val productDetails = lazy { MutableLiveData<j_2?>() }
    val isSubscribed = lazy { MutableLiveData<Boolean>() }

    private val billingClient = d_2(true, application, this)

    override fun a(
        billingResult: g_2,
        list: ArrayList<j_2>
    ) {
        if (billingResult.a == 0 && list.firstOrNull()?.d == "inapp") {
            getProductDetails().postValue(list.first())
        } else {
            getProductDetails().postValue(null)
        }
    }

    override fun b(billingResult: g_2, list: List<Purchase>?) {
        if (billingResult.a == 0) {
            if (!list.isNullOrEmpty()) {
                val purchase = list.find { it.a() == "com.norridor.scribbleaiartgenerate" }
                purchase?.let {
                    // Purchases that are not yet acknowledged get acknowledged here
                    if (!it.c.optBoolean("acknowledged", true)) {
                        val paramsBuilder = a_2.a_3()
                        paramsBuilder.a = it.b()
                        val acknowledgePurchaseParams = paramsBuilder.a()

                        billingClient.b(acknowledgePurchaseParams) { ackResult ->
                            if (ackResult.a == 0) isSubscribed.value.postValue(true)
                        }
                    }
                }
                if (purchase == null) isSubscribed.value.postValue(false)
            }
        }
    }

    override fun onCleared() {
        billingClient.c()
    }

    fun getProductDetails(): MutableLiveData<j_2?> {
        return productDetails.value
    }
}
