// Stand-in for Facebook Audience Network's NativeAdBase (com.facebook.android:audience-network-sdk).
// No ad service: a load delivers a plain placeholder (headline "Ad", a short body, an "Open" button,
// a 1200x628 grey cover, no rating) unless the placement id is empty (no fill). Registered views
// report taps as clicks (after the touch listener, if any) and the registration as the impression.
// Listener calls are posted to the main thread.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Once a load succeeds, each text getter returns a fixed string; before that, or after destroy(),
 * it returns null, and the star rating is always null, while the library's getters give the
 * fetched ad's own data.
 */
public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        NONE
    }

    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Rating {
        private Rating() {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener adListener;
    private View.OnTouchListener touchListener;
    private boolean loaded;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.NONE);
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded(NativeAdBase.this);
                } else {
                    adListener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    private String ifLoaded(String value) {
        return loaded ? value : null;
    }

    public String getAdHeadline() {
        return ifLoaded("Ad");
    }

    public String getAdSocialContext() {
        return ifLoaded("");
    }

    public String getAdBodyText() {
        return ifLoaded("Placeholder ad");
    }

    public String getSponsoredTranslation() {
        return ifLoaded("Sponsored");
    }

    public String getAdCallToAction() {
        return ifLoaded("Open");
    }

    public String getAdvertiserName() {
        return ifLoaded("Placeholder");
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(1200, 628) : null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    /** Media is a plain colour here, so it is ready at once. */
    public void downloadMedia() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onMediaDownloaded(NativeAdBase.this);
                }
            }
        });
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** Clickables null means the whole ad view; null entries are skipped. */
    void register(View adView, List<View> clickables, MediaView... mediaViews) {
        unregisterView();
        for (MediaView mediaView : mediaViews) {
            if (mediaView != null) {
                mediaView.setBackgroundColor(Color.LTGRAY);
            }
        }
        for (View view : clickables == null ? Collections.singletonList(adView) : clickables) {
            if (view == null) {
                continue;
            }
            registeredViews.add(view);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return touchListener != null && touchListener.onTouch(v, event);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAdBase.this);
                    }
                }
            });
        }
        // The impression is posted right after registration whenever at least one view was kept,
        // not when the ad becomes visible on screen as in the library; a clickables list holding
        // only nulls registers nothing and logs no impression.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null && !registeredViews.isEmpty()) {
                    adListener.onLoggingImpression(NativeAdBase.this);
                }
            }
        });
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnTouchListener(null);
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public void destroy() {
        unregisterView();
        adListener = null;
        loaded = false;
    }
}
