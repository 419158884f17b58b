package chat.meet.date.me.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.FrameMetrics;
import android.view.Window;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as activity lifecycle callbacks, this counts slow and frozen frames of the resumed
 * activity, from resume to pause, into a Firebase trace started anew on each resume. Below API 24
 * it only logs a warning.
 */
public class ActivityFrameMetrics implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "FrameMetrics";
    private static final float DEFAULT_WARNING_LEVEL_MS = 16f;
    private static final float DEFAULT_ERROR_LEVEL_MS = 700f;
    private float warningLevelMs;
    private float errorLevelMs;
    private boolean showError;
    private boolean showWarning;
    private ActivityFrameMetrics() {
    }

    /**
     * Created when build() runs. A new trace is created and started on every resume and stopped on
     * every pause.
     */
    private Trace frameTrace = FirebasePerformance.getInstance().newTrace("Frame Trace");

    // Temp storage for frame listener.
    private Map<String, Window.OnFrameMetricsAvailableListener> frameMetricsAvailableListenerMap =
            new HashMap<>();

    @Override
    public void onActivityResumed(Activity activity) {
        startFrameMetrics(activity);
    }

    public void startFrameMetrics(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            frameTrace = FirebasePerformance.getInstance().newTrace("Frame Trace");
            frameTrace.start();

            final String activityName = activity.getClass().getSimpleName();

            final Window window = activity.getWindow();

            final Window.OnFrameMetricsAvailableListener frameListener = new Window.OnFrameMetricsAvailableListener() {
                @Override
                public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
                    // TOTAL_DURATION is in nanoseconds, so 20,000,000 ns becomes 20 ms below.
                    double totalTime = new FrameMetrics(frameMetrics).getMetric(FrameMetrics.TOTAL_DURATION);

                    // Conversion to milliseconds.
                    float totalTimeMs = (float) (totalTime * .000001);

                    // With the defaults (16 ms, 700 ms, both flags on), a 10 ms frame is ignored,
                    // a 20 ms frame counts as slow and an 800 ms frame as frozen. The frozen
                    // branch is gated by showError and the slow branch by showWarning.
                    if (totalTimeMs > warningLevelMs) {
                        if (totalTimeMs > errorLevelMs) {
                            if (showError) {
                                frameTrace.incrementMetric(activityName + "_FrozenFrame", 1);
                            }
                        } else if (showWarning) {
                            frameTrace.incrementMetric(activityName + "_SlowFrame", 1);
                        }
                    }
                }
            };

            // new Handler() binds to the calling thread's Looper, so callbacks arrive on the
            // thread that resumed the activity.
            window.addOnFrameMetricsAvailableListener(frameListener, new Handler());

            // Keyed by simple class name, so the listener must be removed on pause before another
            // instance of the same class resumes, or the earlier listener can no longer be found.
            frameMetricsAvailableListenerMap.put(activityName, frameListener);
        } else {
            Log.w(TAG, "FrameMetrics can work only with Android SDK 24 (Nougat) and higher");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stopFrameMetrics(activity);
    }

    /**
     * The trace is stopped even when no listener was found for this activity.
     */
    public void stopFrameMetrics(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String activityName = activity.getClass().getSimpleName();
            Window.OnFrameMetricsAvailableListener frameListener =
                    frameMetricsAvailableListenerMap.get(activityName);
            if (frameListener != null) {
                activity.getWindow().removeOnFrameMetricsAvailableListener(frameListener);
                frameMetricsAvailableListenerMap.remove(activityName);
            }
            frameTrace.stop();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static class Builder {
        private float warningLevelMs = DEFAULT_WARNING_LEVEL_MS;
        private float errorLevelMs = DEFAULT_ERROR_LEVEL_MS;
        private boolean showWarnings = true;
        private boolean showErrors = true;


        /**
         * Sets the "warning" level in milliseconds. Slow frames above this level will be counted.
         */

        public Builder warningLevelMs(float warningLevelMs) {
            this.warningLevelMs = warningLevelMs;
            return this;
        }

        /**
         * Sets the "severe" level in milliseconds. Frozen frames above this level will be counted and slow
         * frames rate will not be counted.
         */
        public Builder errorLevelMs(float errorLevelMs) {
            this.errorLevelMs = errorLevelMs;
            return this;
        }

        public Builder showWarnings(boolean showWarnings) {
            this.showWarnings = showWarnings;
            return this;
        }

        public Builder showErrors(boolean showErrors) {
            this.showErrors = showErrors;
            return this;
        }

        /**
         * No check that errorLevelMs exceeds warningLevelMs. If it doesn't and showError is on,
         * every frame past the warning level is counted as frozen.
         */
        public ActivityFrameMetrics build() {
            ActivityFrameMetrics activityFrameMetrics = new ActivityFrameMetrics();
            activityFrameMetrics.warningLevelMs = this.warningLevelMs;
            activityFrameMetrics.errorLevelMs = this.errorLevelMs;
            activityFrameMetrics.showError = this.showErrors;
            activityFrameMetrics.showWarning = this.showWarnings;
            return activityFrameMetrics;
        }
    }
}
