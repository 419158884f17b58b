package tr.com.pelmelin.views.counterview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Random;

/**
 * TextView that shows a float moving linearly from mFrom to mTo over mTotalDuration, or random
 * values within that range, formatted through String.format. The text changes at most once per
 * mChangeInterval. Redraws continue because setText invalidates the view.
 */
public class CounterView extends AppCompatTextView {

    /**
     * Use this variable as {@link CounterView#setFrom(float)} and  {@link CounterView#setTo(float)}
     * in order to make them reach to their boundaries
     */
    public static final float NO_BOUNDARY = -1F;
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
     * Default format
     */
    private static final String DEFAULT_FORMAT = "%.1fX";
    /**
     * 'from' value to be used by default
     */
    private static final float DEFAULT_FROM = 0F;
    /**
     * 'to' value to be used by default
     */
    private static final float DEFAULT_TO = NO_BOUNDARY;
    /**
     * 'duration' value to be used by default
     */
    private static final long DEFAULT_DURATION = 0L;
    /**
     * 'changeInterval' value to be used by default
     */
    private static final long DEFAULT_CHANGE_INTERVAL = 100L;
    /**
     * 'random' value to be used by default
     */
    private static final boolean DEFAULT_RANDOM = false;
    /**
     * 'immediate' value to be used by default
     */
    private static final boolean DEFAULT_IMMEDIATE = false;

    /**
     * State of CounterView
     *
     * @see CounterView#STATE_COMPLETED
     * @see CounterView#STATE_PAUSED
     * @see CounterView#STATE_RUNNING
     * @see CounterView#STATE_STOPPED
     */
    private int mState;
    /**
     * Time period when next random value should change
     */
    private long mChangeInterval = DEFAULT_CHANGE_INTERVAL;
    /**
     * Time when view started to run
     * <p>
     * If view is resumed after a pause state,
     * the time when view is resumed
     */
    private long mStartedTime;
    /**
     * Time lastly changed value
     * <p>
     * When this value is 0,
     * a new value is picked immediately,
     * regardless of {@link CounterView#mChangeInterval value}
     */
    private long mLastChanged;
    /**
     * Lower limit of range
     */
    private float mFrom;
    /**
     * Upper limit of range
     */
    private float mTo;
    /**
     * Time period to reach 'to' value from 'from'
     */
    private long mTotalDuration;
    /**
     * Duration as given, kept while the counter is random or unbounded
     */
    private long mDuration;
    /**
     * Time elapsed since 'mStartedTime'
     */
    private long mTimeElapsed;
    /**
     * To flag the usage of random value change
     */
    private boolean mRandomChange;
    /**
     * Source of random values
     */
    private Random mRandom = new Random();
    /**
     * Listener to handle completed callback
     */
    private FinishListener mFinishListener;
    /**
     * Pattern to be used when formatting string
     *
     * @note See format specifications of {@link String#format(String, Object...)}
     * for more information
     */
    private String mFormat;

    public CounterView(Context context) {
        super(context);
        init(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Initializer
     *
     * @param context Context to get data from
     * @param attrs   Attributes to initialize with
     */
    private void init(Context context, AttributeSet attrs) {
        String format = DEFAULT_FORMAT;
        float from = DEFAULT_FROM;
        float to = DEFAULT_TO;
        long duration = DEFAULT_DURATION;
        long changeInterval = DEFAULT_CHANGE_INTERVAL;
        boolean immediate = DEFAULT_IMMEDIATE;
        boolean random = DEFAULT_RANDOM;

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CounterView, 0, 0);

            // getString returns null when the attribute is absent, overwriting the default. The
            // isEmpty check below restores it.
            format = array.getString(R.styleable.CounterView_vl_counterview__format);
            from = array.getFloat(R.styleable.CounterView_vl_counterview__from, DEFAULT_FROM);
            to = array.getFloat(R.styleable.CounterView_vl_counterview__to, DEFAULT_TO);
            // Duration and interval are read from XML as ints, in milliseconds.
            duration = array.getInteger(R.styleable.CounterView_vl_counterview__duration, 0);
            changeInterval = array.getInteger(R.styleable.CounterView_vl_counterview__changeInterval, 100);
            immediate = array.getBoolean(R.styleable.CounterView_vl_counterview__immediate, false);
            random = array.getBoolean(R.styleable.CounterView_vl_counterview__random, false);

            array.recycle();
        }

        // The interval is set before setCounterBoundary, which may restart the counter using it.
        mChangeInterval = changeInterval;

        setCounterBoundary(from, to, duration, random);
        setFormat(TextUtils.isEmpty(format) ? DEFAULT_FORMAT : format);
        formatNumber();

        if (immediate)
            start();
    }

