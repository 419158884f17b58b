// Stand-in for Google Mobile Ads' formats.MediaView (play-services-ads): a plain container for
// the main image or video of a native ad; the placeholder ads put nothing in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
