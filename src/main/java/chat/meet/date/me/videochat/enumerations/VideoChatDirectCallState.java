/*
 * Direct call states, each labelled with its own name. They are declared from READY through join
 * and accept waits and their acknowledgements, then pending video starts, to IN_CALL.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoChatDirectCallState {
    READY("READY"),

    WAITING_FOR_CALLEE_JOIN("WAITING_FOR_CALLEE_JOIN"),
    WAITING_FOR_CALLER_JOIN_ACK("WAITING_FOR_CALLER_JOIN_ACK"),
    WAITING_FOR_CALLEE_ACCEPT("WAITING_FOR_CALLEE_ACCEPT"),
    WAITING_FOR_CALLER_ACCEPT_ACK("WAITING_FOR_CALLER_ACCEPT_ACK"),
    NEED_BOTH_VIDEO_START("NEED_BOTH_VIDEO_START"),
    NEED_SELF_VIDEO_START("NEED_SELF_VIDEO_START"),
    NEED_MATCH_VIDEO_START("NEED_MATCH_VIDEO_START"),

    IN_CALL("IN_CALL"),
    ;

    private final String label;

    VideoChatDirectCallState(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }
}
