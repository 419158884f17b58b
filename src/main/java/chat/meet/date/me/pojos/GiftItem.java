/*
 * Carries one gift's four string fields. They are filled through setters and written to and read
 * from a Parcel in a fixed order.
 */
package chat.meet.date.me.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift. Filled by GiftItemBuilder from the keys id, title, image, price. Parcelable because
 * GiftSenderInterceptor keeps the gift being sent in its saved state.
 */
public class GiftItem implements Parcelable {

    private String id;
    private String title;
    private String imageUrl;
    private String price;

    /**
     * Used by code that fills the fields through setters; until then every field is null.
     */
    public GiftItem() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private GiftItem(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        imageUrl = parcel.readString();
        price = parcel.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the parcel constructor's reads. A new field has to be added at
        // the same position in both, or values shift into the wrong fields.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(price);
    }

    /**
     * Android requires this public static field, named CREATOR, to rebuild GiftItem instances from
     * a parcel.
     */
    public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
        @Override
        public GiftItem createFromParcel(Parcel source) {
            return new GiftItem(source);
        }

        @Override
        public GiftItem[] newArray(int size) {
            return new GiftItem[size];
        }
    };
}
