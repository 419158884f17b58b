package chat.meet.date.me.photogallery;

/**
 * Implementations supply only the photo URL; loading it is left to the caller.
 */
public interface IGalleryItem {
    /**
     * Get the photo url contained in this item
     * @return the photo url to load into an image view.
     */
    String getPhotoUrl();
}
