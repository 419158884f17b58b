// Stand-in for Facebook Audience Network's MediaView (com.facebook.android:audience-network-sdk): the
// container for a native ad's cover; a registered placeholder ad paints it grey.
package com.facebook.ads;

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
