/*
 * Connects billing results to a view model that owns the client: when setup succeeds, it asks for
 * the user's existing in-app purchases and for the details of one in-app product. Both answers go
 * back to the view model, which handles purchases through onPurchasesUpdated and product details
 * as the listener. A failed setup result triggers neither query. On disconnect, a listener built
 * with isRestore true starts one more connection whose own listener has isRestore false, so a
 * chain of reconnects stops after one retry.
 */
package app.result

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/** A view model that owns a billing client and answers its purchase and product queries. */
interface BillingViewModel : ProductDetailsResponseListener, PurchasesUpdatedListener {
    /**
     * Read afresh in each callback, so the listener always uses the view model's current client.
     */
    val billingClient: BillingClient
}

class BillingSetupListener(
    private val resultViewModel: BillingViewModel,
    private val isRestore: Boolean
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val billingClient = resultViewModel.billingClient

        // Any other response code ends the callback without a query or a retry.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (billingClient.isReady) {
                val params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                // Purchases are passed straight to the view model as if they were a purchase
                // update.
                billingClient.queryPurchasesAsync(params) { result, purchases ->
                    resultViewModel.onPurchasesUpdated(result, purchases)
                }
            }

            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        arrayListOf
                            (
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("com.norridor.scribble.payonce")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )
                    )
                    .build()

            // Runs whenever setup reports OK, whether or not isReady held above.
            billingClient.queryProductDetailsAsync(
                queryProductDetailsParams, resultViewModel
            )
        }
    }

    override fun onBillingServiceDisconnected() {
        if (isRestore) {
            // Passing false makes this retry the last one if it also disconnects.
            val billingSetupListener = BillingSetupListener(resultViewModel, false)
            resultViewModel.billingClient.startConnection(billingSetupListener)
        }
    }
}
