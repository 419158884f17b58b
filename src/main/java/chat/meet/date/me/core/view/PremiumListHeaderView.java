/*
 * Fills the view in the primary colour with a five-point shape: full height from the left edge out
 * to a narrow width, then tapering to a point at the middle of the right edge. The narrow width
 * comes from the plhv__narrowWidth attribute in pixels and defaults to 0. onMeasure replaces a 0
 * with the measured width, and onDraw rebuilds the path from the current size on every draw.
 */
package chat.meet.date.me.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import chat.meet.date.me.R;

/**
 * View for fulfilling designed narrow triangle header of premium list.
 */

public class PremiumListHeaderView extends View {
    private Paint mPaint;
    /**
     * Once replaced by the measured width it is no longer 0, so later measures keep that first
     * width.
     */
    private int mNarrowWidth;

    private Path mPath;

    public PremiumListHeaderView(Context context) {
        super(context);
        init(context, null);
    }

    public PremiumListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PremiumListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PremiumListHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PremiumListHeaderView, 0, 0);
            if (typedArray != null) {
                mNarrowWidth = typedArray.getDimensionPixelSize(R.styleable.PremiumListHeaderView_plhv__narrowWidth, 0);
                typedArray.recycle();
            }
        }

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.color_primary));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        // Worked example: narrow width 40 in a 100 by 60 view gives points (0,0), (40,0),
        // (100,30), (40,60), (0,60); when the narrow width equals the view width the shape is a
        // plain rectangle.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(mNarrowWidth, 0);
        mPath.lineTo(width, height / 2);
        mPath.lineTo(mNarrowWidth, height);
        mPath.lineTo(0, height);
        mPath.lineTo(0, 0);

        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mNarrowWidth == 0) {
            mNarrowWidth = getMeasuredWidth();
        }
    }
}
