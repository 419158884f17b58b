// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) RtcEngine: carries no audio; its camera sees a
// plain grey picture, sent at 15 fps as I420 frames to the other engines' remote renderers. Engines in
// this process that join the same channel name see each other (onUserJoined, remote video STARTING,
// onUserOffline); simulateRemoteJoin/simulateRemoteLeave add a peer from outside (stand-in server,
// tests), simulateError raises an engine error. All events are posted to the main looper after the
// call that causes them returns.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static final int USER_OFFLINE_QUIT = 0;
    // channel name -> uid -> engine; a null engine is a simulated remote user
    private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new HashMap<>();
    private static int lastAssignedUid = 1000;
    private static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 360, FRAME_INTERVAL_MS = 66;
    private static final byte[] GREY_FRAME = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];

    static {
        Arrays.fill(GREY_FRAME, (byte) 128);
    }

    private final IRtcEngineEventHandler handler;
    private boolean videoEnabled;
    private boolean defaultToSpeakerphone;
    private boolean speakerphone;
    private IVideoSink localSink;
    private final Map<Integer, IVideoSink> remoteSinks = new HashMap<>();
    private String channel;
    private int uid;
    private long joinedAtMs;
    // bumped on every join and leave; events of an earlier session are dropped
    private int session;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId) || handler == null) {
            throw new IllegalArgumentException("context, app id and handler are required");
        }
        return new RtcEngine(handler);
    }

    /** Nothing is held beyond the channel registry, which leaveChannel already updated. */
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    /** No audio is carried, so there is nothing to switch. */
    public void enableLocalAudio(boolean enabled) {
    }

    public void setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        defaultToSpeakerphone = defaultToSpeaker;
    }

    public void setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    /** No video is encoded, so the configuration is not used. */
    public void setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
    }

    public void setLocalVideoRenderer(IVideoSink sink) {
        localSink = sink;
    }

    public void setRemoteVideoRenderer(int remoteUid, IVideoSink sink) {
        synchronized (CHANNELS) {
            remoteSinks.put(remoteUid, sink);
            if (channel != null) {
                sink.onInitialize();
                sink.onStart();
            }
        }
    }

    /** The canvas view stays blank: no video is carried. */
    public void setupRemoteVideo(VideoCanvas canvas) {
    }

    /** Returns 0, or -1 when already in a channel or the channel name is empty. A uid of 0 gets one assigned. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (CHANNELS) {
            if (channel != null || TextUtils.isEmpty(channelName)) {
                return -1;
            }
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<>();
                CHANNELS.put(channelName, members);
            }
            int newUid = optionalUid;
            while (newUid == 0 || members.containsKey(newUid)) {
                newUid = ++lastAssignedUid;
            }
            List<Integer> present = new ArrayList<>(members.keySet());
            for (RtcEngine other : members.values()) {
                if (other != null) {
                    other.post(other.remoteJoinedEvent(newUid, videoEnabled));
                }
            }
            members.put(newUid, this);
            channel = channelName;
            uid = newUid;
            joinedAtMs = System.currentTimeMillis();
            speakerphone = defaultToSpeakerphone;
            session++;

            final String joined = channelName;
            final int myUid = newUid;
            post(() -> handler.onJoinChannelSuccess(joined, myUid, 0));
            if (videoEnabled) {
                post(() -> {
                    if (localSink != null) {
                        localSink.onInitialize();
                        localSink.onStart();
                    }
                    handler.onLocalVideoStateChanged(Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING, 0);
                    sendFrame();
                });
            }
            for (Integer remoteUid : present) {
                RtcEngine remote = members.get(remoteUid);
                post(remoteJoinedEvent(remoteUid, remote == null || remote.videoEnabled));
            }
            for (IVideoSink sink : remoteSinks.values()) {
                sink.onInitialize();
                sink.onStart();
            }
            return 0;
        }
    }

    /** Always reports onLeaveChannel, also when not in a channel. */
    public int leaveChannel() {
        synchronized (CHANNELS) {
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            if (channel != null) {
                stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAtMs) / 1000);
                removeMember(channel, uid);
                if (localSink != null) {
                    localSink.onStop();
                    localSink.onDispose();
                }
                for (IVideoSink sink : remoteSinks.values()) {
                    sink.onStop();
                    sink.onDispose();
                }
                remoteSinks.clear();
                channel = null;
                session++;
            }
            new Handler(Looper.getMainLooper()).post(() -> handler.onLeaveChannel(stats));
            return 0;
        }
    }

    /** Hook for the stand-in server and tests: a remote user with video joins the channel. */
    public static void simulateRemoteJoin(String channelName, int remoteUid) {
        synchronized (CHANNELS) {
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<>();
                CHANNELS.put(channelName, members);
            }
            if (members.containsKey(remoteUid)) {
                return;
            }
            for (RtcEngine other : members.values()) {
                if (other != null) {
                    other.post(other.remoteJoinedEvent(remoteUid, true));
                }
            }
            members.put(remoteUid, null);
        }
    }

    /** Hook for the stand-in server and tests: a remote user leaves the channel. */
    public static void simulateRemoteLeave(String channelName, int remoteUid) {
        synchronized (CHANNELS) {
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members != null && members.containsKey(remoteUid) && members.get(remoteUid) == null) {
                removeMember(channelName, remoteUid);
            }
        }
    }

    /** Hook for the stand-in server and tests: every engine in the channel reports the error code (e.g. the network failed). */
    public static void simulateError(String channelName, int err) {
        synchronized (CHANNELS) {
            for (RtcEngine engine : CHANNELS.getOrDefault(channelName, new HashMap<>()).values()) {
                if (engine != null) {
                    engine.post(() -> engine.handler.onError(err));
                }
            }
        }
    }

    private static void removeMember(String channelName, int memberUid) {
        Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
        members.remove(memberUid);
        for (RtcEngine other : members.values()) {
            if (other != null) {
                other.post(() -> other.handler.onUserOffline(memberUid, USER_OFFLINE_QUIT));
            }
        }
        if (members.isEmpty()) {
            CHANNELS.remove(channelName);
        }
    }

    private Runnable remoteJoinedEvent(int remoteUid, boolean withVideo) {
        return () -> {
            handler.onUserJoined(remoteUid, 0);
            if (withVideo) {
                handler.onRemoteVideoStateChanged(remoteUid, Constants.REMOTE_VIDEO_STATE_STARTING, 0, 0);
            }
        };
    }

    /** The camera's grey frame to each other engine's renderer for this uid, then again a frame interval later. */
    private void sendFrame() {
        List<IVideoSink> sinks = new ArrayList<>();
        synchronized (CHANNELS) {
            for (RtcEngine other : CHANNELS.get(channel).values()) {
                if (other != null && other.remoteSinks.containsKey(uid)) {
                    sinks.add(other.remoteSinks.get(uid));
                }
            }
        }
        for (IVideoSink sink : sinks) {
            sink.consumeByteArrayFrame(GREY_FRAME, MediaIO.PixelFormat.I420.intValue(), FRAME_WIDTH, FRAME_HEIGHT, 0,
                    System.currentTimeMillis());
        }
        post(this::sendFrame, FRAME_INTERVAL_MS);
    }

    /** Posts an event of the current session; it is dropped if the engine has left or rejoined by then. */
    private void post(Runnable event) {
        post(event, 0);
    }

    private void post(Runnable event, long delayMs) {
        final int postedIn = session;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            boolean current;
            synchronized (CHANNELS) {
                current = channel != null && session == postedIn;
            }
            if (current) {
                event.run();
            }
        }, delayMs);
    }
}
