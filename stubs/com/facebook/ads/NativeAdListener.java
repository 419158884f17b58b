// Stand-in for Facebook Audience Network's NativeAdListener (com.facebook.android:audience-network-sdk).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
