/*
 * Records which profile elements a transition shares and carries their data as a Parcelable. A
 * bitmask given to the constructor says whether the photo and the username are shared. The
 * username's typeface code, text size and color go into the parcel only when the username bit is
 * set. The photo bitmap bypasses the parcel through SharedElementTransitionManager, pushed on
 * write and popped on read, whatever the flags are.
 */
package chat.meet.date.me.animation;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import pelmelin.core.animation.SharedElementTransitionManager;

public class ProfileActivityAnimation implements Parcelable {

    public static final String NAME_EXTRA = "animation";
    /**
     * Bit values combine with OR: flags 3 (0x1 | 0x2) shares both the photo and the username.
     */
    public static final int SHARED_PROFILE_PHOTO = 0x1;
    public static final int SHARED_USERNAME = 0x2;

    public static Parcelable.Creator<ProfileActivityAnimation> CREATOR = new Parcelable.Creator<ProfileActivityAnimation>() {

        public ProfileActivityAnimation createFromParcel(Parcel in) {
            // The flags int is read first because it decides whether the three username fields
            // follow in the parcel.
            ProfileActivityAnimation out = new ProfileActivityAnimation(in.readInt());
            out.profilePhoto = SharedElementTransitionManager.getInstance().popBitmap();
            if (out.isUsernameShared()) {
                out.usernameTypeface = in.readInt();
                out.usernameTextSize = in.readFloat();
                out.usernameTextColor = in.readInt();
            }
            return out;
        }

        public ProfileActivityAnimation[] newArray(int size) {
            return new ProfileActivityAnimation[size];
        }
    };
    /**
     * Bit set of SHARED_* values; it is assigned only by the constructor or the creator.
     */
    private int flags;
    private Bitmap profilePhoto;
    private int usernameTypeface;
    private float usernameTextSize;
    private int usernameTextColor;

    public ProfileActivityAnimation(int flags) {
        this.flags = flags;
    }

    public boolean isProfilePhotoShared() {
        return (flags & SHARED_PROFILE_PHOTO) != 0;
    }

    public boolean isUsernameShared() {
        return (flags & SHARED_USERNAME) != 0;
    }

    public Bitmap getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(Bitmap profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    /**
     * Takes the photo's bitmap once it has loaded as a BitmapDrawable; any other drawable passes
     * no photo.
     */
    public void setProfilePhoto(Drawable profilePhoto) {
        if (profilePhoto instanceof BitmapDrawable)
            setProfilePhoto(((BitmapDrawable) profilePhoto).getBitmap());
    }

    /**
     * Maps the stored code to a typeface: 0 gives DEFAULT, 1 gives DEFAULT_BOLD, and any other
     * code gives null.
     */
    public Typeface getUsernameTypeface() {
        switch (usernameTypeface) {
            case 0:
                return Typeface.DEFAULT;
            case 1:
                return Typeface.DEFAULT_BOLD;
        }
        return null;
    }

    public void setUsernameTypeface(int usernameTypeface) {
        this.usernameTypeface = usernameTypeface;
    }

    public float getUsernameTextSize() {
        return usernameTextSize;
    }

    public void setUsernameTextSize(float usernameTextSize) {
        this.usernameTextSize = usernameTextSize;
    }

    public int getUsernameTextColor() {
        return usernameTextColor;
    }

    public void setUsernameTextColor(int usernameTextColor) {
        this.usernameTextColor = usernameTextColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flags);
        // The photo is pushed even when its bit is clear, so every write stays matched with the
        // pop in createFromParcel.
        SharedElementTransitionManager.getInstance().pushBitmap(profilePhoto);
        // The field order here must match the reads in createFromParcel: typeface code, then size,
        // then color.
        if (isUsernameShared()) {
            dest.writeInt(usernameTypeface);
            dest.writeFloat(usernameTextSize);
            dest.writeInt(usernameTextColor);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
