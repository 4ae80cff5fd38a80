/*
 * Stores the result of each interstitial load on the DrawFragment, so whatever shows the ad later
 * finds either a ready ad or null.
 */
package callbacks

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.norridor.scribbleaiartgenerate.ui.draw.DrawFragment

/** Keeps the loaded interstitial in the drawing screen. */
class InterstitialLoadCallback(private val fragment: DrawFragment) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        fragment.interstitialAd = ad
    }

    /**
     * A failed load sets the field to null, so no earlier ad is left there to be shown.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        fragment.interstitialAd = null
    }
}
