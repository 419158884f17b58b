/*
 * Wraps one Agora RTM client for signed-in peer messaging: it logs in, sends text messages with
 * offline delivery off, tracks whether the connection is up, and passes incoming JSON text
 * messages to a single replaceable listener. The client is created at construction, and again on
 * demand after release(). While queuing is on and no listener is set, incoming messages are held
 * in a small queue. Setting a listener first hands it that backlog. The listener setter and
 * onMessageReceived lock the same queue, so a message cannot be added to the queue just after it
 * was drained.
 */
package chat.meet.date.me.videochat.agora

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import io.agora.rtm.SendMessageOptions
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONException
import org.json.JSONObject
import pelmelin.core.util.ContextUtils

class AgoraRtmHelper(context: Context) : RtmClientListener {
    private var rtmClient: RtmClient? = null
    private val context: Context = context.applicationContext

    private var isConnected = false
    /**
     * When true and no listener is set, onMessageReceived holds messages instead of dropping them.
     * It is switched on only by clearMessageReceivedListener(true) and switched off by setting a
     * listener or by queue overflow.
     */
    private var queueIncomingMessages = false
    private val sendMessageOptions = SendMessageOptions()

    private val incomingMessageQueue = ConcurrentLinkedQueue<MessageReceivedQueueElement>()

    // Listener that is informed of received messages.
    // Setting a non-null listener first delivers all queued messages to it and stops queuing.
    // IMPORTANT: This is only one listener, set it to null after it was invoked if you only want to
    // listen to one incoming message!
    var defaultMessageReceivedListener: ((RtmMessage, String) -> Void?)? = null
        set(value) {
            // Draining and queuing share this lock, so a message is never queued after the drain
            // and then stranded.
            synchronized(incomingMessageQueue) {
                value?.let {
                    // Queued messages go to the new listener in arrival order. A null value skips
                    // this block and leaves the queue and the flag as they were.
                    while (incomingMessageQueue.size > 0) {
                        incomingMessageQueue.poll()?.let { queueElement ->
                            value(queueElement.rtmMessage, queueElement.peerId)
                        }
                    }

                    queueIncomingMessages = false
                }

                field = value
            }
        }

    var defaultDisconnectListener: (() -> Void?)? = null
    var defaultLoginResultListener: ResultCallback<Void>? = null
    var defaultSendMessageListener: ResultCallback<Void>? = null

    init {
        // Applies to every send made through this helper, since the same options object is passed
        // to each sendMessageToPeer call.
        sendMessageOptions.enableOfflineMessaging = false

        initRtm()
    }

    /**
     * Passing true drops any stale backlog and starts a fresh queue for the next listener. Passing
     * false detaches the listener, so later messages are dropped.
     */
    fun clearMessageReceivedListener(queueIncomingMessages: Boolean) {
        if (queueIncomingMessages) {
            incomingMessageQueue.clear()
        }

        this.queueIncomingMessages = queueIncomingMessages
        defaultMessageReceivedListener = null
    }

    private fun initRtm() {
        rtmClient = RtmClient.createInstance(
                context,
                ContextUtils.getStringFromMetadata("agora.io.app.id"),
                this)
        isConnected = false
    }

    /**
     * Recreates the client if release() has set it to null. Login, send and logout therefore keep
     * working after a release.
     */
    private fun getRtmClient(): RtmClient {
        if (rtmClient == null) {
            rtmClient = RtmClient.createInstance(
                    context,
                    ContextUtils.getStringFromMetadata("agora.io.app.id"),
                    this)
        }

        return rtmClient!!
    }

    /**
     * Login to AgoraRTM
     */
    fun login(account: String, token: String, loginResultListener: ResultCallback<Void>? = null) {
        // isConnected is set only by onConnectionStateChanged. If it is true, both listeners get
        // success at once and no login request is made.
        if (isConnected) {
            defaultLoginResultListener?.onSuccess(null)
            loginResultListener?.onSuccess(null)
        } else {
            val listener = object : ResultCallback<Void> {
                override fun onSuccess(info: Void?) {
                    defaultLoginResultListener?.onSuccess(info)
                    loginResultListener?.onSuccess(null)
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    // Error code 8 (or no error info) is treated as a successful login
                    if (errorInfo != null && errorInfo.errorCode != 8) {
                        defaultLoginResultListener?.onFailure(errorInfo)
                        loginResultListener?.onFailure(errorInfo)
                    } else {
                        defaultLoginResultListener?.onSuccess(null)
                        loginResultListener?.onSuccess(null)
                    }
                }
            }

            getRtmClient().login(token, account, listener)
        }
    }

