// Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.android:audience-network-sdk):
// the AdChoices badge of a native ad; a plain "AdChoices" label here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
        TextView label = new TextView(context);
        label.setText("AdChoices");
        addView(label);
    }
}
