package pelmelin.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Network image clipped to the oval (a circle when square) of its bounds. The drawable itself is
 * left as loaded.
 */
public class NetworkRoundedImageView extends NetworkImageView {

    private final Path mClip = new Path();

    public NetworkRoundedImageView(Context context) {
        super(context);
    }

    public NetworkRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        mClip.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
        canvas.clipPath(mClip);
        super.onDraw(canvas);
    }
}
