/*
 * Stores and supplies the random-call configuration entry for other code.
 */
package chat.meet.date.me.videochat;

import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

public interface VideoChatConfigProvider {
    VideoChatRandomCallEntry getConfig();
    void setConfig(VideoChatRandomCallEntry callEntry);
}
