/*
 * Lazily created in-memory singleton holding the chosen video blur type and video surface type.
 * Both stay null until they are set. The values live only in the static instance, so this code
 * keeps them only for the life of the process.
 */
package chat.meet.date.me.videochat;

import chat.meet.date.me.videochat.enumerations.VideoBlurType;
import chat.meet.date.me.videochat.enumerations.VideoSurfaceType;

public class VideoChatPreferencesVolatile {

    private static VideoChatPreferencesVolatile mInstance;

    private VideoBlurType videoBlurType;
    private VideoSurfaceType videoSurfaceType;

    public static VideoChatPreferencesVolatile getInstance(){
        if(mInstance == null){
            mInstance = new VideoChatPreferencesVolatile();
        }

        return mInstance;
    }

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
