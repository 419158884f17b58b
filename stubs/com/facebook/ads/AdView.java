// Stand-in for Facebook Audience Network's banner AdView (com.facebook.android:audience-network-sdk).
// No ad service: a load shows a plain coloured "Ad" placeholder and reports onAdLoaded, then the
// impression, unless the placement id is empty (no fill). Listener calls are posted to the main
// thread; a tap on the placeholder reports a click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the library's banner, which fetches a creative over the network, a load here only swaps
 * in a new placeholder; with BANNER_HEIGHT_50 on a density-2.0 screen it fills the parent's width
 * and is 100 px tall.
 */
public class AdView extends FrameLayout implements Ad {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    if (adListener != null) {
                        adListener.onError(AdView.this, AdError.NO_FILL);
                    }
                    return;
                }
                removeAllViews();
                addView(placeholder(), new LayoutParams(px(adSize.getWidth(), LayoutParams.MATCH_PARENT),
                        px(adSize.getHeight(), LayoutParams.WRAP_CONTENT)));
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                    adListener.onLoggingImpression(AdView.this);
                }
            }
        });
    }

    private int px(int dp, int whenNegative) {
        return dp < 0 ? whenNegative : Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private TextView placeholder() {
        TextView view = new TextView(getContext());
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && adListener != null) {
                    adListener.onAdClicked(AdView.this);
                }
            }
        });
        return view;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
