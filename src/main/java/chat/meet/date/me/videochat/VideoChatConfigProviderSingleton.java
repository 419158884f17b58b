/*
 * Process-wide holder for the random-call configuration, created on the first getInstance call.
 * getConfig never returns null: with no stored entry it builds a fresh one from an empty
 * JSONObject on each call, so changes to that result are not kept. setConfig ignores null, so
 * clear is the only way to drop a stored entry.
 */
package chat.meet.date.me.videochat;

import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

import org.json.JSONObject;

public class VideoChatConfigProviderSingleton implements VideoChatConfigProvider {
    private static VideoChatConfigProviderSingleton mInstance;
    private VideoChatRandomCallEntry callEntry;

    public static VideoChatConfigProviderSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new VideoChatConfigProviderSingleton();
        }
        return mInstance;
    }

    @Override
    public VideoChatRandomCallEntry getConfig() {
        if (callEntry == null) {
            return new VideoChatRandomCallEntry(new JSONObject());
        } else {
            return callEntry;
        }
    }

    @Override
    public void setConfig(VideoChatRandomCallEntry callEntry) {
        if (callEntry != null) {
            this.callEntry = callEntry;
        }
    }

    public void clear() {
        callEntry = null;
    }

}
