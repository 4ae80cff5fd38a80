package editdraw

import com.google.android.gms.ads.FullScreenContentCallback
import com.norridor.scribbleaiartgenerate.ui.edit.EditDrawFragment

/** Once the interstitial was shown and closed, the edit is submitted. */
class InterstitialCallback(private val fragment: EditDrawFragment) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        fragment.interstitialAd = null
        fragment.loadRewardedAd()
        fragment.submitResult()
    }
}
