package chat.meet.date.me.testing;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.RecognitionService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.videochat.VideoChatConfigProviderSingleton;
import chat.meet.date.me.videochat.VideoChatDirectCallStateManager;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.agora.AgoraRtmHelper;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The second user of a video call: a logged-in seed user whose own device talks to the stand-in
 * server directly and to the app over the Agora stand-ins (its own RTM client and RTC engine).
 */
public class VideoChatPeer implements RtmClientListener {

    public final ApiServer server;
    public final ApiServer.User user;
    /** Received signalling messages, oldest first. */
    public final List<JSONObject> received = new ArrayList<>();
    private RtmClient rtm;
    private RtcEngine rtc;

    public VideoChatPeer(ApiServer server, String username) {
        this.server = server;
        this.user = server.findUser(username);
        user.sessionIds.add(ApiServer.newKey());
    }

    /**
     * A freshly started app process (the video chat singletons of an earlier test are cleared) on a
     * device that granted camera and microphone, has a speech recognizer and can load the dialing
     * tone (no media decoder here).
     */
    public static void prepareDevice() throws Exception {
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null); // bound to an earlier test's application and looper
        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();
        VideoChatConfigProviderSingleton.getInstance().setConfig(null);
        AgoraRtmHelper rtm = AgoraRtmHelper.Companion.getInstance(RuntimeEnvironment.getApplication());
        rtm.release();
        rtm.clearDefaultCallbacks(); // an earlier test's screens would take this test's login and messages
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.recognizer";
        recognizer.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    /** A request of this user's device; params are name, value pairs. */
    public JSONObject request(String path, String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return server.handleAs(user, path, map);
    }

    public void loginRtm(String signalingUsername) {
        rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "stand-in", this);
        rtm.login("", signalingUsername, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void send(String to, String type, String body, String rtmChannelCode) throws Exception {
        rtm.sendMessageToPeer(to, rtm.createMessage(new JSONObject().put("type", type).put("body", body)
                .put("rtmChannelCode", rtmChannelCode).toString()), null, null);
    }

    /** Waits for the next signalling message of the given type and answers it. */
    public JSONObject await(String type) throws Exception {
        JSONObject[] found = new JSONObject[1];
        ApiTestHarness.awaitMainLooper(() -> {
            for (JSONObject message : received) {
                if (found[0] == null && type.equals(message.optString("type"))) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        }, 10000);
        received.remove(found[0]);
        return found[0];
    }

    /** Joins the call's channel with video, as this user's uid. */
    public void joinChannel(String channel) throws Exception {
        rtc = RtcEngine.create(RuntimeEnvironment.getApplication(), "stand-in", new IRtcEngineEventHandler() {
        });
        rtc.enableVideo();
        rtc.joinChannel(null, channel, "", user.id);
    }

    public void leaveChannel() {
        rtc.leaveChannel();
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        try {
            received.add(new JSONObject(message.getText()).put("from", peerId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }
}
