// Stand-in for com.pixplicity.multiviewpager:library's MultiViewPager (not served): a ViewPager whose
// measured size is capped by maxWidth/maxHeight, and whose pages overlap so that the (centred) views
// with the setMatchChildWidth id sit side by side, neighbours showing.
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MultiViewPager extends ViewPager {

    private int mMaxWidth = -1;
    private int mMaxHeight = -1;
    private int mMatchWidthChildResId;

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMatchChildWidth(int matchChildWidthResId) {
        mMatchWidthChildResId = matchChildWidthResId;
        requestLayout();
    }

    public void setMaxWidth(int width) {
        mMaxWidth = width;
        requestLayout();
    }

    public void setMaxHeight(int height) {
        mMaxHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(cap(widthMeasureSpec, mMaxWidth), cap(heightMeasureSpec, mMaxHeight));
        View child = mMatchWidthChildResId != 0 ? findViewById(mMatchWidthChildResId) : null;
        if (child != null && child.getMeasuredWidth() > 0) {
            setPageMargin(child.getMeasuredWidth() - getMeasuredWidth());
        }
    }

    private static int cap(int measureSpec, int max) {
        int size = MeasureSpec.getSize(measureSpec);
        if (max < 0 || (MeasureSpec.getMode(measureSpec) != MeasureSpec.UNSPECIFIED && size <= max)) {
            return measureSpec;
        }
        return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
    }
}
