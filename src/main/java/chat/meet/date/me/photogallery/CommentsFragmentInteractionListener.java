/*
 * Callbacks the comments screen's host activity must provide.
 */
package chat.meet.date.me.photogallery;

public interface CommentsFragmentInteractionListener {
    void openComments(String mediaId, int mediaType);
    void closeComments();
    void enableSlider();
}
