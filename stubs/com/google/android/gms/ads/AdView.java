// Stand-in for Google Mobile Ads' banner AdView (play-services-ads). No ad service: a load shows a
// plain coloured "Ad" placeholder and reports onAdLoaded, unless the ad unit id is empty (no fill).
// Listener calls are posted to the main thread; a tap on the placeholder reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize = AdSize.SMART_BANNER;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                removeAllViews();
                addView(placeholder(), new LayoutParams(px(adSize.getWidth(), LayoutParams.MATCH_PARENT),
                        px(adSize.getHeight(), px(50, 0))));
                if (adListener != null) {
                    adListener.onAdLoaded();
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
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            }
        });
        return view;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    /** Nothing refreshes or plays here, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }
}
