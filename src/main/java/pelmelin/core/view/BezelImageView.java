/*
 * Adds nothing to NetworkRoundedImageView: each constructor passes its arguments straight up, so
 * it draws the network image clipped to the oval of its bounds.
 */
package pelmelin.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round-framed profile photo loaded from the network.
 */
public class BezelImageView extends NetworkRoundedImageView {

    public BezelImageView(Context context) {
        super(context);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
