// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk) PEER_MESSAGE_ERR_CODE: error codes of sendMessageToPeer.
package io.agora.rtm.jni;

public enum PEER_MESSAGE_ERR_CODE {
    PEER_MESSAGE_ERR_FAILURE(1),
    // the peer is not logged in
    PEER_MESSAGE_ERR_PEER_UNREACHABLE(3),
    // the sender is not logged in
    PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN(102);

    private final int value;

    PEER_MESSAGE_ERR_CODE(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
