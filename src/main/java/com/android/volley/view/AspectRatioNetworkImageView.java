/*
 * A NetworkImageView that sizes itself from a width-to-height ratio. The ratio comes from a layout
 * attribute at construction or from setAspectRatio, which asks for a new layout. While measuring,
 * if one layout dimension is WRAP_CONTENT, the other dimension sets it: width = height × ratio, or
 * height = width / ratio. A ratio of 0 leaves measuring to NetworkImageView.
 */
package com.android.volley.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

public class AspectRatioNetworkImageView extends NetworkImageView {

    /**
     * Width divided by height; 0 turns ratio sizing off.
     */
    private float mAspectRatio;

    public AspectRatioNetworkImageView(Context context) {
        this(context, null);
    }

    public AspectRatioNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioNetworkImageView, 0, 0);
            if (typedArray != null) {
                // The default of 0 applies when the attribute is absent, which keeps normal
                // measuring. The TypedArray is recycled right after this single read.
                mAspectRatio = typedArray.getFloat(R.styleable.AspectRatioNetworkImageView_arniv__aspectRatio, 0F);
                typedArray.recycle();
            }
        }


    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // requestLayout makes onMeasure run again with the new ratio, and invalidate redraws the
        // view.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float aspectRatio = getAspectRatio();
        if (aspectRatio != 0f) {
            // try to calculate dimensions based on width or height weight
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Width wraps, so width comes from height. For example, a MATCH_PARENT height of 300px
            // at ratio 1.5 gives 450px wide.
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    final int height = View.MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension((int) (height * aspectRatio), height);
                } else {
                    // lp.height is used directly as the pixel height, and the int cast drops any
                    // fraction of the product.
                    setMeasuredDimension((int) (lp.height * aspectRatio), lp.height);
                }
            } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Height wraps and width does not, so height = width / ratio. For example, 400px
                // wide at ratio 2 gives 200px high.
                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    final int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(width, (int) (width / aspectRatio));
                } else {
                    setMeasuredDimension(lp.width, (int) (lp.width / aspectRatio));
                }
            } else {
                // Neither dimension wraps, so the ratio has no effect here.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
