/*
 * Callback that receives a piece of text together with its translation.
 */
package chat.meet.date.me.videochat;

public interface VideoChatTranslationListener {
    void gotTranslation(String original, String translation);
}
