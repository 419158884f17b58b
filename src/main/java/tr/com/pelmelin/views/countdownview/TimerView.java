package tr.com.pelmelin.views.countdownview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows time moving from mFrom toward mTo, filled into the {day}…{millisecond}
 * placeholders of mFormat. While running it advances once per draw. The setText call in formatTime
 * invalidates the view, which schedules the next frame.
 */
public class TimerView extends AppCompatTextView {

    /**
     * Use this variable as {@link TimerView#setFrom(long)} and {@link TimerView#setTo(long)}
     * in order to make them reach to their boundaries
     */
    public static final long NO_BOUNDARY = -1;

    /**
     * Days
     */
    public static final String FORMAT_DAY = "{day}";
    /**
     * Hours
     */
    public static final String FORMAT_HOUR = "{hour}";
    /**
     * Minutes
     */
    public static final String FORMAT_MINUTE = "{minute}";
    /**
     * Seconds
     */
    public static final String FORMAT_SECOND = "{second}";
    /**
     * 10 Milliseconds
     */
    public static final String FORMAT_CENTISECOND = "{centisecond}";
    /**
     * Milliseconds
     */
    public static final String FORMAT_MILLISECOND = "{millisecond}";
    /**
     * Default formatted string to be used
     */
    private static final String FORMAT_DEFAULT = FORMAT_HOUR + ":" + FORMAT_MINUTE + ":" + FORMAT_SECOND + "." + FORMAT_CENTISECOND;
    /**
     * State representing 'stopped'
     */
    private static final int STATE_STOPPED = 0;
    /**
     * State representing 'paused'
     */
    private static final int STATE_PAUSED = 1;
    /**
     * State representing 'running'
     */
    private static final int STATE_RUNNING = 2;
    /**
     * State representing 'completed'
     */
    private static final int STATE_COMPLETED = 3;

    /**
     * Pattern to be used for formatting time
     */
    private String mFormat;
    /**
     * Total duration's value to be elapsed in milliseconds
     */
    private long mTotalDuration;
    /**
     * Time elapsed since 'mStartedTime'
     */
    private long mTimeElapsed;
    /**
     * State of TimerView
     *
     * @see TimerView#STATE_COMPLETED
     * @see TimerView#STATE_PAUSED
     * @see TimerView#STATE_RUNNING
     * @see TimerView#STATE_STOPPED
     */
    private int mState;
    /**
     * Time when view started to run
     * <p>
     * If view is resumed after a pause state,
     * the time when view is resumed
     */
    private long mStartedTime;
    /**
     * To flag if formatting should consider days
     */
    private boolean mFormatDays;
    /**
     * To flag if formatting should consider hours
     */
    private boolean mFormatHours;
    /**
     * To flag if formatting should consider minutes
     */
    private boolean mFormatMinutes;
    /**
     * To flag if formatting should consider seconds
     */
    private boolean mFormatSeconds;
    /**
     * To flag if formatting should consider 10 milliseconds
     */
    private boolean mFormatCentiseconds;
    /**
     * To flag if formatting should consider milliseconds
     */
    private boolean mFormatMilliseconds;
    /**
     * Starting point for counter
     */
    private long mFrom;
    /**
     * Ending point for counter
     */
    private long mTo;
    /**
     * Listener to handle completed callback
     */
    private FinishListener mFinishListener;

    public TimerView(Context context) {
        super(context);
        init(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults start at 0 with no end point, so without attributes the view counts up and
        // never completes.
        long from = 0;
        long to = -1;
        boolean immediate = false;

        String format = null;

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TimerView, 0, 0);

            format = array.getString(R.styleable.TimerView_vl_timerview__format);
            // XML boundaries are read as int milliseconds, so they are limited to the int range.
            from = array.getInt(R.styleable.TimerView_vl_timerview__from, 0);
            to = array.getInt(R.styleable.TimerView_vl_timerview__to, -1);
            immediate = array.getBoolean(R.styleable.TimerView_vl_timerview__immediate, false);

            array.recycle();
        }

