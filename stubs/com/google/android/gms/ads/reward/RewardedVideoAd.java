// Stand-in for Google Mobile Ads' reward.RewardedVideoAd (play-services-ads). No ad service: a load
// succeeds unless the ad unit id is empty (no fill); show() of a loaded ad plays no video and
// reports opened, started, completed, rewarded and closed. Listener calls are posted to the main
// thread.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener rewardedVideoAdListener;
    private boolean loaded;

    public RewardedVideoAd() {
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        rewardedVideoAdListener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest adRequest) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(adUnitId);
                if (rewardedVideoAdListener == null) {
                    return;
                }
                if (loaded) {
                    rewardedVideoAdListener.onRewardedVideoAdLoaded();
                } else {
                    rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** An ad is shown once; showing an unloaded ad does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener = rewardedVideoAdListener;
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem());
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }
}
