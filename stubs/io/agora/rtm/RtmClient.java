// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk) RtmClient: peer text messages between clients logged in
// in this process (registry by user id); deliverFromServer lets the stand-in server or a test send to a
// logged-in user. Tokens are not checked. Callbacks are posted to the main looper.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

/**
 * Unlike the SDK, which reaches peers through Agora's servers, a send succeeds as soon as the
 * receiver is in this process's user-id map. The receiver's onMessageReceived is posted afterwards
 * and is dropped without notice if that user has logged out or been replaced before it runs.
 */
public class RtmClient {
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_ABORTED = 5;
    private static final int REASON_LOGIN_SUCCESS = 3;
    private static final int REASON_REMOTE_LOGIN = 7;
    private static final int REASON_LOGOUT = 8;
    private static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
    private static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    private static final int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;

    private static final Map<String, RtmClient> LOGGED_IN = new HashMap<>();

    private final RtmClientListener listener;
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        if (context == null || TextUtils.isEmpty(appId) || listener == null) {
            throw new IllegalArgumentException("context, app id and listener are required");
        }
        return new RtmClient(listener);
    }

    /** A second login of the same user id elsewhere in the process aborts the earlier client. */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (LOGGED_IN) {
            if (this.userId != null) {
                fail(callback, LOGIN_ERR_ALREADY_LOGIN, "already logged in");
                return;
            }
            if (TextUtils.isEmpty(userId)) {
                fail(callback, LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
                return;
            }
            RtmClient earlier = LOGGED_IN.put(userId, this);
            if (earlier != null) {
                earlier.userId = null;
                post(() -> earlier.listener.onConnectionStateChanged(STATE_ABORTED, REASON_REMOTE_LOGIN));
            }
            this.userId = userId;
        }
        // Login goes straight to CONNECTED here; the SDK first reports CONNECTING before it
        // reports CONNECTED.
        post(() -> {
            listener.onConnectionStateChanged(STATE_CONNECTED, REASON_LOGIN_SUCCESS);
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (LOGGED_IN) {
            if (userId == null) {
                fail(callback, LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            LOGGED_IN.remove(userId);
            userId = null;
        }
        post(() -> {
            listener.onConnectionStateChanged(STATE_DISCONNECTED, REASON_LOGOUT);
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    /** Leaves the registry without callbacks. */
    public void release() {
        synchronized (LOGGED_IN) {
            if (userId != null) {
                LOGGED_IN.remove(userId);
                userId = null;
            }
        }
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    /** Fails with USER_NOT_LOGGED_IN if this client is logged out, PEER_UNREACHABLE if the peer is. */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        synchronized (LOGGED_IN) {
            if (userId == null) {
                fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue(), "not logged in");
                return;
            }
            if (!deliver(userId, peerId, message.getText())) {
                fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_PEER_UNREACHABLE.swigValue(), "peer is offline");
                return;
            }
        }
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    /** Hook for the stand-in server and tests: a message from fromUserId to a logged-in user; false if offline. */
    public static boolean deliverFromServer(String fromUserId, String toUserId, String text) {
        synchronized (LOGGED_IN) {
            return deliver(fromUserId, toUserId, text);
        }
    }

    private static boolean deliver(String fromUserId, String toUserId, String text) {
        RtmClient peer = LOGGED_IN.get(toUserId);
        if (peer == null) {
            return false;
        }
        post(() -> {
            boolean online;
            synchronized (LOGGED_IN) {
                online = toUserId.equals(peer.userId);
            }
            if (online) {
                peer.listener.onMessageReceived(new RtmMessage(text), fromUserId);
            }
        });
        return true;
    }

    private static void fail(ResultCallback<Void> callback, int code, String description) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code, description)));
        }
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
