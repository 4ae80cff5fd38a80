package billing

import android.app.Activity
import android.content.Context

/**
 * Keeps the billing state in the activity's preferences, where the ad and upgrade screens read
 * it.
 */
object BillingHelper {
    fun setPurchased(activity: Activity, isPurchased: Boolean) {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("IS_SUBSCRIPTION", isPurchased).apply()
    }

    fun updatePrice(activity: Activity, price: String) {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("PRICE_LIFETIME", price).apply()
    }

    fun setProductId(activity: Activity, productId: String) {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("PRODUCT_ID", productId).apply()
    }
}
