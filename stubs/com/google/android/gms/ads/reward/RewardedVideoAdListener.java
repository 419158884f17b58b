// Stand-in for Google Mobile Ads' reward.RewardedVideoAdListener (play-services-ads).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    /**
     * The stub's ad never calls this, whereas the library calls it when a click takes the user out
     * of the app.
     */
    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