    /**
     * Starts the counter
     */
    public void start() {
        if (mState == STATE_RUNNING)
            return;

        if (mStartedTime == 0 || mState == STATE_COMPLETED)
            mStartedTime = System.currentTimeMillis();
        else
            mStartedTime = System.currentTimeMillis() - mTimeElapsed;

        mState = STATE_RUNNING;

        invalidate();
    }

    /**
     * Pauses the counter
     */
    public void pause() {
        mState = STATE_PAUSED;
    }

    /**
     * Stops the counter
     */
    public void stop() {
        mState = STATE_STOPPED;

        mTimeElapsed = 0;

        formatNumber();
    }

    /**
     * Sets from, to and range values of counter
     *
     * @param from     starting value of counter
     * @param to       ending value of counter
     * @param duration time to reach 'to' from 'from', in milliseconds
     * @param random   whether values change randomly within the range
     */
    public void setCounterBoundary(float from, float to, long duration, boolean random) {
        mFrom = from;
        mTo = to;
        mDuration = duration;

        // Random or unbounded counters get Long.MAX_VALUE and never complete. A bounded,
        // non-random counter with the default duration 0 completes on its first draw and shows
        // mTo.
        if (to != NO_BOUNDARY && !random) {
            mTotalDuration = duration;
        } else {
            mTotalDuration = Long.MAX_VALUE;
        }

        mRandomChange = random;

        // Restarting applies the new values from zero. stop resets elapsed, so start begins at the
        // current time.
        if (mState == STATE_RUNNING) {
            stop();
            start();
        }
    }

    public float getFrom() {
        return mFrom;
    }

    public void setFrom(float from) {
        // These setters pass the given duration back in, which mTotalDuration loses while the
        // counter is random or unbounded.
        setCounterBoundary(from, mTo, mDuration, mRandomChange);
    }

    public float getTo() {
        return mTo;
    }

    public void setTo(float to) {
        setCounterBoundary(mFrom, to, mDuration, mRandomChange);
    }

    public boolean isRandom() {
        return mRandomChange;
    }

    public void setRandom(boolean random) {
        setCounterBoundary(mFrom, mTo, mDuration, random);
    }

