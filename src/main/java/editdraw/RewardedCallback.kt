package editdraw

import com.google.android.gms.ads.FullScreenContentCallback
import com.norridor.scribbleaiartgenerate.ui.edit.EditDrawFragment
import kotlin.jvm.internal.Ref

/** Once the rewarded ad is closed, the edit is submitted if the reward was earned. */
class RewardedCallback(
    private val fragment: EditDrawFragment,
    private val isEarnReward: Ref.BooleanRef
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        fragment.rewardedAd = null
        fragment.loadRewardedAd()
        if (isEarnReward.element) fragment.submitResult()
    }
}
