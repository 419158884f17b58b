/*
 * Shows a progress bar that advances on a timer, not on real upload progress, then catches up to
 * 100 once the caller reports the upload finished. start() schedules ticks, and each tick posts
 * its work to the UI thread, holding the value at 99 until uploadFinished sets the flag. The next
 * tick then switches to a faster timer that climbs the remaining distance in about ten steps and
 * reports the stored result to the listener. The overridden cancel() only stops the timer, and
 * every tick checks that the timer is still set, so cancelling ends further updates.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.utils.DefaultPhotoUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FakeProgressBarDialog extends Dialog {

    private Activity mActivity;

    private FakeProgressBarListener mListener;

    /**
     * Combined with mFrequency to give the tick period in start(): 15 * 3 * 10 gives 450 ms.
     */
    private float mEstimatedLoadTime = 15f;

    /**
     * Both a factor in the tick period and the base step per tick, so raising it slows the ticks
     * and enlarges each step.
     */
    private int mFrequency = 3;

    private Timer mTimer;

    private boolean mIsUploadFinished = false;

    /**
     * Distance left to 100 when the catch-up phase starts; -1 marks that 100 has been reached and
     * the next tick should report.
     */
    private int mRemainingProgress;
    private int mProgress = 0;
    private Object mResultObject;

    private RelativeLayout mUploadLoadingContainer;
    private ImageView mPreviewImageView;
    private ProgressBar mUploadProgressBar;
    private TextView mUploadTextview;

    public FakeProgressBarDialog(Activity context, FakeProgressBarListener listener) {
        super(context);
        mActivity = context;
        mListener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_fake_progressbar);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        mUploadLoadingContainer = (RelativeLayout) findViewById(R.id.upload_photo_loading);
        mPreviewImageView = (ImageView) findViewById(R.id.loading_img_preview);
        mUploadProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        mUploadTextview = (TextView) findViewById(R.id.loading_text);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back stops the timer, dismisses the dialog and consumes the key event.
                    FakeProgressBarDialog.this.cancel();
                    FakeProgressBarDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        // do not show cancel button
        findViewById(R.id.loading_cancel_button).setVisibility(View.GONE);
    }

    public void start() {
        mUploadLoadingContainer.setVisibility(View.VISIBLE);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                incProgress();
            }
        }, 0, (long)(mEstimatedLoadTime * mFrequency * 10));
    }

    private void incProgress() {
        // The timer is checked before posting, so after cancel() no new UI work is queued, though
        // a runnable already queued still runs.
        if (mActivity != null && mListener != null && mTimer != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mIsUploadFinished) {
                        // if uploading finished, set progress bar to 100% in 1 second and finish
                        // if the current progress is equal or larger than 100, just set the progress to 100
                        if (mProgress >= 100) {
                            mUploadLoadingContainer.setVisibility(View.GONE);
                            mListener.fakeProgressBarFinished(mResultObject);
                            // Stops only the timer; the dialog itself stays shown for the listener
                            // to handle.
                            cancel();
                        } else {
                            cancel();
                            // Begins the catch-up phase: at 40 percent this is 60, so each 100 ms
                            // tick adds 60 / 10 + 1 = 7.
                            mRemainingProgress = 100 - mProgress;
                            mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    incProgressAfterFinished();
                                }
                            }, 0, 100);
                        }
                    } else {
                        // uploading has not finished yet
                        if (mProgress >= 100) { // forget about it, just set to 99
                            // Caps the shown value so the bar never looks complete before the
                            // upload is.
                            mProgress = 99;
                        }

                        mUploadProgressBar.setProgress(mProgress);
                        String text = mActivity.getString(R.string.sending_percentage, "" + mProgress);
                        mUploadTextview.setText(text);
                        // Adds mFrequency plus 0 or 1, so the step size varies slightly between
                        // ticks.
                        mProgress += (mFrequency + new Random().nextInt(2));
                    }
                }
            });
        }
    }

    private void incProgressAfterFinished() {
        if (mActivity != null && mListener != null && mTimer != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRemainingProgress == -1) {
                        mUploadLoadingContainer.setVisibility(View.GONE);
                        mListener.fakeProgressBarFinished(mResultObject);
                        cancel();
                    } else {
                        // run 10 times to reach 100
                        mProgress += (mRemainingProgress / 10 + 1);
                        // Continuing the 40 percent case, the ninth step reaches 103 and is
                        // clamped here, and the following tick reports. From 90 percent the steps
                        // of 2 land exactly on 100, which is not above it, so one more step is
                        // taken before the clamp.
                        if (mProgress > 100) {
                            mProgress = 100;
                            mRemainingProgress = -1;
                        }
                        mUploadProgressBar.setProgress(mProgress);
                        String text = mActivity.getString(R.string.sending_percentage, "" + mProgress);
                        mUploadTextview.setText(text);
                    }
                }
            });
        }

    }

    @Override
    public void cancel() {
        // Does not call the Dialog version, so the dialog stays visible; the Back handler
        // dismisses it separately.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    public float getEstimatedLoadTime() {
        return mEstimatedLoadTime;
    }

    public FakeProgressBarDialog setEstimatedLoadTime(float estimatedLoadTime) {
        mEstimatedLoadTime = estimatedLoadTime;
        return this;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public FakeProgressBarDialog setFrequency(int frequency) {
        mFrequency = frequency;
        return this;
    }

    /**
     * This only sets flags. The running timer acts on them at its next tick. Once Back has stopped
     * the timer, the result is reported at once.
     */
    public void uploadFinished(Object object) {
        mIsUploadFinished = true;
        mResultObject = object;
        if (mTimer == null && mListener != null)
            mListener.fakeProgressBarFinished(object);
    }

    public void setImageBitmap(Bitmap bitmap, int orientation) {
        mPreviewImageView.setImageBitmap(bitmap);
        DefaultPhotoUtils.rotateImageView(mPreviewImageView, orientation);
    }

    public interface FakeProgressBarListener {
        void fakeProgressBarFinished(Object object);
    }

}
