/*
 * Overrides Volley's NetworkImageView drawing to clip the loaded image to a circle centred in the
 * view, whose radius is half the smaller side. It then strokes a border ring of mBorderWidth on
 * top. Each border setter calls invalidate, so the next draw uses the new value.
 */
package com.android.volley.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Draws the image clipped to a circle, with an optional border ring. Without overlay the image is
 * shrunk inside the border; with overlay the border is drawn over the image's edge.
 */
public class CircularNetworkImageView extends NetworkImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private int mBorderWidth;
    private boolean mBorderOverlay;

    public CircularNetworkImageView(Context context) {
        this(context, null);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The STROKE style paints only the ring outline, not a filled disc.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        mBorderOverlay = borderOverlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);

        mClipPath.reset();
        // Without overlay, the clip shrinks by the border width; for example, a 100 px view with a
        // border of 4 clips the image to radius 46, inside the ring. Math.max keeps the radius at
        // 0 when the border is wider than the view.
        mClipPath.addCircle(cx, cy, mBorderOverlay ? radius : Math.max(0, radius - mBorderWidth), Path.Direction.CW);
        // save and restore confine the clip to the image, so the border ring drawn afterwards is
        // not clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (mBorderWidth > 0) {
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the stroke width
            // to keep the ring inside the view: 50 - 2 = 48 covers 46 to 50.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
