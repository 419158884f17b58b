/*
 * Draws a progress ring: a full background oval plus a foreground arc whose sweep is proportional
 * to progress on a 0–100 scale. It can also run itself from `from` to `to` over `duration`
 * milliseconds without an animator. While running, each onDraw measures wall-clock time since
 * startedTime, and calculate turns that into progress. setProgress then invalidates, which
 * schedules the next onDraw and keeps the loop going. start, pause and stop only change state,
 * startedTime and timeElapsed, and the save/restore pair carries those three values across
 * recreation. setProgressWithAnimation instead drives the same progress property through an
 * ObjectAnimator.
 */
package tr.com.pelmelin.views.circularprogressbar;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircularProgressBar extends View {

    /**
     * Only STATE_RUNNING makes onDraw recompute progress; the other states just freeze the last
     * drawn value.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_COMPLETED = 3;

    /**
     * Canvas angles start at 3 o'clock and run clockwise, so -90 starts the arc at 12 o'clock.
     */
    private int startAngle = -90;

    private RectF rectF;
    private Paint backgroundPaint;
    private Paint foregroundPaint;

    private int state;

    private float progress = 0;
    /**
     * These defaults are read once the View superclass is built and before init runs, so layout
     * attributes in init can override them.
     */
    private float strokeWidth = getResources().getDimension(R.dimen.default_stroke_width);
    private float backgroundStrokeWidth = getResources().getDimension(R.dimen.default_background_stroke_width);
    private int color = Color.BLACK;
    private int backgroundColor = Color.GRAY;

    private float from = 0f;
    private float to = 100f;
    private long duration = 1000;
    /**
     * Milliseconds since start, capped at duration; a startedTime of 0 means start has never been
     * called.
     */
    private long timeElapsed;
    private long startedTime;
    private FinishListener finishListener;

    public CircularProgressBar(Context context) {
        super(context);
        init(context, null);

    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Each attribute falls back to the current field value. The paints are created only after the
     * attributes are read, so they pick up the final widths and colours.
     */
    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();

        boolean isStart = false;

        if (attrs != null) {
            TypedArray result = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);

            progress = result.getFloat(R.styleable.CircularProgressBar_cpb__progress, this.progress);
            strokeWidth = result.getDimension(R.styleable.CircularProgressBar_cpb__progressbar_width, this.strokeWidth);
            backgroundStrokeWidth = result.getDimension(R.styleable.CircularProgressBar_cpb__background_progressbar_width, this.backgroundStrokeWidth);
            color = result.getInt(R.styleable.CircularProgressBar_cpb__progressbar_color, this.color);
            backgroundColor = result.getInt(R.styleable.CircularProgressBar_cpb__background_progressbar_color, this.backgroundColor);
            from = result.getFloat(R.styleable.CircularProgressBar_cpb__from, this.from);
            to = result.getFloat(R.styleable.CircularProgressBar_cpb__to, this.to);
            duration = result.getInt(R.styleable.CircularProgressBar_cpb__duration, (int) this.duration);
            isStart = result.getBoolean(R.styleable.CircularProgressBar_cpb__immediate, false);

            result.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);

        // With the immediate attribute set, the timed run begins as soon as the view is
        // constructed.
        if (isStart) {
            this.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.drawOval(rectF, backgroundPaint);

        // Example: progress 25 gives 25 * 360 / 100 = 90 degrees, a quarter ring.
        float angle = progress * 360 / 100;

        canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);


        // Each running frame advances progress. Once the elapsed time reaches duration, it is
        // clamped, the state leaves RUNNING and onFinish fires on that frame. calculate still runs
        // once more, so the final progress equals `to`.
        if (state == STATE_RUNNING) {
            timeElapsed = System.currentTimeMillis() - startedTime;

            if (timeElapsed >= duration) {
                timeElapsed = duration;
                state = STATE_COMPLETED;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
            calculate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The view is forced square, using the smaller of the offered width and height.
        int min = Math.min(width, height);

        setMeasuredDimension(min, min);

        float offset = 0;

        // Strokes are centred on the path, so the oval is inset by half the wider stroke to keep
        // both inside the view. Example: a 200 px square with a 10 px stroke gives a rect from 5
        // to 195.
        float progressWidth = strokeWidth > backgroundStrokeWidth ? strokeWidth : backgroundStrokeWidth;

        rectF.set(0 + offset + progressWidth / 2, 0 + offset + progressWidth / 2, min - offset - progressWidth / 2, min - offset - progressWidth / 2);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Values are capped at 100 but not floored at 0. ObjectAnimator also reaches this method
     * through the "progress" property name.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress > 100) {
            this.progress = 100;
        }

        invalidate();
    }

    public float getProgressBarWidth() {
        return strokeWidth;
    }

    /**
     * requestLayout is needed because onMeasure recomputes the oval inset from the stroke widths.
     */
    public void setProgressBarWidth(float progressBarWidth) {
        this.strokeWidth = progressBarWidth;
        this.foregroundPaint.setStrokeWidth(progressBarWidth);
        this.requestLayout();
        invalidate();
    }

    public float getBackgroundProgressBarWidth() {
        return backgroundStrokeWidth;
    }

    public void setBackgroundProgressBarWidth(float backgroundProgressBarWidth) {
        this.backgroundStrokeWidth = backgroundProgressBarWidth;
        this.backgroundPaint.setStrokeWidth(backgroundProgressBarWidth);
        this.requestLayout();
        invalidate();
    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        this.foregroundPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.backgroundPaint.setColor(backgroundColor);
        invalidate();
        requestLayout();
    }

    public float getFrom() {
        return from;
    }

    /**
     * from, to and duration take effect at the next calculate. Changing them mid-run moves the
     * ring straight to the new interpolated value.
     */
    public void setFrom(float from) {
        this.from = from;
        invalidate();
    }

    public float getTo() {
        return to;
    }

    public void setTo(float to) {
        this.to = to;
        invalidate();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    public FinishListener getFinishListener() {
        return finishListener;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Linear interpolation with a nonzero duration as precondition. Example: from 0, to 100,
     * duration 1000 and 250 ms elapsed gives progress 25.
     */
    private void calculate() {
        float progress = (from + (to - from) * (timeElapsed / (float) duration));
        setProgress(progress);
    }

    /**
     * On a later start, startedTime is backdated by timeElapsed so the run resumes where it
     * stopped. Example: paused at 400 ms and restarted at time T gives startedTime T-400. After
     * stop, timeElapsed is 0, so the run restarts from the beginning. After completion,
     * timeElapsed equals duration, so the next frame completes again and fires onFinish again.
     */
    public void start() {
        if (state != STATE_RUNNING) {
            if (startedTime == 0) {
                startedTime = System.currentTimeMillis();
            } else {
                startedTime = System.currentTimeMillis() - timeElapsed;
            }
            state = STATE_RUNNING;
            invalidate();
        }
    }


    /**
     * Only the state changes here; timeElapsed keeps the value from the last running frame, which
     * start uses to resume.
     */
    public void pause() {
        state = STATE_PAUSED;
    }

    /**
     * Resetting timeElapsed and recalculating sets progress to `from` straight away and redraws.
     */
    public void stop() {
        state = STATE_STOPPED;

        timeElapsed = 0;

        calculate();
    }

    /**
     * The animation runs from the current progress through setProgress and ignores the timed state
     * machine; if a timed run is active, the next onDraw overwrites it.
     */
    public void setProgressWithAnimation(float progress, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

    }

    /**
     * Only the timing state is saved. Progress, colours, from, to and duration come back from
     * attributes or later setter calls.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        CircularProgressBar.SavedState savedState = new CircularProgressBar.SavedState(superState);

        savedState.state = state;
        savedState.startTime = startedTime;
        savedState.timeElapsed = timeElapsed;

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof CircularProgressBar.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        CircularProgressBar.SavedState savedState = (CircularProgressBar.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        this.state = savedState.state;
        this.startedTime = savedState.startTime;
        this.timeElapsed = savedState.timeElapsed;

        // If the view was started, progress is rebuilt from the saved elapsed time. A restored
        // RUNNING state carries on in onDraw against the original wall-clock startedTime.
        if (this.startedTime != 0) {
            calculate();
        }
    }

    protected static class SavedState extends BaseSavedState {

        private int state;
        private long startTime;
        private long timeElapsed;

        /**
         * The fields are read in the same order writeToParcel writes them: int, long, long.
         */
        public SavedState(Parcel in) {
            super(in);
            state = in.readInt();
            startTime = in.readLong();
            timeElapsed = in.readLong();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(state);
            out.writeLong(startTime);
            out.writeLong(timeElapsed);
        }

        /**
         * The framework uses CREATOR to rebuild the state through the single-Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int count) {
                        return new SavedState[count];
                    }
                };
    }

    /**
     * Called from onDraw on the frame where a running timer reaches its duration.
     */
    public interface FinishListener {
        void onFinish();
    }
}
