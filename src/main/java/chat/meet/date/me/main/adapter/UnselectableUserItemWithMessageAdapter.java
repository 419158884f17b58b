/*
 * Shows the same user rows as its parent adapter but makes the whole row clickable. Tapping a row
 * opens that user's profile with shared-element transitions. For hidden users, any tap shows a
 * dialog instead, built from the warehouse's JSON template and filled with the user's name and
 * photo URL. Taps on the chat panel of visible users still reach the parent's compose flow.
 */
package chat.meet.date.me.main.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.pojos.UserItemWithMessage;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.utils.ServerJSONDialogUtils;

import org.json.JSONObject;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.warehouse.base.HiddenItemWarehouse;

public class UnselectableUserItemWithMessageAdapter extends UserItemWithMessageAdapter<UserItemWithMessage> {

    /**
     * Holds the dialog template used when a hidden user's row is tapped.
     */
    private HiddenItemWarehouse mWareHouse;

    public UnselectableUserItemWithMessageAdapter(Activity activity, ListAdBoard<UserItemWithMessage> board, HiddenItemWarehouse hiddenItemWarehouse) {
        super(activity, board);
        mWareHouse = hiddenItemWarehouse;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_user_action, parent, false);
        return new SearchFriendViewHolder(view);
    }

    public class SearchFriendViewHolder extends FriendsViewHolder {

        public SearchFriendViewHolder(View itemView) {
            super(itemView);
            // The parent holder listens only on the right panel. Adding the row itself here sends
            // both views to the onClick below.
            mSelf.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This check runs first, so a hidden user gets the dialog whichever view was tapped,
            // the chat panel included.
            if (mItem.isHidden()) {
                JSONObject dialogJSON = ServerJSONDialogUtils.replaceParameters(mWareHouse.getHiddenDialogJSON(), mItem.getUsername(), mItem.getPhotoUrl());
                ServerJSONDialogUtils.show(getContext(), dialogJSON);
            } else if (view.getId() == R.id.self) {
                // Copies the current photo and title styling so ProfileActivity can animate from
                // this row. The photo is copied only once it has loaded as a BitmapDrawable.
                ProfileActivityAnimation profileActivityAnimation = new ProfileActivityAnimation(3);
                profileActivityAnimation.setProfilePhoto(mSelf.mIvProfilePhoto.getDrawable());
                profileActivityAnimation.setUsernameTextSize(mSelf.mTvTitle.getTextSize());
                profileActivityAnimation.setUsernameTextColor(mSelf.mTvTitle.getCurrentTextColor());
                Typeface usernameTypeface = mSelf.mTvTitle.getTypeface();
                // A TextView can report a null typeface; the NORMAL style is used in that case.
                if (usernameTypeface == null) {
                    profileActivityAnimation.setUsernameTypeface(Typeface.NORMAL);
                } else {
                    profileActivityAnimation.setUsernameTypeface(usernameTypeface.getStyle());
                }
                // The photo and the title are paired with the transition names profile_photo and
                // username, so the profile screen can animate from this row.
                ProfileActivity.startActivity((Activity) getContext(), mItem.getUsername(), mItem.getUserId(), profileActivityAnimation, null, Pair.create((View) mSelf.mIvProfilePhoto, "profile_photo"), Pair.create((View) mSelf.mTvTitle, "username"));
            } else {
                super.onClick(view);
            }
        }
    }
}
