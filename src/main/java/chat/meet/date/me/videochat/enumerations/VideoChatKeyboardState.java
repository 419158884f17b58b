/*
 * Whether the on-screen keyboard is open or closed during video chat.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoChatKeyboardState {
    KEYBOARD_OPEN,
    KEYBOARD_CLOSED
}