    /**
     * Send a message to another user
     */
    fun sendMessage(toAccount: String, message: String, sendMessageListener: ResultCallback<Void>? = null) {
        // An empty account returns silently, and neither send listener is called.
        if (toAccount == "") {
            return
        }

        val sendListener = object : ResultCallback<Void> {
            override fun onSuccess(info: Void?) {
                sendMessageListener?.onSuccess(info)
                defaultSendMessageListener?.onSuccess(info)
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                sendMessageListener?.onFailure(errorInfo)
                defaultSendMessageListener?.onFailure(errorInfo)
            }
        }

        getRtmClient().sendMessageToPeer(
                toAccount,
                getRtmClient().createMessage(message),
                sendMessageOptions,
                sendListener
        )
    }

    /**
     * Logout of Agora RTM service
     */
    fun logout(callback: ResultCallback<Void>?) {
        getRtmClient().logout(callback)
    }

    /**
     * Setting the message listener to null goes through its setter, which leaves the queue and the
     * queuing flag unchanged.
     */
    fun clearDefaultCallbacks() {
        defaultDisconnectListener = null
        defaultLoginResultListener = null
        defaultMessageReceivedListener = null
        defaultSendMessageListener = null
    }

    fun release() {
        getRtmClient().release()
        rtmClient = null
        // This is reset so the next login() really calls the newly created client instead of
        // reporting success at once.
        isConnected = false
    }

    override fun onTokenExpired() {
        TODO("not implemented")
    }

    override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {
        TODO("not implemented")
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        // State 3 means connected
        val connected = state == 3
        // Reacts only to the change from connected to not connected. For example, state 3 followed
        // by any other state logs out and notifies once. Further non-connected states do not fire
        // again, because isConnected is already false.
        if (isConnected && !connected) {
            logout(null)
            defaultDisconnectListener?.invoke()
        }

        isConnected = connected
    }

    override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
        if (message == null) {
            return
        }

        try {
            // The parsed object is discarded. The parse only filters out non-JSON text, which then
            // reaches the empty catch below.
            JSONObject(message.text)

            peerId?.let {
                // The listener is read under the lock but called after the lock is released, so a
                // slow listener does not block the setter.
                val listener = synchronized(incomingMessageQueue) {
                    if (queueIncomingMessages && defaultMessageReceivedListener == null) {
                        incomingMessageQueue.add(MessageReceivedQueueElement(message, peerId))

                        // For example, the 11th held message clears the whole backlog, and later
                        // messages are dropped until clearMessageReceivedListener(true) is called
                        // again.
                        if (incomingMessageQueue.size > 10) {
                            // Simply ignore more than 10 messages and stop queuing incoming messages
                            queueIncomingMessages = false
                            incomingMessageQueue.clear()
                        }
                    }

                    defaultMessageReceivedListener
                }

                // In the queuing case the listener read above was null, so nothing is called here.
                listener?.invoke(message, peerId)
            }
        }
        // Ignore non-JSON messages
        catch (e: JSONException) {
        }
        // Some other exception
        catch (e: Throwable) {
            // Anything else, including exceptions thrown by the listener, is logged to Crashlytics
            // and swallowed.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onImageMessageReceivedFromPeer(message: RtmImageMessage?, peerId: String?) {
        TODO("Not yet implemented")
    }

    override fun onFileMessageReceivedFromPeer(message: RtmFileMessage?, peerId: String?) {
        TODO("Not yet implemented")
    }

    override fun onMediaUploadingProgress(progress: RtmMediaOperationProgress?, requestId: Long) {
        TODO("Not yet implemented")
    }

    override fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress?, requestId: Long) {
        TODO("Not yet implemented")
    }

    data class MessageReceivedQueueElement(val rtmMessage: RtmMessage, val peerId: String)

    /**
     * AgoraRtmHelper.getInstance(context) returns one shared helper. Only the first call's context
     * is used.
     */
    companion object : SingletonHolder<AgoraRtmHelper, Context>(::AgoraRtmHelper)
}
