/*
 * Callbacks the video chat flow raises toward its host. They cover a real or fake match being
 * found, a conversation starting with its call identifiers and incoming media type, the search
 * restarting, exiting and closing the call, and opening the subscription screen. Others report a
 * failed payment with its status code and call id, or pass on a request to report a server event.
 */
package chat.meet.date.me.videochat;

import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.pojos.VideoChatCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatFakeCallConfiguration;

import java.util.HashMap;

public interface VideoChatListener {

    void matchFound(VideoChatCallInfo callInfo, VideoChatCallConfiguration callConfiguration, String signalingToken, boolean isCaller);

    void fakeMatchFound(VideoChatCallInfo callInfo, VideoChatFakeCallConfiguration fakeCallConfiguration);

    void startConversation(VideoChatCallInfo callInfo, VideoChatCallConfiguration callConfiguration, String signalingToken, int incomingMediaType, boolean isCallInitiator, String callIdInitial, String callIdCurrent, String termsAcceptDate, boolean wasPurchase);

    void onExit();

    void callClosed();

    void startSearching();

    void showVideoChatSubscriptionActivity();

    void onPaymentFailed(int statusCode, String callID);

    /**
     * Same argument order as VideoChatHelper.sendServerEvent. VideoChatMessage passes null otherUserId,
     * callUUID and rtmChannelCode to that helper.
     */
    void sendServerEvent(final VideoChatServerEvent event, final String otherUserId, final String callUUID, final String rtmChannelCode, final HashMap<String, String> extraInfo);
}
