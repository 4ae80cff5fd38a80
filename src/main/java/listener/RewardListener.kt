package listener

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import kotlin.jvm.internal.Ref

/** Marks the shared flag once the user has earned the reward. */
class RewardListener(private val isEarnReward: Ref.BooleanRef) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        isEarnReward.element = true
    }
}
