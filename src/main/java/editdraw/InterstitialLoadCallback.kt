/*
 * Stores the result of an interstitial load on the edit fragment: a loaded ad replaces
 * interstitialAd, and a failed load sets it to null, so no earlier ad stays.
 */
package editdraw

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.norridor.scribbleaiartgenerate.ui.edit.EditDrawFragment

/** Keeps the loaded interstitial in the edit screen. */
class InterstitialLoadCallback(private val fragment: EditDrawFragment) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        fragment.interstitialAd = ad
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        fragment.interstitialAd = null
    }
}
