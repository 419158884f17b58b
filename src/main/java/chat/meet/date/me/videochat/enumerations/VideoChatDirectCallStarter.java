/*
 * Which side began a direct call: the caller or the callee.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoChatDirectCallStarter {
    CALLER,
    CALLEE
}
