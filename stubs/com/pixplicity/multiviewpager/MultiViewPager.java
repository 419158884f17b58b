// Stand-in for com.pixplicity.multiviewpager:library MultiViewPager: a ViewPager capped at a maximum
// width/height, and as wide as the page child named by setMatchChildWidth when that child is measured.
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MultiViewPager extends ViewPager {
    private int matchChildWidthId;
    private int maxWidth = -1;
    private int maxHeight = -1;

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMatchChildWidth(int childId) {
        matchChildWidthId = childId;
        requestLayout();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        View matched = matchChildWidthId != 0 ? findViewById(matchChildWidthId) : null;
        if (matched != null && matched.getMeasuredWidth() > 0) {
            width = matched.getMeasuredWidth();
        }
        if (maxWidth >= 0 && width > maxWidth) {
            width = maxWidth;
        }
        if (maxHeight >= 0 && height > maxHeight) {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }
}
