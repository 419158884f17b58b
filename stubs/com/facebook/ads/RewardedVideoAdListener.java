// Stand-in for Facebook Audience Network's RewardedVideoAdListener (com.facebook.android:audience-network-sdk).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
