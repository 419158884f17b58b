/*
 * Measures from the drawable: the width is the width spec's size and the height keeps the
 * drawable's aspect ratio. With no drawable, or one without a positive intrinsic size, it measures
 * as a plain ImageView.
 */
package pelmelin.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the full available width and the height that keeps the drawable's
 * aspect ratio.
 */
public class FullWidthImageView extends ImageView {

    public FullWidthImageView(Context context) {
        super(context);
    }

    public FullWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates; a spec size of 1080 with a 400 by 300 drawable gives 1080
        // * 300 / 400 = 810 px of height.
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}
