package callbacks

import com.google.android.gms.ads.FullScreenContentCallback
import com.norridor.scribbleaiartgenerate.ui.draw.DrawFragment
import kotlin.jvm.internal.Ref

/** Once the rewarded ad is closed, the drawing goes on to the result screen if the reward was earned. */
class RewardedFullScreenCallback(
    private val fragment: DrawFragment,
    private val isEarnReward: Ref.BooleanRef
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        fragment.rewardedAd = null
        fragment.loadAds()
        if (isEarnReward.element) DrawFragment.openResultScreen(fragment)
    }
}
