package chat.meet.date.me.videochat;

import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

/**
 * Callbacks for a random-call entry: a result with a from-onResume flag, an error, or a request to
 * open coins.
 */
public interface VideoChatRandomCallListener {

    void onEntry(VideoChatRandomCallEntry randomCallEntry, boolean isFromOnResume);

    void onEntryError();

    void openCoinsActivity();
}
