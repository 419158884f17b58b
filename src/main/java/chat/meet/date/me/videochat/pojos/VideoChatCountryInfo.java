/*
 * Represents one entry in a country choice list: display text, a server key, whether it may be
 * chosen and whether it is chosen now. It is Parcelable so lists can move between components; the
 * Parcel constructor and writeToParcel handle text, serverKey, canSelect, selected in that order.
 */
package chat.meet.date.me.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoChatCountryInfo implements Parcelable {

    public static final Creator<VideoChatCountryInfo> CREATOR = new Creator<VideoChatCountryInfo>() {
        @Override
        public VideoChatCountryInfo createFromParcel(Parcel in) {
            return new VideoChatCountryInfo(in);
        }

        @Override
        public VideoChatCountryInfo[] newArray(int size) {
            return new VideoChatCountryInfo[size];
        }
    };


    private String text;
    private String serverKey;
    private boolean selected;
    private boolean canSelect;

    /**
     * canSelect comes before isSelected; both are booleans, so swapping the two arguments compiles
     * without error.
     */
    public VideoChatCountryInfo(String text, String key, boolean canSelect, boolean isSelected) {
        this.text = text;
        this.serverKey = key;
        this.canSelect = canSelect;
        this.selected = isSelected;
    }

    /**
     * Private, so within this class only CREATOR calls it; it reads back the order writeToParcel
     * writes.
     */
    private VideoChatCountryInfo(Parcel parcel) {
        text = parcel.readString();
        serverKey = parcel.readString();
        canSelect = parcel.readByte() != 0;
        selected = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
        parcel.writeString(serverKey);
        // Booleans go out as 1 or 0 to match the readByte() != 0 tests.
        parcel.writeByte((byte) (canSelect ? 1 : 0));
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
