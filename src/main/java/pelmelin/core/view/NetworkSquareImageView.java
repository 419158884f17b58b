/*
 * Measures as the Volley view would, then replaces the height with the measured width, so a 300 px
 * wide slot gives a 300 by 300 view whatever the height spec said.
 */
package pelmelin.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Network image whose height always equals its measured width.
 */
public class NetworkSquareImageView extends NetworkImageView {

    public NetworkSquareImageView(Context context) {
        super(context);
    }

    public NetworkSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super must run first so getMeasuredWidth holds the width to copy.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
