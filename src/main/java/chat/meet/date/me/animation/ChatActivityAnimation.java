/*
 * Carries the parameters of an opening animation between activities as a Parcelable: a background
 * bitmap plus a center point and a radius. The three ints travel in the parcel, but the bitmap
 * goes through SharedElementTransitionManager instead. writeToParcel pushes it there and
 * createFromParcel pops it, so each write must be matched by one read.
 */
package chat.meet.date.me.animation;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import pelmelin.core.animation.SharedElementTransitionManager;

public class ChatActivityAnimation implements Parcelable {

    public static final String EXTRA_NAME = "animation";

    public static Parcelable.Creator<ChatActivityAnimation> CREATOR = new Parcelable.Creator<ChatActivityAnimation>() {

        public ChatActivityAnimation createFromParcel(Parcel in) {
            ChatActivityAnimation out = new ChatActivityAnimation();
            // The bitmap is popped first, mirroring the push at the start of writeToParcel. The
            // ints are then read in the order they were written: centerX, centerY, radius.
            out.background = SharedElementTransitionManager.getInstance().popBitmap();
            out.centerX = in.readInt();
            out.centerY = in.readInt();
            out.radius = in.readInt();
            return out;
        }

        public ChatActivityAnimation[] newArray(int size) {
            return new ChatActivityAnimation[size];
        }
    };
    private Bitmap background;
    private int centerX;
    private int centerY;
    private int radius;

    public Bitmap getBackground() {
        return background;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bitmap is not written to dest; it reaches the reader only through the manager.
        SharedElementTransitionManager.getInstance().pushBitmap(background);
        dest.writeInt(centerX);
        dest.writeInt(centerY);
        dest.writeInt(radius);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
