/*
 * Draws a rating star through the StarView base class in one of two looks: a light grey fill with
 * a dark grey outline, or a gold gradient fill with a gold outline. setPaintColor switches between
 * the looks. The gradient is built again on every size change, because it must span the view's
 * actual bounds. onMeasure shrinks the star into a square whose sides are scaled from the measured
 * width.
 */
package chat.meet.date.me.core.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import pelmelin.core.view.StarView;

public class RateStarView extends StarView {

    private static final int NORMAL_COLOR              = 0XFFF2F2F2;
    private static final int NORMAL_STROKE_COLOR       = 0XFF7D7D7D;
    private static final int SELECTED_START_GRADIENT_COLOR = 0XFFFBDF5F;
    private static final int SELECTED_END_GRADIENT_COLOR   = 0XFFDCB521;
    private static final int SELECTED_STROKE_COLOR         = 0XFFEBCC3C;

    /**
     * onMeasure scales the measured width by this for both sides, so a 200 px measured width gives
     * a 125 x 125 square and the measured height is ignored.
     */
    private static final float SCALE_CANVAS = 0.625f;
    private static final float SCALE_STAR   = 0.72f;

    private LinearGradient selectedStarGradient;
    private boolean        isSelected;

    public RateStarView(Context context) {
        super(context);
        isSelected = false;
        init();
    }

    public RateStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isSelected = false;
        init();
    }

    public RateStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isSelected = false;
        init();
    }

    public RateStarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        isSelected = false;
        init();
    }

    private void init() {
        setStarColor(NORMAL_COLOR);
        setStrokeColor(NORMAL_STROKE_COLOR);
        setScale(SCALE_STAR);
        // The view has not been laid out yet, so both width and height are 0 and this gradient has
        // no length; onSizeChanged replaces it once real bounds exist.
        selectedStarGradient = new LinearGradient(
                0, 0,
                getWidth(), getHeight(),
                SELECTED_START_GRADIENT_COLOR,
                SELECTED_END_GRADIENT_COLOR,
                Shader.TileMode.MIRROR
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        selectedStarGradient = new LinearGradient(
                0, 0,
                w, h,
                SELECTED_START_GRADIENT_COLOR,
                SELECTED_END_GRADIENT_COLOR,
                Shader.TileMode.MIRROR
        );
        // The new gradient is applied at once only when the star is already selected; otherwise
        // setPaintColor uses the current field when selection turns on later.
        if (isSelected) {
            setShader(selectedStarGradient);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension((int) (getMeasuredWidth() * SCALE_CANVAS), (int) (getMeasuredWidth() * SCALE_CANVAS));
    }

    @Override
    protected float getArcLength() {
        // Integer division: a width of 125 gives an arc length of 31.
        return getWidth() / 4;
    }

    public void setPaintColor(boolean isSelected) {

        // Returns early when the state is unchanged, so repeated calls with the same value do not
        // reset the paint.
        if (this.isSelected == isSelected) {
            return;
        }

        this.isSelected = isSelected;
        if (isSelected) {
            setStrokeColor(SELECTED_STROKE_COLOR);
            setShader(selectedStarGradient);

        } else {
            setStrokeColor(NORMAL_STROKE_COLOR);
            setStarColor(NORMAL_COLOR);

        }
    }
}
