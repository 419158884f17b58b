/*
 * Who sent a chat message: this user, the other user or the system.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoChatMessageSenderType {
    SELF,
    OTHER,
    SYSTEM
}
