/*
 * Builds and applies the small online-status indicator, either as a filled circle or as a ring. It
 * can produce a standalone Drawable or configure an ImageView. Callers pass one of the
 * ONLINE_ICON_* types and a colour int, where -1 asks for the default online colour. getIconColor
 * turns a hex string into such an int. Every drawable is mutated before it is tinted, so the
 * change does not reach other users of the same resource.
 */
package chat.meet.date.me.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import chat.meet.date.me.R;

public class OnlineIconUtils {
    public static final int ONLINE_ICON_NONE = 0;
    public static final int ONLINE_ICON_CIRCLE = 1;
    public static final int ONLINE_ICON_RING = 2;

    /**
     * Any type other than NONE and CIRCLE is drawn as a ring. Only the circle replaces -1 with the
     * default colour; for the ring, iconColor is used as given. The layer list must contain a
     * GradientDrawable with id item_online_icon. That layer gets the colour and size, and the
     * other layers keep their border look. size is truncated to whole pixels, so 10.9 gives 10x10.
     */
    public static Drawable getOnlineIconDrawableWithBorder(final Context context, final int iconType, int iconColor, float size) {
        if (iconType != ONLINE_ICON_NONE) {
            LayerDrawable onlineIcon;
            GradientDrawable onlineIconItem;
            if (iconType == ONLINE_ICON_CIRCLE) {
                onlineIcon = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.layer_list_oval_with_border);
                if (iconColor == -1) {
                    iconColor = ContextCompat.getColor(context, R.color.online_color);
                }
            } else {
                onlineIcon = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.layer_list_ring_with_border);
            }

            // Mutating first gives this drawable its own state. Without it, setColor and setSize
            // would change every other view that uses the same layer list.
            onlineIcon = (LayerDrawable) onlineIcon.mutate();
            onlineIconItem = (GradientDrawable) onlineIcon.findDrawableByLayerId(R.id.item_online_icon);

            onlineIconItem.setColor(iconColor);
            onlineIconItem.setSize((int)size, (int)size);
            return onlineIcon;
        }
        return null;
    }

    /**
     * Same choice of shape and default-colour rule as the bordered version, but the resource
     * itself is the tinted GradientDrawable, with no border layer. Returns null for NONE.
     */
    public static Drawable getOnlineIconDrawable(final Context context, final int iconType, int iconColor, float size) {
        if (iconType != ONLINE_ICON_NONE) {
            GradientDrawable onlineIcon;
            if (iconType == ONLINE_ICON_CIRCLE) {
                onlineIcon = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_oval);
                if (iconColor == -1) {
                    iconColor = ContextCompat.getColor(context, R.color.online_color);
                }
            } else {
                onlineIcon = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_ring);
            }
            onlineIcon = (GradientDrawable) onlineIcon.mutate();
            onlineIcon.setColor(iconColor);
            onlineIcon.setSize((int)size, (int)size);
            return onlineIcon;
        }
        return null;
    }

    /**
     * Boolean shortcut: online yields a circle in the default colour at the given size; offline
     * yields null.
     */
    public static Drawable getOnlineIconDrawable(final Context context, final boolean isOnline, float size) {
        if (isOnline) {
            GradientDrawable onlineIconItem = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_oval).mutate();
            onlineIconItem.setColor(ContextCompat.getColor(context, R.color.online_color));
            onlineIconItem.setSize((int)size, (int)size);
            return onlineIconItem;
        }
        return null;
    }

    /**
     * Returns -1, the default-colour value, when hexColor is null or a string Color.parseColor
     * rejects, such as "#12345".
     */
    public static int getIconColor(final String hexColor) {
        int iconColor = -1;
        try {
            iconColor = Color.parseColor(hexColor);
        } catch (Exception e) {}
        return iconColor;
    }

    public static void showOnlineIconWithBorder(final ImageView onlineIconImageView, final int iconType, final int iconColor) {
        showOnlineIconWithBorder(onlineIconImageView, iconType, iconColor, ContextCompat.getColor(onlineIconImageView.getContext(), R.color.tw__solid_white), View.GONE);
    }

    public static void showOnlineIconWithBorder(final ImageView onlineIconImageView, final int iconType, final int iconColor, int borderColor) {
        showOnlineIconWithBorder(onlineIconImageView, iconType, iconColor, borderColor, View.GONE);
    }

    /**
     * goneState is the visibility used for NONE, so a caller can pass View.INVISIBLE to keep the
     * layout space. The background is always the bordered oval, with layer 0 tinted in
     * borderColor, and the foreground image is either circle or ring. The image tint runs even for
     * NONE. It then applies to whatever drawable the view already holds, or does nothing if the
     * view has none.
     */
    public static void showOnlineIconWithBorder(final ImageView onlineIconImageView, final int iconType, final int iconColor, int borderColor, int goneState) {
        if (iconType == ONLINE_ICON_NONE) {
            onlineIconImageView.setVisibility(goneState);
        } else {
            onlineIconImageView.setVisibility(View.VISIBLE);
            onlineIconImageView.setBackgroundResource(R.drawable.layer_list_oval_with_border);
            LayerDrawable borderDrawable = (LayerDrawable) onlineIconImageView.getBackground().mutate();
            ((GradientDrawable) borderDrawable.getDrawable(0)).setColor(borderColor);
            if (iconType == ONLINE_ICON_CIRCLE) {
                onlineIconImageView.setImageResource(R.drawable.online_user_circle);
            } else {
                onlineIconImageView.setImageResource(R.drawable.online_user_ring);
            }
        }
        setImageResourceColor(onlineIconImageView, iconColor);
    }

    /**
     * Like showOnlineIconWithBorder but with no border: the circle or ring becomes the background
     * and is tinted there.
     */
    public static void showOnlineIcon(final ImageView onlineIconImageView, final int iconType, final int iconColor, final int goneState) {
        if (iconType == ONLINE_ICON_NONE) {
            onlineIconImageView.setVisibility(goneState);
        } else {
            onlineIconImageView.setVisibility(View.VISIBLE);
            if (iconType == ONLINE_ICON_CIRCLE) {
                onlineIconImageView.setBackgroundResource(R.drawable.online_user_circle);
            } else {
                onlineIconImageView.setBackgroundResource(R.drawable.online_user_ring);
            }
        }
        setBackground(onlineIconImageView, iconColor);
    }

    /**
     * The view's background must be a GradientDrawable or null; any other drawable type throws
     * ClassCastException at the cast. A null background is left alone.
     */
    private static void setBackground(ImageView imageView, int color) {
        GradientDrawable backgroundDrawable = (GradientDrawable) imageView.getBackground();
        if (backgroundDrawable != null) {
            if (color == -1) {
                color = ContextCompat.getColor(imageView.getContext(), R.color.online_color);
            }
            ((GradientDrawable) backgroundDrawable.mutate()).setColor(color);
        }
    }

    /**
     * Same rules as setBackground, applied to the image drawable set through setImageResource.
     */
    private static void setImageResourceColor(ImageView imageView, int color) {
        GradientDrawable imageColor = (GradientDrawable) imageView.getDrawable();
        if (imageColor != null) {
            if (color == -1) {
                color = ContextCompat.getColor(imageView.getContext(), R.color.online_color);
            }
            ((GradientDrawable) imageColor.mutate()).setColor(color);
        }
    }
}
