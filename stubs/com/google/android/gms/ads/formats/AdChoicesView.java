// Stand-in for Google Mobile Ads' formats.AdChoicesView (play-services-ads): a plain container for
// the AdChoices badge of a native ad; the placeholder ads put nothing in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
