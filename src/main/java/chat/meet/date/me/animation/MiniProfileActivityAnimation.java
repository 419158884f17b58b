/*
 * Carries a profile photo bitmap to the mini profile screen as a Parcelable whose parcel holds no
 * data of its own. writeToParcel pushes the bitmap into SharedElementTransitionManager and
 * createFromParcel pops it back, so each write must be matched by exactly one read.
 */
package chat.meet.date.me.animation;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import pelmelin.core.animation.SharedElementTransitionManager;

public class MiniProfileActivityAnimation implements Parcelable {

    public static final String NAME_EXTRA = "animation";
    public static Parcelable.Creator<MiniProfileActivityAnimation> CREATOR = new Parcelable.Creator<MiniProfileActivityAnimation>() {

        public MiniProfileActivityAnimation createFromParcel(Parcel in) {
            MiniProfileActivityAnimation out = new MiniProfileActivityAnimation();
            out.profilePhoto = SharedElementTransitionManager.getInstance().popBitmap();
            return out;
        }

        public MiniProfileActivityAnimation[] newArray(int size) {
            return new MiniProfileActivityAnimation[size];
        }
    };
    private Bitmap profilePhoto;

    public Bitmap getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(Bitmap profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written to dest, so the parcel stays empty and the photo travels only through
        // the manager.
        SharedElementTransitionManager.getInstance().pushBitmap(profilePhoto);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
