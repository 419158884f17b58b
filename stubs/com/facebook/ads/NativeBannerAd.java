// Stand-in for Facebook Audience Network's NativeBannerAd (com.facebook.android:audience-network-sdk):
// a placeholder native ad shown with an icon view only (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
        register(view, clickableViews, adIconView);
    }
}