    /**
     * The duration as given, also while the counter is random or unbounded.
     */
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        setCounterBoundary(mFrom, mTo, duration, mRandomChange);
    }

    public long getChangeInterval() {
        return mChangeInterval;
    }

    public void setChangeInterval(long changeInterval) {
        mChangeInterval = changeInterval;

        if (mState == STATE_RUNNING) {
            stop();
            start();
        }
    }

    public String getFormat() {
        return mFormat;
    }

    /**
     * The pattern receives one float argument, so it needs a float conversion such as %f; %d
     * throws IllegalFormatConversionException. format must not be null.
     */
    public void setFormat(String format) {
        mFormat = format;
        formatNumber();
    }

    public void setFinishListener(FinishListener finishListener) {
        mFinishListener = finishListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mState == STATE_RUNNING) {
            // Elapsed time is read from the wall clock, so a change of the system clock shifts it.
            mTimeElapsed = System.currentTimeMillis() - mStartedTime;

            if (mTimeElapsed >= mTotalDuration) {
                // State is set to COMPLETED before formatNumber, so the final text is exactly mTo.
                // Leaving RUNNING also means the listener fires once.
                mTimeElapsed = mTotalDuration;
                mState = STATE_COMPLETED;

                if (mFinishListener != null)
                    mFinishListener.onFinish();
            }

            // setText here invalidates the view, which keeps onDraw coming while running.
            formatNumber();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Everything is saved, including mLastChanged, so throttling continues. Start times are
        // wall-clock values, so time spent away still counts.
        SavedState savedState = new SavedState(super.onSaveInstanceState());

        savedState.mState = mState;
        savedState.mFormat = mFormat;
        savedState.mFrom = mFrom;
        savedState.mTo = mTo;
        savedState.mTotalDuration = mTotalDuration;
        savedState.mDuration = mDuration;
        savedState.mChangeInterval = mChangeInterval;
        savedState.mRandomChange = mRandomChange;
        savedState.mStartedTime = mStartedTime;
        savedState.mLastChanged = mLastChanged;
        savedState.mTimeElapsed = mTimeElapsed;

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
        mFrom = savedState.mFrom;
        mTo = savedState.mTo;
        mTotalDuration = savedState.mTotalDuration;
        mDuration = savedState.mDuration;
        mChangeInterval = savedState.mChangeInterval;
        mRandomChange = savedState.mRandomChange;
        mStartedTime = savedState.mStartedTime;
        mLastChanged = savedState.mLastChanged;
        mTimeElapsed = savedState.mTimeElapsed;

        setFormat(savedState.mFormat);
    }

    private void formatNumber() {
        // Stopped shows mFrom and completed shows mTo, ignoring the interval and random mode.
        if (mState == STATE_STOPPED) {
            setText(String.format(mFormat, mFrom));
            return;
        } else if (mState == STATE_COMPLETED) {
            setText(String.format(mFormat, mTo));
            return;
        }

        // When mLastChanged is 0 the first call updates at once. After that, the text changes only
        // when strictly more than mChangeInterval ms have passed.
        if (System.currentTimeMillis() > mLastChanged + mChangeInterval) {
            mLastChanged = System.currentTimeMillis();

            if (mRandomChange) {
                // nextFloat is in [0, 1), so the value lies in [mFrom, mTo), or in (mTo, mFrom]
                // when mTo is lower.
                float value = mFrom + ((mTo - mFrom) * mRandom.nextFloat());

                setText(String.format(mFormat, value));
            } else {
                // The value moves linearly. For example, from 0 to 10 over 2000 ms at 500 ms
                // elapsed gives 0 + 10 × 0.25 = 2.5, shown as "2.5X" with the default pattern.
                float value = mFrom + ((mTo - mFrom) * ((float) mTimeElapsed / (float) mTotalDuration));

                setText(String.format(mFormat, value));
            }
        } else {
            // Setting the same text still invalidates the view, which keeps onDraw running between
            // value changes.
            setText(getText());
        }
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
        private String mFormat;
        private float mFrom;
        private float mTo;
        private long mTotalDuration;
        private long mDuration;
        private long mChangeInterval;
        private boolean mRandomChange;
        private long mStartedTime;
        private long mLastChanged;
        private long mTimeElapsed;

        public SavedState(Parcel source) {
            super(source);
            // The read order must match writeToParcel exactly.
            mState = source.readInt();
            mFormat = source.readString();
            mFrom = source.readFloat();
            mTo = source.readFloat();
            mTotalDuration = source.readLong();
            mDuration = source.readLong();
            mChangeInterval = source.readLong();
            // The boolean travels as an int, 1 or 0.
            mRandomChange = source.readInt() == 1;
            mStartedTime = source.readLong();
            mLastChanged = source.readLong();
            mTimeElapsed = source.readLong();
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
            dest.writeString(mFormat);
            dest.writeFloat(mFrom);
            dest.writeFloat(mTo);
            dest.writeLong(mTotalDuration);
            dest.writeLong(mDuration);
            dest.writeLong(mChangeInterval);
            dest.writeInt(mRandomChange ? 1 : 0);
            dest.writeLong(mStartedTime);
            dest.writeLong(mLastChanged);
            dest.writeLong(mTimeElapsed);
        }
    }

    public interface FinishListener {
        void onFinish();
    }
}
