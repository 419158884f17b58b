/*
 * Marks a video chat message as produced by speech recognition; it passes every constructor
 * argument unchanged to VideoChatMessageItem and adds no members.
 */
package chat.meet.date.me.videochat.speechtotext

import chat.meet.date.me.videochat.enumerations.VideoChatMessageSenderType
import chat.meet.date.me.videochat.pojos.VideoChatMessageItem

class VideoChatSpeechToTextMessageItem(
    id: String, account: String, message: String,
    sender: VideoChatMessageSenderType, waitingTranslation: Boolean,
    liveUntilMs: Long
) : VideoChatMessageItem(
    id, account, message, sender, waitingTranslation, liveUntilMs
) {
}
