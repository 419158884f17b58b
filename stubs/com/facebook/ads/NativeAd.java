// Stand-in for Facebook Audience Network's NativeAd (com.facebook.android:audience-network-sdk): a
// placeholder native ad shown in a media view and an icon view (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        register(view, clickableViews, mediaView, adIconView);
    }
}
