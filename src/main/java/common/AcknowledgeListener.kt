/*
 * Receives the result of acknowledging one purchase and forwards that purchase's state to the
 * drawing screen's view model.
 */
package common

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.norridor.scribbleaiartgenerate.ui.draw.DrawViewModel

/** After the purchase is acknowledged, tells the drawing screen whether it is purchased. */
class AcknowledgeListener(private val purchase: Purchase, private val viewModel: DrawViewModel) :
    AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // A response other than OK posts nothing, so isSubscribed keeps whatever value it had.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // postValue works from a thread other than the main one. A purchase that is still
            // pending posts false.
            viewModel.isSubscribed.postValue(purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
        }
    }
}
