/*
 * Inflates one verification row from a layout id chosen by the caller and fills it from a
 * VerificationItem. The item's type picks an icon, a title and a brand colour for the icon
 * background. Its verified flag picks between that brand colour with a "verified" status and the
 * default colour with a "not verified" status. Each child view is looked up by id and skipped if
 * the layout does not contain it, so one method can fill layouts that show only some of these
 * parts.
 */
package chat.meet.date.me.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.pojos.VerificationItem;

/**
 *Draws individual verification option items
 */
public class VerificationDrawer {

    /**
     * Returns the filled row. reason and its type must be non-null, because a switch on a null
     * String throws NullPointerException. isSelfProfile is not read.
     */
    public View drawVerificationView(Context context, int itemViewId, VerificationItem reason, boolean isSelfProfile) {

        String reasonType = reason.getType();
        boolean verified = reason.isVerified();
        reason.getFriendCount();
        View view = LayoutInflater.from(context).inflate(itemViewId, null);
        String title = "";
        String status = "";
        // Stays 0 for an unrecognised type, and that 0 is passed to setImageResource below.
        int drawableId = 0;
        int iconBackColorId;
        // Only the listed type strings are recognised. Any other, for example "linkedin", falls to
        // default. That leaves the title and status empty and the drawable id 0, so the row shows
        // a blank title, the not-verified status and the default background colour.
        switch (reasonType) {
            case "twitter": {

                drawableId = R.drawable.verification_twitter;
                if (verified) {
                    status = context.getString(R.string.verification_verified);
                    title = "Twitter";
                    iconBackColorId = R.color.verification_twitter;
                } else {
                    iconBackColorId = R.color.verification_default;
                    title = "Twitter";
                }
                break;
            }
            case "google_plus": {
                drawableId = R.drawable.google;
                if (verified) {
                    status = context.getString(R.string.verification_verified);
                    title = "Google";
                    iconBackColorId = R.color.verification_google;
                } else {
                    iconBackColorId = R.color.verification_default;
                    title = "Google";
                }
                break;
            }
            case "facebook": {
                drawableId = R.drawable.verification_facebook;
                if (verified) {
                    status = context.getString(R.string.verification_verified);
                    title = "Facebook";
                    iconBackColorId = R.color.verification_facebook;
                } else {
                    title = "Facebook";
                    iconBackColorId = R.color.verification_default;
                }
                break;
            }

            case "instagram": {
                drawableId = R.drawable.verification_instagram;
                if (verified) {
                    status = context.getString(R.string.verification_verified);
                    title = "Instagram";
                    iconBackColorId = R.color.verification_instagram;
                } else {
                    title = "Instagram";
                    iconBackColorId = R.color.verification_default;
                }
                break;
            }
            // Three type strings share the phone row. Its title is the localised phone label
            // whether or not the item is verified.
            case "account_kit":
            case "firebase_phone":
            case "digits": {
                drawableId = R.drawable.verification_phone;

                title = context.getString(R.string.verification_phone_number);
                if (verified) {
                    status = context.getString(R.string.verification_verified);
                    iconBackColorId = R.color.verification_phone;
                } else {
                    iconBackColorId = R.color.verification_default;
                }
                break;
            }
            case "email": {
                drawableId = R.drawable.verification_email;
                title = context.getString(R.string.verification_email);
                if(verified)
                {
                    status = context.getString(R.string.verification_verified);
                    iconBackColorId = R.color.verification_email;
                } else {
                    iconBackColorId = R.color.verification_default;
                }
                break;
            }
            default: {
                iconBackColorId = R.color.verification_default;
                break;
            }
        }


        TextView titleTextView = (TextView) view.findViewById(R.id.tv_verification_item_title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        TextView statusTextView = (TextView) view.findViewById(R.id.tv_verification_item_subtitle);
        if (statusTextView != null) {
            // An empty status means unverified, because every unverified branch and the default
            // case leave it empty. The not-verified text and its colour are set here, and verified
            // rows keep the layout's own text colour.
            if(TextUtils.isEmpty(status)) {
                status=context.getResources().getString(R.string.verification_not_verified);
                statusTextView.setTextColor(context.getResources().getColor(R.color.verification_text_not_verified));
            }
            statusTextView.setText(status);
        }
        ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_verification_item_icon);
        if (iconImageView != null) {

            // The cast requires the icon's background to be a GradientDrawable; any other drawable
            // type throws ClassCastException.
            GradientDrawable bgShape = (GradientDrawable) iconImageView.getBackground();
            if(bgShape != null) {
                bgShape.setColor(context.getResources().getColor(iconBackColorId));
            }
            iconImageView.setImageResource(drawableId);
            // Google gets extra styling. A verified row gets a 1-pixel stroke in the default
            // colour around its background, and an unverified row has its icon tinted solid white.
            if(reasonType.equals("google_plus"))
            {
                if(verified) {
                    if(bgShape != null) {
                        bgShape.setStroke(1, context.getResources().getColor(R.color.verification_default));
                    }
                } else {
                    iconImageView.setColorFilter(context.getResources().getColor(R.color.tw__solid_white));
                }
            }
        }
        View rootView = view.findViewById(R.id.rl_verification_item_root);
        if(rootView != null) {
            // The type string becomes the tag of the root child view, so code holding that view
            // can read which verification it stands for.
            rootView.setTag(reasonType);
        }
        return view;
    }
}
