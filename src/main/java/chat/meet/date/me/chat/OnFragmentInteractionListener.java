/*
 * Callbacks for sending a sticker or gallery photo, taking a photo to send, and hiding an image.
 */
package chat.meet.date.me.chat;

import chat.meet.date.me.pojos.GalleryPhotoInfo;

public interface OnFragmentInteractionListener {

  void sendSticker(String gifPackId, String gifId);

  void sendPhoto(GalleryPhotoInfo galleryPhotoInfo);

  void takePictureAndSend();

  void hideImage();
}
