// Stand-in for Google Mobile Ads' formats.NativeAd (play-services-ads): the base of native ads and
// their Image (a drawable and its uri).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    /** The placeholder ads' icon: a plain grey square with no address. */
    static final Image PLACEHOLDER_ICON = new Image(new ColorDrawable(Color.LTGRAY), Uri.EMPTY);

    NativeAd() {
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;

        Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
