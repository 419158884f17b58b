/*
 * Shows one user per page from a warehouse list, with the warehouse's pager ad board mixing in ad
 * pages. The current user's name, info and status sit over the friend, video chat, favorite and
 * message buttons. The suggestions flag picks the warehouse, and the premium flag picks which list
 * and ad board inside it the offset, board and adapter registration use. Clicks act on the current
 * advertised position, turned into a raw position for the warehouse's friendship and like toggles.
 * When the data set empties, the host activity is finished.
 */
package chat.meet.date.me.photogallery;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeViewPagerFragment;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.pojos.MiniProfileUser;
import chat.meet.date.me.utils.ServerJSONDialogUtils;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.helpers.VideoChatPermissionManager;

import org.json.JSONObject;

import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.adapter.NativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.model.IFriendable;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.view.NetworkImageView;
import pelmelin.core.warehouse.MiniProfileWarehouse;
import pelmelin.core.warehouse.helper.FriendshipHelper;
import pelmelin.core.warehouse.helper.ProfileLikeHelper;
import tr.com.pelmelin.support.permission.PermissionManager;

/**
 * Pager of mini profiles over the meet-new-friends users, or the suggestions; premium pages the
 * premium strip.
 * Raw positions index the chosen user list, without ad pages.
 */
public class MiniProfilePagerFragment extends DateMeViewPagerFragment<MiniProfileUser> {

    /**
     * Argument keys read back in onExtractArguments; the raw position uses the base class's key.
     */
    private static final String ARG_PREMIUM = "premium";
    private static final String ARG_SUGGESTIONS = "suggestions";

    @BindView(R.id.img_friend)
    ImageView mImgFriend;
    @BindView(R.id.img_videochat)
    ImageView mImgVideochat;
    @BindView(R.id.img_videochat_holder)
    FrameLayout videochatHolder;
    @BindView(R.id.img_favorite)
    ImageView mImgFavorite;
    @BindView(R.id.img_message)
    ImageView mImgMessage;
    @BindView(R.id.ll_suggestions_bottom_holder)
    LinearLayout mLlSuggestionsBottomHolder;
    @BindView(R.id.txt_user_info_header)
    TextView mTxtUserInfoHeader;
    @BindView(R.id.txt_user_info_text)
    TextView mTxtUserInfoText;
    @BindView(R.id.txt_user_info_text2)
    TextView mTxtUserInfoText2;
    @BindView(R.id.RootView)
    RelativeLayout mRootView;

    /**
     * Both flags must be read before the first getWarehouse call, because the warehouse is picked
     * once and kept.
     */
    private boolean mPremium;
    private boolean mSuggestions;
    private MiniProfileWarehouse<MiniProfileUser> mWarehouse;
    private MiniProfilePagerAdapter mPagerAdapter;
    /**
     * Starts collapsed and is flipped by taps on the status. renderForPosition does not reset it,
     * so the expanded state carries over to later pages.
     */
    private boolean mStatusExpanded;
    private Unbinder unbinder;

