/*
 * A Volley network image view that sizes itself to the available width while keeping the
 * drawable's aspect ratio. When that enlarges the image, it lets a vertical finger drag scroll the
 * content. onMeasure sets mScrollable and mCropY, and onTouch reads them. onTouch runs only when
 * this view is registered as a touch listener, which nothing in this class does itself.
 */
package chat.meet.date.me.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

public class ScrollableNetworkImageView extends NetworkImageView implements View.OnTouchListener {

    private int mCropY;
    private float mScrollY;
    private boolean mScrollable;
    View.OnTouchListener mOnTouchListener;

    public ScrollableNetworkImageView(Context context) {
        super(context);
        init(context, null);
    }

    public ScrollableNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScrollableNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mScrollable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mScrollY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float y = event.getY();
                    // The offset is measured from the last recorded y. With a press at y=300 and a
                    // move to y=280, dy is 20, so the content scrolls by 20 px.
                    float dy = mScrollY - y;
                    scrollBy(0, (int) dy);
                    // After each move, the scroll position is reset when it passes these bounds:
                    // the bottom case uses the drawable's intrinsic height plus mCropY, and the
                    // top case uses getTop().
                    if (getBottom() > getHeight() - getScrollY()) {
                        scrollTo(getScrollX(), getBottom() - getDrawable().getIntrinsicHeight() + mCropY);
                    } else if (getScrollY() < getTop()) {
                        scrollTo(getScrollX(), getTop());
                    }
                    // Storing y makes the next move relative to this event, so scrolling follows
                    // the finger step by step instead of jumping.
                    mScrollY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    float y = event.getY();
                    float dy = mScrollY - y;
                    scrollBy(0, (int) dy);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The event still goes to the view's own touch handling, and returning true consumes the
        // whole gesture for this listener.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();
            float width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 with a 540 x 400 drawable gives ratio 2 and height 800, so
            // the view is scrollable and mCropY is (800 - 400) / 2 = 200. A ratio of 1 or less
            // turns scrolling off.
            float ratio = width / drawableWidth;
            float height = drawableHeight * ratio;
            setMeasuredDimension((int) width, (int) height);
            mScrollable = ratio > 1;
            mCropY = (int) ((height - drawableHeight) / 2);
        } else {
            // With no drawable yet (the image is still loading), default measuring applies and
            // mScrollable and mCropY keep their earlier values.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