        // Boundaries are set before setFormat because setFormat formats at once and reads mFrom,
        // mTo and mTimeElapsed.
        setTimerBoundary(from, to);

        // getString returns null when the attribute is absent; a null or empty pattern falls back
        // to the default.
        setFormat(TextUtils.isEmpty(format) ? FORMAT_DEFAULT : format);

        formatTime();

        if (immediate)
            start();
    }

    /**
     * Sets time format to be used
     *
     * @param format Pattern to be used for formatting time
     */
    public void setFormat(String format) {
        // format must not be null, since contains would throw. The flags are cached here so
        // formatTime does not search the pattern on every frame.
        mFormat = format;

        mFormatDays = format.contains(FORMAT_DAY);
        mFormatHours = format.contains(FORMAT_HOUR);
        mFormatMinutes = format.contains(FORMAT_MINUTE);
        mFormatSeconds = format.contains(FORMAT_SECOND);
        mFormatCentiseconds = format.contains(FORMAT_CENTISECOND);
        mFormatMilliseconds = format.contains(FORMAT_MILLISECOND);

        formatTime();
    }

    public void setFrom(long from) {
        setTimerBoundary(from, mTo);
    }

    public void setTo(long to) {
        setTimerBoundary(mFrom, to);
    }

    public void setFinishListener(FinishListener finishListener) {
        mFinishListener = finishListener;
    }

    /**
     * Formats elapsed time so far
     */
    private void formatTime() {
        long millis = 0;

        // count backward if from is greater than finishing point, forward otherwise
        if (mTo != NO_BOUNDARY && (mFrom > mTo)) {
            millis = mFrom - mTimeElapsed;
        } else {
            millis = mFrom + mTimeElapsed;
        }

        String finalFormat = mFormat;

        // Each unit is wrapped only by the next larger unit present in the pattern. With the
        // default pattern, 3723456 ms gives hours 1, minutes 62 % 60 = 2, seconds 3723 % 60 = 3
        // and centiseconds 372345 % 100 = 45, shown as "01:02:03.45".
        if (mFormatDays) {
            finalFormat = finalFormat.replace(FORMAT_DAY, String.valueOf(millis / (1000 * 86400)));
        }

        if (mFormatHours) {
            long hours = millis / (1000 * 3600);

            // The largest unit in the pattern is never wrapped and absorbs the overflow. For
            // example, "{minute}:{second}" at 3723456 ms shows "62:03".
            if (mFormatDays)
                hours = hours % 24;

            finalFormat = finalFormat.replace(FORMAT_HOUR, String.format("%02d", hours));
        }

        if (mFormatMinutes) {
            long minutes = (millis / (1000 * 60));

            if (mFormatHours) {
                minutes = minutes % 60;
            } else if (mFormatDays)
                minutes = minutes % (24 * 60);

            finalFormat = finalFormat.replace(FORMAT_MINUTE, String.format("%02d", minutes));
        }

        if (mFormatSeconds) {
            long seconds = millis / 1000;

            if (mFormatMinutes)
                seconds = seconds % 60;
            else if (mFormatHours)
                seconds = seconds % (3600);
            else if (mFormatDays)
                seconds = seconds % (86400);

            finalFormat = finalFormat.replace(FORMAT_SECOND, String.format("%02d", seconds));
        }

        if (mFormatCentiseconds) {

            long centiseconds = millis / 10;

            if (mFormatSeconds)
                centiseconds = centiseconds % 100;
            else if (mFormatMinutes)
                centiseconds = centiseconds % (6000);
            else if (mFormatHours)
                centiseconds = centiseconds % (360000);
            else if (mFormatDays)
                centiseconds = centiseconds % (8640000);

            finalFormat = finalFormat.replace(FORMAT_CENTISECOND, String.format("%02d", centiseconds));
        }

        if (mFormatMilliseconds) {

            long modulus = millis;
            String format = "%03d";

            // When centiseconds are shown, only the last millisecond digit remains, unpadded:
            // 3723456 ms gives "6". Otherwise the value is padded to three digits.
            if (mFormatCentiseconds) {
                modulus = millis % 10;
                format = "%d";
            } else if (mFormatSeconds)
                modulus = millis % (1000);
            else if (mFormatMinutes)
                modulus = millis % (60000);
            else if (mFormatHours)
                modulus = millis % (3600000);
            else if (mFormatDays)
                modulus = millis % (86400000);

            finalFormat = finalFormat.replace(FORMAT_MILLISECOND, String.format(format, modulus));
        }

        setText(finalFormat);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mState == STATE_RUNNING) {

            // Elapsed time is read from the wall clock, so a change of the system clock shifts it.
            mTimeElapsed = System.currentTimeMillis() - mStartedTime;

            if (mTimeElapsed >= mTotalDuration) {
                // Clamping makes the final text show exactly mTo. For example, from 60000 to 0
                // ends at millis 0.
                mTimeElapsed = mTotalDuration;
                // State leaves RUNNING before the listener runs, so the listener is called once
                // and redrawing stops. The callback runs inside the draw pass.
                mState = STATE_COMPLETED;

                if (mFinishListener != null)
                    mFinishListener.onFinish();
            }

            // setText here invalidates the view, which keeps onDraw coming while running.
            formatTime();
        }
    }

    /**
     * Starts time progress for current state
     */
    public void start() {
        if (mState == STATE_RUNNING)
            return;

        // A value of 0 means the view was never started. Otherwise the start is shifted back by
        // the elapsed time, so a pause at 5000 ms resumes at 5000 ms. After completion, elapsed
        // equals the full duration, so start completes again on the next draw and calls the
        // listener again.
        if (mStartedTime == 0)
            mStartedTime = System.currentTimeMillis();
        else
            mStartedTime = System.currentTimeMillis() - mTimeElapsed;

        mState = STATE_RUNNING;

        // This triggers the first draw of the update loop.
        invalidate();
    }

    /**
     * Pauses the time progress
     */
    public void pause() {
        // Only the state changes. The elapsed time from the last frame is what start resumes from.
        mState = STATE_PAUSED;
    }

    /**
     * Stops the time progress
     */
    public void stop() {
        mState = STATE_STOPPED;

        // With elapsed reset, the next start begins from zero and the text shows mFrom.
        mTimeElapsed = 0;

        formatTime();
    }

    /**
     * Sets from and to values of timer
     *
     * @param from starting point of timer, in milliseconds
     * @param to   ending point of timer, in milliseconds
     */
    public void setTimerBoundary(long from, long to) {
        mFrom = from;
        mTo = to;

        if (to != NO_BOUNDARY) {
            // The duration is the distance between the points in either direction; from 10000 to 0
            // gives 10000 ms.
            mTotalDuration = Math.abs(from - to);
        } else {
            // Elapsed time never reaches this, so an unbounded timer never completes.
            mTotalDuration = Long.MAX_VALUE;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Boundaries and the listener are not saved; they come from init on recreation. A restored
        // RUNNING state keeps the original wall-clock start, so time spent away still counts.
        SavedState savedState = new SavedState(super.onSaveInstanceState());

        savedState.mState = mState;
        savedState.mStartTime = mStartedTime;
        savedState.mTimeElapsed = mTimeElapsed;
        savedState.mFormat = mFormat;

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        mState = savedState.mState;
        mStartedTime = savedState.mStartTime;
        mTimeElapsed = savedState.mTimeElapsed;

        setFormat(savedState.mFormat);
    }

    protected static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private int mState;
        private long mStartTime;
        private long mTimeElapsed;
        private String mFormat;

        public SavedState(Parcel source) {
            super(source);
            // The read order must match writeToParcel exactly.
            mState = source.readInt();
            mStartTime = source.readLong();
            mTimeElapsed = source.readLong();
            mFormat = source.readString();
        }

        public SavedState(Parcel in, ClassLoader classLoader) {
            super(in, classLoader);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mState);
            dest.writeLong(mStartTime);
            dest.writeLong(mTimeElapsed);
            dest.writeString(mFormat);
        }
    }

    public interface FinishListener {
        void onFinish();
    }
}
