// Stand-in for Facebook Audience Network's AdIconView (com.facebook.android:audience-network-sdk 5.x):
// the container for a native ad's icon; a registered placeholder ad paints it grey.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