    /**
     * rawPosition indexes the chosen user list without ad pages. The premium and suggestions flags
     * pick that list.
     */
    public static MiniProfilePagerFragment newInstance(int rawPosition, boolean premium, boolean suggestions) {
        MiniProfilePagerFragment fragment = new MiniProfilePagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RAW_POSITION, rawPosition);
        args.putBoolean(ARG_PREMIUM, premium);
        args.putBoolean(ARG_SUGGESTIONS, suggestions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        mPremium = args.getBoolean(ARG_PREMIUM);
        mSuggestions = args.getBoolean(ARG_SUGGESTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutId's layout; the views can be bound only after that.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // With the server's video chat switch off, the whole video chat button holder is hidden.
        videochatHolder.setVisibility(ServerConfiguredSwitch.isVideoChatEnabled() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public int getRawPosition() {
        // The board's strategy maps a pager position that counts ad pages to the user's index in
        // the list.
        return getPagerAdBoard().getStrategy().getRawPosition(mCurrentAdvertisedPosition);
    }

    private MiniProfileUser getCurrentUser() {
        return getPagerAdBoard().getStrategy().getItemAtPosition(mCurrentAdvertisedPosition);
    }

    @Override
    protected void renderForPosition(int advertisedPosition) {
        // The header adds the age only when it is positive: age 0 gives "NAME", and age 25 gives
        // "NAME, 25". The info line falls back to the city when the info is null or empty.
        MiniProfileUser user = getPagerAdBoard().getStrategy().getItemAtPosition(advertisedPosition);
        String header = user.getDisplayName();
        if (user.getAge() > 0) {
            header += ", " + user.getAge();
        }
        mTxtUserInfoHeader.setText(header);
        mTxtUserInfoText.setText(TextUtils.isEmpty(user.getInfo()) ? user.getCity() : user.getInfo());
        mTxtUserInfoText2.setText(user.getStatus());
        mTxtUserInfoText2.setVisibility(TextUtils.isEmpty(user.getStatus()) ? View.GONE : View.VISIBLE);
        // The friend button is selected for any friendship status except not-friend, for example a
        // pending request.
        mImgFriend.setSelected(user.getFriendshipStatus() != IFriendable.FRIENDSHIP_NOT_FRIEND);
        mImgFavorite.setImageResource(user.isLiked()
                ? R.drawable.selector_mini_profile_liked_photo
                : R.drawable.selector_mini_profile_like_photo);
    }

    @Override
    protected void hideControllers() {
        mLlSuggestionsBottomHolder.setVisibility(View.GONE);
    }

    @Override
    protected void displayControllers() {
        mLlSuggestionsBottomHolder.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.img_friend)
    public void toggleFriendship() {
        // Acts on the user's raw position in the premium or regular list. A server-sent dialog
        // JSON is shown as a dialog, and a network failure shows the generic connection toast.
        getWarehouse().toggleFriendship(this, mPremium, getRawPosition(), true,
                new FriendshipHelper.OnToggleFriendshipResponseListener() {
                    @Override
                    public void onJsonDialogExist(JSONObject jsonObject) {
                        ServerJSONDialogUtils.show(getActivity(), jsonObject);
                    }

                    @Override
                    public void onError() {
                        DateMeUtils.showToast(getActivity(), getString(R.string.error_check_internet_connection));
                    }

                    @Override
                    public void onPrivacyError(String message) {
                        DateMeUtils.showToast(getActivity(), message);
                    }

                    @Override
                    public void onSuccess(String message) {
                        DateMeUtils.showToast(getActivity(), message);
                    }
                });
    }

    @OnClick(R.id.img_videochat)
    public void startVideochat() {
        // The user is taken before the permission flow, so the call after a grant goes to the user
        // shown at the tap even if the page has changed.
        final MiniProfileUser user = getCurrentUser();
        if (VideoChatPermissionManager.hasVideoPermission(getActivity())) {
            // Integer.parseInt throws NumberFormatException when the user id is not numeric.
            VideoChatHelper.initiateCallFromProfile(getView(), getActivity(), Integer.parseInt(user.getUserId()),
                    getFragmentManager());
        } else {
            VideoChatPermissionManager.startVideoPermissionFlow(getActivity(), false, new PermissionManager.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    VideoChatHelper.initiateCallFromProfile(getView(), getActivity(), Integer.parseInt(user.getUserId()),
                            getFragmentManager());
                }

                // A denial does nothing; only a blocked permission shows the explanation dialog.
                @Override
                public void onPermissionDenied() {
                }

                @Override
                public void onPermissionBlocked() {
                    VideoChatPermissionManager.displayVideoPermissionBlockedDialog(getActivity());
                }
            });
        }
    }

    @OnClick(R.id.img_favorite)
    public void toggleLike() {
        // Uses the same raw position and list as the friendship toggle. Errors show the server's
        // text instead of a fixed message.
        getWarehouse().toggleLike(this, mPremium, getRawPosition(), true,
                new ProfileLikeHelper.OnToggleLikeResponseListener() {
                    @Override
                    public void onJsonDialogExist(JSONObject jsonObject) {
                        ServerJSONDialogUtils.show(getActivity(), jsonObject);
                    }

                    @Override
                    public void onError(String info) {
                        DateMeUtils.showToast(getActivity(), info);
                    }

                    @Override
                    public void onSuccess(String info) {
                        DateMeUtils.showToast(getActivity(), info);
                    }
                });
    }

    @OnClick(R.id.img_message)
    public void sendMessage() {
        MiniProfileUser user = getCurrentUser();
        ChatActivity.startActivity(getActivity(), 0, user.getUsername(), user.getUserId());
    }

    /**
     * Shows the whole status, or one line again.
     */
    @OnClick(R.id.txt_user_info_text2)
    public void toggleStatus() {
        mStatusExpanded = !mStatusExpanded;
        // Integer.MAX_VALUE shows every line; 1 collapses the status back to one line.
        mTxtUserInfoText2.setMaxLines(mStatusExpanded ? Integer.MAX_VALUE : 1);
    }

    /**
     * Ad pages need nothing from this fragment once they are rendered.
     */
    @Override
    public void onNativeAdRendered(NativeAdProviderType type, View adView) {
    }

    @Override
    public void onNativeAdRenderedAsync(NativeAdProviderType type, View adView) {
    }

    /**
     * getActivity is null once the fragment is detached; then there is no host to finish.
     */
    @Override
    protected void onEmptyDataSet() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public MiniProfileWarehouse<MiniProfileUser> getWarehouse() {
        if (mWarehouse == null) {
            // The choice is fixed at the first call. Changing mSuggestions afterwards does not
            // switch the warehouse.
            mWarehouse = mSuggestions ? DateMeApplication.getInstance().getSuggestionWarehouseFactory().getInstance()
                    : DateMeApplication.getInstance().getMeetNewFriendsWarehouseFactory().getInstance();
        }
        return mWarehouse;
    }

    @Override
    protected void setWarehouseOffset(int offset) {
        // The offset is set on the premium or the regular list, matching the board that the pager
        // shows.
        getWarehouse().setOffset(mPremium, offset);
    }

    @Override
    protected ListAdBoard<MiniProfileUser> getPagerAdBoard() {
        return getWarehouse().getPagerAdBoard(mPremium);
    }

    @Override
    protected void registerPagerAdapter() {
        // Register and unregister must pass the same premium flag and adapter so that the
        // warehouse drops the same registration.
        getWarehouse().registerAdapter(mPremium, getPagerAdapter());
    }

    @Override
    protected void unregisterPagerAdapter() {
        getWarehouse().unregisterAdapter(mPremium, getPagerAdapter());
    }

    @Override
    protected MiniProfilePagerAdapter getPagerAdapter() {
        if (mPagerAdapter == null) {
            // Built once over the board for the current premium flag; the same instance is
            // registered and unregistered.
            mPagerAdapter = new MiniProfilePagerAdapter(getActivity(), getPagerAdBoard());
        }
        return mPagerAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mini_profile;
    }

    /**
     * One profile photo per page.
     */
    static class MiniProfilePagerAdapter extends NativeAdPagerAdapter<MiniProfileUser> {

        MiniProfilePagerAdapter(Context context, ListAdBoard<MiniProfileUser> adBoard) {
            super(context, adBoard);
        }

        @Override
        protected View instantiateItem(ViewGroup container, MiniProfileUser item) {
            View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_suggestion_item, container, false);
            container.addView(itemLayout);
            NetworkImageView imageView = (NetworkImageView) itemLayout.findViewById(R.id.img_photo);
            // The avatar shows while the photo loads, and also when there is no photo to show.
            imageView.setDefaultImageResId(R.drawable.user_avatar);
            imageView.setImageUrl(item.getProfilePhotoUrl(), DateMeApplication.getInstance().getImageLoader());
            return itemLayout;
        }

        @Override
        protected void setNativeAdIndex(ScheduledNativeAd ad) {
        }
    }
}
