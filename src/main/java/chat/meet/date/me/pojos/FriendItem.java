/*
 * Friend list entry whose JSON constructor hands parsing to UserItemWithMessage. It can also be
 * passed between Android components as a Parcelable, carrying seven user fields plus the removing
 * flag that IRemovable exposes.
 */
package chat.meet.date.me.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import pelmelin.core.model.IRemovable;

public class FriendItem extends UserItemWithMessage implements Parcelable, IRemovable {

    private boolean removing;

    public FriendItem(JSONObject jsonObject) {
        super(jsonObject);

        removing = false;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later field. Booleans travel as ints, with 1 meaning true.
     */
    public FriendItem(Parcel parcel) {
        setDisplayName(parcel.readString());
        setUsername(parcel.readString());
        setAge(parcel.readInt());
        setOnline(parcel.readInt() == 1);
        setLocation(parcel.readString());
        setPhotoUrl(parcel.readString());
        setUserId(parcel.readString());
        removing = parcel.readInt() == 1;
    }

    @Override
    public boolean isRemoving() {
        return removing;
    }

    @Override
    public void setRemoving(boolean value) {
        removing = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getDisplayName());
        parcel.writeString(getUsername());
        parcel.writeInt(getAge());
        parcel.writeInt(isOnline() ? 1 : 0);
        parcel.writeString(getLocation());
        parcel.writeString(getPhotoUrl());
        parcel.writeString(getUserId());
        parcel.writeInt(removing ? 1 : 0);
    }

    /**
     * Android uses this to rebuild single items and arrays from a Parcel.
     */
    public static Creator<FriendItem> CREATOR = new Creator<FriendItem>() {
        @Override
        public FriendItem createFromParcel(Parcel parcel) {
            return new FriendItem(parcel);
        }

        @Override
        public FriendItem[] newArray(int i) {
            return new FriendItem[i];
        }
    };
}
