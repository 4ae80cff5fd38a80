package callbacks

import com.google.android.gms.ads.FullScreenContentCallback
import com.norridor.scribbleaiartgenerate.ui.draw.DrawFragment

/** Once the interstitial was shown and closed, the drawing goes on to the result screen. */
class InterstitialFullScreenCallback(private val fragment: DrawFragment) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        fragment.interstitialAd = null
        fragment.loadAds()
        DrawFragment.openResultScreen(fragment)
    }
}
