/*
 * The two ways of leaving a channel: skip or exit.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoChatLeaveChannelType {
    SKIP,
    EXIT
}
