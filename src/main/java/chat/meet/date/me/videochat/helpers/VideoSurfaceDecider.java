/*
 * Chooses the video surface and blur mode for a call, reusing a previous choice held in
 * VideoChatPreferencesVolatile when both parts are stored. Otherwise it decides from low-RAM
 * status, processor count and memory available to the app, stores the result back, and returns it
 * in a Decision.
 */
package chat.meet.date.me.videochat.helpers;

import android.content.Context;
import android.util.Log;

import chat.meet.date.me.utils.DeviceUtils;
import chat.meet.date.me.videochat.VideoChatPreferencesVolatile;
import chat.meet.date.me.videochat.enumerations.VideoBlurType;
import chat.meet.date.me.videochat.enumerations.VideoSurfaceType;

public class VideoSurfaceDecider {

    /**
     * Every branch yields SURFACEVIEW; only the blur type varies between REAL_BLUR and OVERLAY.
     */
    public Decision decideSurfaceAndBlurOptions(Context context) {
        boolean isLowAndroidDevice = DeviceUtils.isLowRamDevice(context);
        Decision decision = new Decision();

        //if already set, no need to decide
        VideoBlurType videoBlurType = VideoChatPreferencesVolatile.getInstance().getVideoBlurType();
        VideoSurfaceType videoSurfaceType = VideoChatPreferencesVolatile.getInstance().getVideoSurfaceType();

        // Both values must be stored to be reused; if only one is set, both are recomputed and
        // overwritten.
        if (videoBlurType != null && videoSurfaceType != null) {
            decision.videoBlurType = videoBlurType;
            decision.videoSurfaceType = videoSurfaceType;

        } else {
            if (isLowAndroidDevice) {
                //low ram devices
                decision.videoBlurType = VideoBlurType.OVERLAY;
                decision.videoSurfaceType = VideoSurfaceType.SURFACEVIEW;
                Log.d("VideoSurface", "isLowRamDevice");
            } else {
                int processors = DeviceUtils.getAvailableProcessors();
                int memory = DeviceUtils.getMemoryAvailableForApp(context);
                Log.d("VideoSurface", "Processors: " + processors + " , Available memory: " + memory);

                decision.videoBlurType = VideoBlurType.REAL_BLUR;
                decision.videoSurfaceType = VideoSurfaceType.SURFACEVIEW;

                // Worked cases: memory 200 gives OVERLAY; memory 600 with 4 processors gives
                // OVERLAY; memory 600 with 8 processors keeps REAL_BLUR.
                if (memory < 256) {
                    decision.videoBlurType = VideoBlurType.OVERLAY;
                    decision.videoSurfaceType = VideoSurfaceType.SURFACEVIEW;
                } else if (memory < 512 || processors < 8) {
                    decision.videoBlurType = VideoBlurType.OVERLAY;
                }
            }
            // Storing the result means later calls return this choice without measuring the device
            // again.
            VideoChatPreferencesVolatile.getInstance().setVideoBlurType(decision.videoBlurType);
            VideoChatPreferencesVolatile.getInstance().setVideoSurfaceType(decision.videoSurfaceType);
        }

        Log.d("VideoSurface", "Blur Type: " + decision.videoBlurType.getLabel() + " , Surface Type: " + decision.videoSurfaceType.getLabel());
        return decision;
    }

    /**
     * As an inner, non-static class, a Decision needs an enclosing VideoSurfaceDecider, which
     * decideSurfaceAndBlurOptions provides.
     */
    public class Decision {
        private VideoBlurType videoBlurType;
        private VideoSurfaceType videoSurfaceType;

        public VideoBlurType getVideoBlurType() {
            return videoBlurType;
        }

        public void setVideoBlurType(VideoBlurType videoBlurType) {
            this.videoBlurType = videoBlurType;
        }

        public VideoSurfaceType getVideoSurfaceType() {
            return videoSurfaceType;
        }

        public void setVideoSurfaceType(VideoSurfaceType videoSurfaceType) {
            this.videoSurfaceType = videoSurfaceType;
        }
    }
}
