// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) Constants: the video state codes the app reads.
package io.agora.rtc;

public class Constants {
    public static final int LOCAL_VIDEO_STREAM_STATE_CAPTURING = 1;
    public static final int LOCAL_VIDEO_STREAM_STATE_FAILED = 3;
    // 3 is the frozen state the app tests as a literal.
    public static final int REMOTE_VIDEO_STATE_STARTING = 1;
}
