package pelmelin.core.util;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pelmelin.core.R;

/**
 * Simulates progress on a timer until uploadFinished is called. It then runs the bar to 100 and
 * calls the listener once.
 */
public class FakeProgressBar {
    private int mFrequency;           // Base step added to the progress on each tick; also scales the tick period.
    private float mEstimatedLoadTime; // The estimated time in seconds to load the object; scales the tick period.
    private int mProgress;            // The current value for the progressbar.

    private int mRemainingProgress;   // Used for the third part of the progressbar. Saves how much progress is left
                                      // to reach 100%, in order to know how fast should the progress bar progress.

    private Timer mTimer;
    private FakeProgressBarListener mListener;
    private ProgressBar mProgressbar;
    private TextView mTextview;
    private Activity mActivity;

    private Object mResultObject;
    private boolean mIsUploadFinished;

    public FakeProgressBar(Activity act, FakeProgressBarListener listener, int progressbar, int textview) {
        mActivity = act;
        mListener = listener;
        if(act != null) {
            mProgressbar = (ProgressBar) mActivity.findViewById(progressbar);
            mTextview = (TextView) mActivity.findViewById(textview);
        }
        initialValues();
    }

    public FakeProgressBar(Activity act, FakeProgressBarListener listener, ProgressBar progressbar,
                           TextView textview) {
        mActivity = act;
        mListener = listener;
        mProgressbar = progressbar;
        mTextview = textview;
        initialValues();
    }

    private void initialValues() {
        // The tick period is mFrequency * mEstimatedLoadTime * 10 ms. With these defaults that is
        // 3*15*10 = 450 ms. Each tick adds 3 or 4, so about 30 ticks, roughly 13.5 s, reach 99.
        mFrequency = 3; // progress step per tick, plus a random int (0-1)
        mEstimatedLoadTime = 15; // Time in seconds to load the screen.
        mIsUploadFinished = false;
        mProgress = 0;
    }

    public void start() {
        // The period is computed once here, so both setters must be called before start to take
        // effect.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                incProgress();
            }

        }, 0 , (long)(mFrequency*mEstimatedLoadTime*10));
    }

    private void incProgress() {
        // Timer ticks run on a background thread and post UI work to the UI thread. Once cancel()
        // has nulled mTimer, later ticks post nothing. Without an Activity nothing is shown.
        if(mActivity != null && mListener != null && mTimer != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!mIsUploadFinished) {
                        // Held at 99 until the upload finishes, so 100% is never shown before a
                        // result exists.
                        if (mProgress >= 100) {
                            mProgress = 99;
                        }
                        mProgressbar.setProgress(mProgress);
                        String format = mActivity.getString(R.string.sending_percentage, "" + mProgress);
                        mTextview.setText(format);

                        // Incremented after display, so the shown value trails the stored one by
                        // one step.
                        mProgress = mProgress + (mFrequency + (new Random().nextInt(2)));
                    } else {
                        if (mProgress >= 100)
                            {
                            mListener.fakeProgressBarFinished(mResultObject);
                            cancel();
                        } else {
                            // The running timer is cancelled before the replacement is created, so
                            // only one timer drives the bar.
                            cancel();
                            mRemainingProgress = 100 - mProgress; // this is an int so the last tier of the progressbar
                                                                  // will be very quickly (a little less than 1 second).
                            mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    incProgressAfterFinished();
                                }

                            }, 0 , 100);
                        }
                    }
                }

            });
        }
    }


    private void incProgressAfterFinished() {
        if(mActivity != null && mListener != null && mTimer != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mRemainingProgress != -1) {
                        // The step stays fixed because mRemainingProgress is set once. From 70,
                        // remaining is 30, giving steps of 4: 74, 78, ... 98, 102, capped to 100,
                        // which is 8 ticks at 100 ms. A remainder under 10 gives steps of 1.
                        mProgress = mProgress + (mRemainingProgress/10+1);   // Increase progress on each tick, depending on the remaining progress.
                        if (mProgress > 100) {
                            mProgress = 100;
                            // -1 marks completion. The next tick shows 100 for one period, then
                            // calls the listener and stops.
                            mRemainingProgress = -1;
                        }
                        mProgressbar.setProgress(mProgress);
                        String format = mActivity.getString(R.string.sending_percentage, "" + mProgress);
                        mTextview.setText(format);
                    } else {
                        mListener.fakeProgressBarFinished(mResultObject);
                        cancel();
                    }

                }

            });
        }
    }

    /**
     * Does nothing when no timer is running, so it may be called repeatedly.
     */
    public void cancel() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    public float getEstimatedLoadTime() {
        return mEstimatedLoadTime;
    }

    public FakeProgressBar setEstimatedLoadTime(float estimatedLoadTime) {
        this.mEstimatedLoadTime = estimatedLoadTime;
        return this;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public FakeProgressBar setFrequency(int frequency) {
        this.mFrequency = frequency;
        return this;
    }

    /**
     * Takes effect on the next tick, which switches to the fast finishing phase.
     */
    public void uploadFinished(Object resultObject) {
        mIsUploadFinished = true;
        mResultObject = resultObject; // the return of the upload callback, will be sent on a callback.
    }

    public interface FakeProgressBarListener {
        void fakeProgressBarFinished(Object result);
    }

}
