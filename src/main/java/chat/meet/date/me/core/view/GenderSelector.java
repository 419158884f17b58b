/*
 * Draws three stroked circles in a row (female on the left, both in the centre, male on the
 * right), joins them with two gradient bars, marks the selected circle with a tick, and lets a tap
 * pick a circle. onMeasure fixes the height and circle centres, then calculate derives the bar
 * ends and the shared gradient from the current radii and strokes; onDraw only reads these fields.
 * A change through setSelectedGender or a touch restarts a one-second overshooting animator. Each
 * of its updates grows the selected circle, shrinks the others, recomputes the bars and redraws.
 * Selection, sizes and animation progress are fields read and written across these methods.
 */
package chat.meet.date.me.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import chat.meet.date.me.R;

/**
 * View for selecting needed genders in new friends searching screen.
 */

public class GenderSelector extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selection codes; GENDER_BOTH is -1 and GENDER_NONE is 2, and setSelectedGender refuses any
     * other value.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_BOTH = -1;
    public static final int GENDER_NONE = 2;

    private Paint mBarPaint;
    private Paint mTickPaint;

    private int mFemaleColor;
    private int mMaleColor;

    private Paint mFemalePaint;
    private Paint mMalePaint;
    private Paint mBothPaint;

    private int mSelectedGender;

    private int mMaxRadius;
    private int mMaxStroke;
    private int mMinRadius;
    private int mMinStroke;

    private int mFemaleRadius;
    private int mMaleRadius;
    private int mBothRadius;

    /**
     * Full range that each animated radius and stroke travels between the unchecked and checked
     * sizes.
     */
    private int mRadiusDiff;
    private int mStrokeDiff;

    private int mFemaleStroke;
    private int mMaleStroke;
    private int mBothStroke;

    private int mFemaleCenterX;
    private int mMaleCenterX;
    private int mBothCenterX;
    private int mCenterY;

    /**
     * Bar end points in pixels along x, recomputed by calculate; touch hit-testing also reads
     * them, so tap regions follow the animated circle sizes.
     */
    private int mFemaleBothBarEnd;
    private int mFemaleBothBarStart;
    private int mBothMaleBarStart;
    private int mBothMaleBarEnd;

    private int mTickLeftWidth;
    private int mTickLeftHeight;

    private int mTickRightWidth;
    private int mTickRightHeight;

    private int mTickOffsetX;
    private int mTickOffsetY;

    /**
     * Female-to-male colour ramp shared by the centre circle, the bars and the tick; rebuilt on
     * every calculate call.
     */
    private LinearGradient mGradient;

    private ValueAnimator mValueAnimator;
    /**
     * Animator progress, usually 0 to 1 but above 1 during the overshoot; it scales the tick
     * strokes and drives the animated sizes.
     */
    float mCurrentAnimationPercentage;

    public GenderSelector(Context context) {
        super(context);
        init(context, null);
    }

    public GenderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GenderSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GenderSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mFemaleColor = getResources().getColor(R.color.meet_new_friends_filter_female_color);
        mMaleColor = getResources().getColor(R.color.meet_new_friends_filter_male_color);

        mFemalePaint = new Paint();
        mFemalePaint.setStyle(Paint.Style.STROKE);
        mFemalePaint.setAntiAlias(true);
        mFemalePaint.setColor(mFemaleColor);

        mBothPaint = new Paint();
        mBothPaint.setStyle(Paint.Style.STROKE);
        mBothPaint.setAntiAlias(true);

        mMalePaint = new Paint();
        mMalePaint.setStyle(Paint.Style.STROKE);
        mMalePaint.setAntiAlias(true);
        mMalePaint.setColor(mMaleColor);

        int barHeight = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_bar_height);
        int tickStroke = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_tick_stroke);

        mBarPaint = new Paint();
        mBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setStrokeWidth(barHeight);
        mBarPaint.setAntiAlias(true);

        mTickPaint = new Paint();
        mTickPaint.setStyle(Paint.Style.FILL);
        mTickPaint.setStrokeWidth(tickStroke);
        mTickPaint.setAntiAlias(true);

        mMaxRadius = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_checked_gender_inner_radius);
        mMinRadius = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_unchecked_gender_inner_radius);

        mMaxStroke = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_checked_gender_stroke);
        mMinStroke = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_unchecked_gender_stroke);

        mRadiusDiff = mMaxRadius - mMinRadius;
        mStrokeDiff = mMaxStroke - mMinStroke;

        // Without attributes mSelectedGender keeps its Java default 0, which is GENDER_MALE; when
        // attributes are given but lack the value it becomes GENDER_NONE.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GenderSelector, 0, 0);
            if (array != null) {
                mSelectedGender = array.getInt(R.styleable.GenderSelector_gs__selectedGender, GENDER_NONE);
                array.recycle();
            }
        }

        // Start sizes for the initial selection: its circle at the checked radius and stroke, the
        // rest at unchecked sizes, with no animation.
        setCircleDimens();

        mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        mValueAnimator.setDuration(1000);
        mValueAnimator.addUpdateListener(this);
        // OvershootInterpolator pushes the value past 1 before settling, which is why
        // setSelectedGenderRadius clamps every size.
        mValueAnimator.setInterpolator(new OvershootInterpolator());

        mTickLeftWidth = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_tick_left_width);
        mTickLeftHeight = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_tick_left_height);

        mTickRightWidth = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_tick_right_width);
        mTickRightHeight = getResources().getDimensionPixelSize(R.dimen.meet_new_friends_filter_tick_right_height);

        // Worked example: a right stroke 12 px wide and 10 px high gives an offset of -2 px in x
        // and 5 px in y, placing the tick corner a little left of and below the circle centre.
        mTickOffsetX = -mTickRightWidth / 6;
        mTickOffsetY = mTickRightHeight / 2;

        // Full progress so the tick is drawn complete before any animation has run.
        mCurrentAnimationPercentage = 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each circle's radius reaches the middle of its stroke, so it covers radius*2+stroke
        // pixels; calculate uses the same measure.
        canvas.drawCircle(mFemaleCenterX, mCenterY, mFemaleRadius, mFemalePaint);

        mBothPaint.setShader(mGradient);
        canvas.drawCircle(mBothCenterX, mCenterY, mBothRadius, mBothPaint);

        canvas.drawCircle(mMaleCenterX, mCenterY, mMaleRadius, mMalePaint);

        mBarPaint.setShader(mGradient);
        canvas.drawLine(mFemaleBothBarStart, mCenterY, mFemaleBothBarEnd, mCenterY, mBarPaint);
        canvas.drawLine(mBothMaleBarStart, mCenterY, mBothMaleBarEnd, mCenterY, mBarPaint);

        // No tick for GENDER_NONE; the other three codes move the tick onto their circle.
        if (mSelectedGender != GENDER_NONE) {
            mTickPaint.setShader(mGradient);
            int tickCenterX = mTickOffsetX;
            int tickCenterY = mCenterY + mTickOffsetY;

            switch (mSelectedGender) {
                case GENDER_MALE:
                    tickCenterX += mMaleCenterX;
                    break;
                case GENDER_FEMALE:
                    tickCenterX += mFemaleCenterX;
                    break;
                case GENDER_BOTH:
                    tickCenterX += mBothCenterX;
                    break;
            }

            // The right stroke runs up and right from the corner and the left stroke up and left,
            // both scaled by progress, so at 0 they collapse to a point and then grow into a check
            // mark.
            canvas.drawLine(tickCenterX - 1, tickCenterY + 1,
                    tickCenterX + mTickRightWidth * mCurrentAnimationPercentage, tickCenterY - mTickRightHeight * mCurrentAnimationPercentage, mTickPaint);
            canvas.drawLine(tickCenterX, tickCenterY, tickCenterX - mTickLeftWidth * mCurrentAnimationPercentage,
                    tickCenterY - mTickLeftHeight * mCurrentAnimationPercentage, mTickPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height ignores the height spec and fits exactly one checked circle with its stroke;
        // width is whatever super measured.
        int height = mMaxRadius * 2 + mMaxStroke;
        int width = getMeasuredWidth();
        setMeasuredDimension(width, height);

        // Worked example: max radius 20 and max stroke 4 in a 300 px width give height 44, centres
        // at x 22, 150 and 278, and y 22, so the outer circles touch the edges at full size.
        mFemaleCenterX = mMaxRadius + mMaxStroke / 2;
        mBothCenterX = width / 2;
        mMaleCenterX = width - (mMaxRadius + mMaxStroke / 2);
        mCenterY = height / 2;

        // Sizes may already be animated, so the bars and gradient are rebuilt from the current
        // radii.
        calculate();
    }

    private void calculate() {
        int femaleDimen = mFemaleRadius * 2 + mFemaleStroke;
        int bothDimen = mBothRadius * 2 + mBothStroke;
        int maleDimen = mMaleRadius * 2 + mMaleStroke;

        // Bars start and end at the circles' outer edges and overlap each by one pixel so no gap
        // shows; for example female centre 22, radius 12 and stroke 2 give size 26 and a bar start
        // of 22+13-1=34.
        mFemaleBothBarStart = mFemaleCenterX + femaleDimen / 2 - 1;
        mFemaleBothBarEnd = mBothCenterX - bothDimen / 2 + 1;

        mBothMaleBarStart = mBothCenterX + bothDimen / 2 - 1;
        mBothMaleBarEnd = mMaleCenterX - maleDimen / 2 + 1;

        // The gradient runs from the first bar's start to the second bar's end and is clamped
        // outside that span, so points left of it get pure female colour and points right of it
        // pure male.
        mGradient = new LinearGradient(mFemaleBothBarStart, 0, mBothMaleBarEnd, 0,
                mFemaleColor, mMaleColor, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is handled; a press on either bar or exactly on a boundary
        // returns false so it is not consumed, and other actions go to the View default.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();

            if (x < mFemaleBothBarStart) {
                setSelectedGender(GENDER_FEMALE);
            } else if (x > mFemaleBothBarEnd && x < mBothMaleBarStart) {
                setSelectedGender(GENDER_BOTH);
            } else if (x > mBothMaleBarEnd) {
                setSelectedGender(GENDER_MALE);
            } else {
                return false;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setSelectedGender(int selectedGender) {
        // Re-selecting the current value does nothing, and an unknown code is ignored without
        // changing state.
        if (mSelectedGender == selectedGender) {
            return;
        }

        if (selectedGender == GENDER_BOTH
                || selectedGender == GENDER_MALE
                || selectedGender == GENDER_FEMALE
                || selectedGender == GENDER_NONE) {
            mSelectedGender = selectedGender;
        } else {
            return;
        }

        // Cancel then start restarts progress from 0, so a new tap mid-animation begins a fresh
        // grow and shrink from the circles' current sizes.
        mValueAnimator.cancel();
        mValueAnimator.start();
    }

    private void setCircleDimens() {
        // Sets sizes instantly without animation: the selected circle at max and all others at
        // min; the default branch leaves every circle at min.
        switch (mSelectedGender) {
            case GENDER_MALE:
                mMaleRadius = mMaxRadius;
                mMaleStroke = mMaxStroke;

                mBothRadius = mMinRadius;
                mBothStroke = mMinStroke;

                mFemaleRadius = mMinRadius;
                mFemaleStroke = mMinStroke;
                break;
            case GENDER_FEMALE:
                mFemaleRadius = mMaxRadius;
                mFemaleStroke = mMaxStroke;

                mBothRadius = mMinRadius;
                mBothStroke = mMinStroke;

                mMaleRadius = mMinRadius;
                mMaleStroke = mMinStroke;
                break;
            case GENDER_BOTH:
                mFemaleRadius = mMinRadius;
                mFemaleStroke = mMinStroke;

                mBothRadius = mMaxRadius;
                mBothStroke = mMaxStroke;

                mMaleRadius = mMinRadius;
                mMaleStroke = mMinStroke;
                break;
            default:
                mFemaleRadius = mMinRadius;
                mFemaleStroke = mMinStroke;

                mMaleRadius = mMinRadius;
                mMaleStroke = mMinStroke;

                mBothRadius = mMinRadius;
                mBothStroke = mMinStroke;
        }

        setStrokeWidths();
    }

    private void setStrokeWidths() {
        mFemalePaint.setStrokeWidth(mFemaleStroke);
        mMalePaint.setStrokeWidth(mMaleStroke);
        mBothPaint.setStrokeWidth(mBothStroke);
    }

    public int getSelectedGender() {
        return mSelectedGender;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedValue returns a boxed Float here because the animator was built with ofFloat.
        mCurrentAnimationPercentage = (float) animation.getAnimatedValue();
        setSelectedGenderRadius();
    }

    private void setSelectedGenderRadius() {
        // The selected size grows from min to max as progress rises and the unselected size
        // shrinks from max to min; the (int) casts truncate toward zero.
        int selectedRadius = (int) (mMinRadius + mRadiusDiff * mCurrentAnimationPercentage);
        int selectedStroke = (int) (mMinStroke + mStrokeDiff * mCurrentAnimationPercentage);

        int unselectedRadius = (int) (mMaxRadius - mRadiusDiff * mCurrentAnimationPercentage);
        int unselectedStroke = (int) (mMaxStroke - mStrokeDiff * mCurrentAnimationPercentage);

        // Sizes only move one way: the selected circle only grows and the others only shrink, so a
        // circle that is already small is untouched and the old selection shrinks from where it
        // is. Example with min 10 and max 20 at progress 0.3: selected target 13, unselected 17,
        // so male goes from 10 to 13, female from 20 to 17, and a centre circle at 10 stays.
        // GENDER_NONE has no case, leaving sizes to the clamps below.
        switch (mSelectedGender) {
            case GENDER_MALE:
                if (selectedRadius > mMaleRadius) {
                    mMaleRadius = selectedRadius;
                }

                if (selectedStroke > mMaleStroke) {
                    mMaleStroke = selectedStroke;
                }

                if (unselectedRadius < mFemaleRadius) {
                    mFemaleRadius = unselectedRadius;
                }

                if (unselectedStroke < mFemaleStroke) {
                    mFemaleStroke = unselectedStroke;
                }

                if (unselectedRadius < mBothRadius) {
                    mBothRadius = unselectedRadius;
                }

                if (unselectedStroke < mBothStroke) {
                    mBothStroke = unselectedStroke;
                }
                break;
            case GENDER_FEMALE:
                if (selectedRadius > mFemaleRadius) {
                    mFemaleRadius = selectedRadius;
                }

                if (selectedStroke > mFemaleStroke) {
                    mFemaleStroke = selectedStroke;
                }

                if (unselectedRadius < mMaleRadius) {
                    mMaleRadius = unselectedRadius;
                }

                if (unselectedStroke < mMaleStroke) {
                    mMaleStroke = unselectedStroke;
                }

                if (unselectedRadius < mBothRadius) {
                    mBothRadius = unselectedRadius;
                }

                if (unselectedStroke < mBothStroke) {
                    mBothStroke = unselectedStroke;
                }
                break;
            case GENDER_BOTH:
                if (selectedRadius > mBothRadius) {
                    mBothRadius = selectedRadius;
                }

                if (selectedStroke > mBothStroke) {
                    mBothStroke = selectedStroke;
                }

                if (unselectedRadius < mMaleRadius) {
                    mMaleRadius = unselectedRadius;
                }

                if (unselectedStroke < mMaleStroke) {
                    mMaleStroke = unselectedStroke;
                }

                if (unselectedRadius < mFemaleRadius) {
                    mFemaleRadius = unselectedRadius;
                }

                if (unselectedStroke < mFemaleStroke) {
                    mFemaleStroke = unselectedStroke;
                }
                break;
        }

        // Clamps every radius and stroke into min..max, undoing the overshoot when progress passes
        // 1.
        if (mFemaleRadius > mMaxRadius) {
            mFemaleRadius = mMaxRadius;
        }

        if (mFemaleRadius < mMinRadius) {
            mFemaleRadius = mMinRadius;
        }

        if (mMaleRadius > mMaxRadius) {
            mMaleRadius = mMaxRadius;
        }

        if (mMaleRadius < mMinRadius) {
            mMaleRadius = mMinRadius;
        }

        if (mBothRadius > mMaxRadius) {
            mBothRadius = mMaxRadius;
        }

        if (mBothRadius < mMinRadius) {
            mBothRadius = mMinRadius;
        }


        if (mFemaleStroke > mMaxStroke) {
            mFemaleStroke = mMaxStroke;
        }

        if (mFemaleStroke < mMinStroke) {
            mFemaleStroke = mMinStroke;
        }

        if (mMaleStroke > mMaxStroke) {
            mMaleStroke = mMaxStroke;
        }

        if (mMaleStroke < mMinStroke) {
            mMaleStroke = mMinStroke;
        }

        if (mBothStroke > mMaxStroke) {
            mBothStroke = mMaxStroke;
        }

        if (mBothStroke < mMinStroke) {
            mBothStroke = mMinStroke;
        }

        // Pushes the new strokes into the paints, rebuilds the bars and gradient for the new
        // sizes, then requests a redraw.
        setStrokeWidths();
        calculate();
        invalidate();
    }
}
