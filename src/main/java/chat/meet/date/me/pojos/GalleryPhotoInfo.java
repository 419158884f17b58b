/*
 * Pairs a long id with a data string; both are set once in the constructor and only read
 * afterwards.
 */
package chat.meet.date.me.pojos;

public class GalleryPhotoInfo {

    private long mId;

    private String mData;

    public GalleryPhotoInfo(long id, String data) {
        mId = id;
        mData = data;
    }

    public long getId() {
        return mId;
    }

    public String getData() {

        return mData;
    }
}
