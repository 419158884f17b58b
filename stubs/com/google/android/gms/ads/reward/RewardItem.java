// Stand-in for Google Mobile Ads' reward.RewardItem (play-services-ads): the reward handed to
// onRewarded; no member of it is read.
package com.google.android.gms.ads.reward;

public class RewardItem {
    RewardItem() {
    }
}
