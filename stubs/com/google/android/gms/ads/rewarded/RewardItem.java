// Stand-in for the Google Mobile Ads SDK: the reward of a rewarded ad (always 1 "reward").
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    RewardItem() {
    }

    public int getAmount() {
        return 1;
    }

    public String getType() {
        return "reward";
    }
}
