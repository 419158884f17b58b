package pelmelin.core.warehouse.model;

/**
 * A photo from a social account (Facebook, Instagram) that the user may select for import.
 */
public class SocialPhotoItem {

    private String mId;
    private String mUrl;
    private String mThumbnail;
    private boolean mSelected;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
