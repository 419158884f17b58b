/*
 * Enumerates the stages a video chat session can be in, covering readiness, match search, the
 * accept and video-start handshakes, and the active call. Each constant's label is identical to
 * its own name, and getLabel returns it.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoChatState {
    READY("READY"),
    FETCHING("FETCHING"),
    FAKE_MATCH_FOUND("FAKE_MATCH_FOUND"),
    NO_MATCH_WAITING("NO_MATCH_WAITING"),
    MATCH_CALLING("MATCH_CALLING"),
    WAITING_FOR_ACK("WAITING_FOR_ACK"),
    NEED_BOTH_ACCEPT("NEED_BOTH_ACCEPT"),
    NEED_SELF_ACCEPT("NEED_SELF_ACCEPT"),
    NEED_MATCH_ACCEPT("NEED_MATCH_ACCEPT"),
    NEED_BOTH_VIDEO_START("NEED_BOTH_VIDEO_START"),
    NEED_SELF_VIDEO_START("NEED_SELF_VIDEO_START"),
    NEED_MATCH_VIDEO_START("NEED_MATCH_VIDEO_START"),
    IN_CALL("IN_CALL");
    private final String label;
    VideoChatState(String label){
        this.label=label;
    }
    public String getLabel(){
        return label;
    }
}
