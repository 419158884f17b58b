/*
 * Notifies one optional listener with the canvas width each time the view draws, right after
 * TextView has drawn its text; the callback fires on every draw, not only when the width differs
 * from the last one.
 */
package chat.meet.date.me.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view with ability to listen itself width changes.
 */

public class FittingTextView extends TextView {
    public interface OnWidthChangedListener {
        /**
         * Called while FittingTextView draws itself, with the width of the drawing canvas.
         */
        void onWidthChanged(int width);
    }

    private OnWidthChangedListener mListener;

    public FittingTextView(Context context) {
        super(context);
    }

    public FittingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FittingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FittingTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public OnWidthChangedListener getOnSizeChangedListener() {
        return mListener;
    }

    public void setOnSizeChangedListener(OnWidthChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Read into a local once so the null check and the call use the same listener even if the
        // setter runs in between.
        OnWidthChangedListener listener = mListener;
        if (listener != null) {
            listener.onWidthChanged(canvas.getWidth());
        }
    }
}
