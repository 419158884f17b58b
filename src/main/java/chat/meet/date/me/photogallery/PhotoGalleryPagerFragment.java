/*
 * Shows one user's photos as a swipeable pager with native ad pages mixed in, along with like and
 * comment controls and a toolbar menu for the current page. Photos and the ad board come from a
 * PhotosWarehouse looked up by the user id and photo order taken from the fragment arguments. The
 * fragment also implements the warehouse listener callbacks for a toggled like, a deleted photo
 * and server response keys. Pages are addressed by two positions: the advertised position counts
 * every pager page including ads, while the raw position indexes the warehouse's photos, and the
 * ad strategy converts between them. The host activity must implement
 * CommentsFragmentInteractionListener, which receives requests to open and close comments.
 */
package chat.meet.date.me.photogallery;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.ads.AdConsentActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeViewPagerFragment;
import chat.meet.date.me.core.dialog.DialogGeneralMessages;
import chat.meet.date.me.core.dialog.DialogReportUser;
import chat.meet.date.me.core.utils.DatemeAnimationUtils;
import chat.meet.date.me.pojos.UserPhoto;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.utils.ForceMailActivity;
import chat.meet.date.me.utils.ForceTermsActivity;
import chat.meet.date.me.utils.NdUserReportManager;
import chat.meet.date.me.utils.ServerJSONDialogUtils;
import chat.meet.date.me.utils.forceupdate.ForceRateActivity;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.JSONKeyChecker;
import pelmelin.core.warehouse.APhotosWarehouse;
import pelmelin.core.warehouse.PhotosWarehouse;
import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.helper.BlockReportHelper;

/**
 * Photo Gallery Pager Fragment
 */

public class PhotoGalleryPagerFragment extends DateMeViewPagerFragment<UserPhoto> implements APhotosWarehouse.PhotosWarehouseListener, DialogGeneralMessages.OnGeneralDialogResult {

    private static final String ARG_USERNAME = "username";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_ORDER = "order";
    /**
     * Key under which the title captured in onCreate survives recreation.
     */
    private static final String STATE_TITLE = "title";
    private static final String TAG_DIALOG_DELETE_PHOTO = "delete_photo";
    private static final String TAG_DIALOG_SET_AS_PROFILE_PHOTO = "";
    private String mUsername;
    private String mUserId;
    private String mTitleBackup;
    /**
     * Sort order passed to the warehouse factory; together with the user id it selects which
     * warehouse instance this fragment shows.
     */
    private String mPhotoOrder;
    private PhotoGalleryPagerAdapter<UserPhoto> mPagerAdapter;
    private PhotosWarehouse<UserPhoto> mWarehouse;
    @BindView(R.id.iv_like)
    ImageView mIvLike;
    @BindView(R.id.txt_like_count)
    TextView mTxtLikeCount;
    @BindView(R.id.txt_comment_count)
    TextView mTxtCommentCount;
    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;
    @BindView(R.id.ll_photogallery_bottom_holder)
    LinearLayout mLlPhotogalleryBottomHolder;

    /**
     * The host activity, set in onAttach and cleared in onDetach; the touch and comment handlers
     * use it without a null check.
     */
    private CommentsFragmentInteractionListener mListener;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Stores the arguments that onExtractArguments reads back. The initial position goes under the
     * literal "position" key rather than one of this class's constants.
     */
    public static PhotoGalleryPagerFragment newInstance(String username, String userId, int initialPosition, String order) {
        final PhotoGalleryPagerFragment f = new PhotoGalleryPagerFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_USER_ID, userId);
        args.putInt("position", initialPosition);
        args.putString(ARG_ORDER, order);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Menu contents depend on whether the current page is an ad or a photo, so the menu is
        // rebuilt through supportInvalidateOptionsMenu whenever that changes.
        setHasOptionsMenu(true);
        // The activity's current title is taken first, and a value saved by a previous instance
        // then replaces it, keeping the title from before any recreation.
        mTitleBackup = getActivity().getTitle().toString();
        if (savedInstanceState != null) {
            mTitleBackup = savedInstanceState.getString(STATE_TITLE, mTitleBackup);
        }
    }

    @Override
    protected void onExtractArguments(Bundle bundle) {
        super.onExtractArguments(bundle);
        mUsername = getArguments().getString(ARG_USERNAME);
        mUserId = getArguments().getString(ARG_USER_ID);
        mPhotoOrder = getArguments().getString(ARG_ORDER);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the activity, instead of failing
            // later inside a touch or click handler.
            mListener = (CommentsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CommentsFragmentInteractionListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        final AdStrategy<UserPhoto> strategy = getWarehouse().getPagerAdBoard().getStrategy();

        // On an ad page, the native-ad menu is inflated only when the ad's provider belongs to the
        // AdMob or Facebook group; other providers get no menu items.
        if (strategy.isNativeAd(mCurrentAdvertisedPosition)) {
            if ((strategy.getNativeAdProvider(mCurrentAdvertisedPosition).group
                    == NativeAdProviderType.ADMOB.group)
                    || (strategy.getNativeAdProvider(mCurrentAdvertisedPosition).group
                            == NativeAdProviderType.FACEBOOK.group)) {
                menuInflater.inflate(R.menu.menu_native_ad, menu);
            }
        } else if (getWarehouse().isInitialized()) {
            menuInflater.inflate(R.menu.menu_photo_gallery, menu);

            // Compares the gallery owner's username with the logged-in one. For another user's
            // photos, the profile-photo and delete actions are hidden and report stays; for one's
            // own photos, report is hidden.
            if (!mUsername.equals(DateMeApplication.getInstance()
                    .getSessionSharedPreferencesManager().getUsername())) {
                menu.findItem(R.id.action_make_profile_photo).setVisible(false);
                menu.findItem(R.id.action_delete_photo).setVisible(false);
                menu.findItem(R.id.action_go_to_profile).setVisible(false);
            } else {
                menu.findItem(R.id.action_go_to_profile).setVisible(false);
                menu.findItem(R.id.action_report_user).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            // Moves past the ad page: forward normally, but backward when the ad is the last page.
            // For example, with 5 pages an ad at position 4 moves to 3, and an ad at position 2
            // moves to 3.
            case R.id.action_cancel:
                if (mCurrentAdvertisedPosition == getWarehouse().getPagerAdBoard()
                        .getStrategy().getCount() - 1) {
                    mViewPager.setCurrentItem(mCurrentAdvertisedPosition - 1, true);
                } else {
                    mViewPager.setCurrentItem(mCurrentAdvertisedPosition + 1, true);
                }

                break;
            case R.id.action_go_to_profile:
                ProfileActivity.startActivity(getActivity(), mUsername, mUserId);
                break;
            case R.id.action_make_profile_photo:
                openMakePhotoPhotoDialog();
                break;
            case R.id.action_delete_photo:
                openDeletePhotoDialog();
                break;
            case R.id.action_report_user:
                showReportUserDialog();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Display report user dialog
     */
    private void showReportUserDialog() {
        final FragmentTransaction fragmentTransaction =
                getChildFragmentManager().beginTransaction();
        final Fragment prev =
                getChildFragmentManager().findFragmentByTag("ReportUserDialog");

        // Removing any existing dialog with this tag in the same transaction keeps only one report
        // dialog open; the back stack entry lets Back dismiss it.
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        final DialogReportUser dialog = DialogReportUser.newInstance(NdUserReportManager.getInstance()
                .getReportOptions());
        dialog.setListener((option, description, isBlock) -> {
            // Only the block case sends a request; the chosen option is not used, and without
            // isBlock nothing is sent.
            if (isBlock) {
                BlockReportHelper.blockReportUser(getVolleyProxy(), mUserId, mUsername,
                        description, true, getClass().getSimpleName(), (jsonObject, cacheHit, cacheSameFlag) -> {
                            // The toast shows the "flash" field from the server response.
                            final String message = jsonObject.optString("flash");
                            Toast.makeText(getNonNullContext(), message, Toast.LENGTH_LONG).show();
                        });
            }
        });

        dialog.show(fragmentTransaction, "ReportUserDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, mTitleBackup);
    }

    @Override
    protected void renderForPosition(int advertisedPosition) {
        final AdStrategy<UserPhoto> strategy = getWarehouse().getPagerAdBoard().getStrategy();

        final UserPhoto userPhoto;
        // For an out-of-range position, the pager goes back to page 0 and the like and comment
        // views are not updated on this call.
        try {
            userPhoto = strategy.getItemAtPosition(advertisedPosition);
        } catch (IndexOutOfBoundsException e) {
            // position out of range
            mViewPager.setCurrentItem(0);
            return;
        }

        // The liked state picks the liked or not-liked selector; both counts are shown as plain
        // integers.
        mIvLike.setImageResource(userPhoto.isLiked()
                ? R.drawable.selector_mini_profile_liked_photo
                : R.drawable.selector_mini_profile_like_photo);
        mTxtLikeCount.setText(String.valueOf(userPhoto.getLikeCount()));
        mTxtCommentCount.setText(String.valueOf(userPhoto.getCommentCount()));
    }

    @Override
    protected void hideControllers() {
        // Invalidating the menu makes onCreateOptionsMenu run again for the page now shown, here
        // while the bottom controls are hidden.
        getActivity().supportInvalidateOptionsMenu();
        mLlPhotogalleryBottomHolder.setVisibility(View.GONE);
    }

    @Override
    protected void displayControllers() {
        getActivity().supportInvalidateOptionsMenu();
        // The same menu refresh runs when the bottom like and comment bar returns.
        mLlPhotogalleryBottomHolder.setVisibility(View.VISIBLE);
    }

    @Override
    protected PhotoGalleryPagerAdapter<UserPhoto> getPagerAdapter() {
        // Created once and reused; it is built on the warehouse's pager ad board, so the adapter
        // and the fragment read the same strategy.
        if (mPagerAdapter == null) {
            mPagerAdapter = new PhotoGalleryPagerAdapter<>(getActivity(),
                    getWarehouse().getPagerAdBoard());
        }

        return mPagerAdapter;
    }

    @Override
    protected void onEmptyDataSet() {
        // getActivity() is null once the fragment is detached, and finish may throw an
        // IllegalStateException. Both are swallowed because there is then nothing left to close.
        try {
            getActivity().finish();
        } catch (NullPointerException | IllegalStateException exception) {
            // nothing to finish
        }
    }

    @Override
    public PhotosWarehouse<UserPhoto> getWarehouse() {
        // The lookup uses mUserId and mPhotoOrder, so it must not run before onExtractArguments
        // has set them; later calls return the cached instance.
        if (mWarehouse == null) {
            mWarehouse = DateMeApplication.getInstance().getPhotosWarehouseFactory().
                    getInstance(mUserId, mPhotoOrder);
        }
        return mWarehouse;
    }

    @Override
    protected void onNativeAdPageSelected(int position, NativeAdProviderType type) {
        // Guarded because a page can be selected after the fragment has left its activity.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onNativeAdRendered(NativeAdProviderType type, View adView) {
        // AdMob ad views get a top padding equal to the status bar height and keep their other
        // padding; other providers are left as rendered.
        if (type.group == NativeAdProviderType.ADMOB.group) {
            adView.setPadding(adView.getPaddingLeft(),
                    ContextUtils.getStatusBarHeight(getActivity()),
                    adView.getPaddingRight(), adView.getPaddingBottom());
        }
    }

    @Override
    public void onNativeAdRenderedAsync(NativeAdProviderType type, View adView) {
        // Async rendering can finish after detachment, so the menu refresh and the padding step
        // both run only while an activity is attached.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
            onNativeAdRendered(type, adView);
        }
    }

    @Override
    public void onPhotoLikeToggled(int rawPosition) {
        // The warehouse reports a raw photo index. Converting it shows whether the toggled photo
        // is the one on screen, and only then does a like or dislike pulse play over the root
        // layout.
        final int advertisedPosition = getPagerAdBoard().getStrategy()
                .getAdvertisedPosition(rawPosition);
        if (advertisedPosition == mCurrentAdvertisedPosition) {
            final UserPhoto photo = getPagerAdBoard().getStrategy().getItemAtPosition(advertisedPosition);

            if (photo.isLiked()) {
                DatemeAnimationUtils.pulseAnimation(mRlRoot, R.drawable.photo_like_anim);
            } else {
                DatemeAnimationUtils.pulseAnimation(mRlRoot, R.drawable.photo_dislike_anim);
            }
        }
    }

    @Override
    public void onPhotoDeleted(int rawPosition) {
        // Leaves the screen only once the strategy reports no pages at all.
        if (getWarehouse().getPagerAdBoard().getStrategy().getCount() == 0) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        final View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        // Binding runs on the view the base class inflated, so every bound id must exist in the
        // layout from getLayoutId.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references so the fragment does not keep a destroyed view;
        // onCreateView binds again if the view is recreated.
        unbinder.unbind();
    }

    @OnTouch(R.id.viewPager)
    public boolean onViewPagerTouch() {
        // Returning false leaves the touch unconsumed, so the pager still scrolls while comments
        // close.
        mListener.closeComments();
        return false;
    }

    @OnClick(R.id.iv_like)
    public void toggleLike() {
        // The like applies to the photo on the current page, addressed in the warehouse by its raw
        // index.
        final int rawPosition = getPagerAdBoard().getStrategy().getRawPosition(mCurrentAdvertisedPosition);
        getWarehouse().toggleLike(rawPosition, true);
    }

    @OnClick(R.id.iv_comment)
    public void openComments() {
        // The host activity receives the photo's id and its current comment count.
        final UserPhoto photo = getWarehouse().getPagerAdBoard().getStrategy()
                .getItemAtPosition(mCurrentAdvertisedPosition);
        mListener.openComments(photo.getId(), photo.getCommentCount());
    }

    private void openDeletePhotoDialog() {
        final Resources res = getResources();
        final DialogGeneralMessages dialog = DialogGeneralMessages.newInstance(res.getString(R.string.delete_photo),
                res.getString(R.string.delete_photo_confirmation),
                res.getString(R.string.delete_uppercase),
                res.getString(R.string.cancel_uppercase));
        dialog.setListener(this);
        // Shown on the activity's fragment manager; the tag comes back in generalDialogResult to
        // choose the action.
        dialog.show(getActivity().getSupportFragmentManager(), TAG_DIALOG_DELETE_PHOTO);
    }

    private void openMakePhotoPhotoDialog() {
        final Resources res = getResources();
        final DialogGeneralMessages dialog = DialogGeneralMessages.newInstance(res.getString(R.string.profile_photo),
                res.getString(R.string.make_profile_photo_confirmation),
                res.getString(R.string.set_uppercase),
                res.getString(R.string.cancel_uppercase));
        dialog.setListener(this);
        dialog.show(getActivity().getSupportFragmentManager(),
                TAG_DIALOG_SET_AS_PROFILE_PHOTO);
    }

    @Override
    public void generalDialogResult(String tag, boolean yes) {
        // A declined dialog changes nothing.
        if (!yes) {
            return;
        }

        // Acts on whichever page is current when the dialog is confirmed, converted to its raw
        // photo index.
        final int rawPosition = getPagerAdBoard().getStrategy().getRawPosition(mCurrentAdvertisedPosition);
        switch (tag) {
            case TAG_DIALOG_DELETE_PHOTO:
                getWarehouse().deletePhoto(rawPosition);
                break;
            case TAG_DIALOG_SET_AS_PROFILE_PHOTO:
                getWarehouse().setAsProfilePhoto(rawPosition);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoreDataLoaded(Warehouse warehouse) {

    }

    @Override
    public void onKeyExists(String key, JSONObject value) {
        // Each key names a server instruction found in a response and opens the matching screen or
        // dialog with its JSON value; other keys are ignored.
        switch (key) {
            case "show_json_dialog":
                ServerJSONDialogUtils.show(getActivity(), value);
                break;
            case "force_rate":
                ForceRateActivity.startActivity(getActivity(), value);
                break;
            case "force_terms":
                ForceTermsActivity.startActivity(getActivity(), value);
                break;
            case "force_mail":
                ForceMailActivity.startActivity(getActivity(), value);
                break;
            case "force_adconcent":
                AdConsentActivity.startActivity(getActivity(), value);
                break;
            case "have_call_waiting":
                VideoChatHelper.checkCall(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    protected Map<String, JSONKeyChecker> getJSONKeyCheckers() {
        // Registers this fragment for the same six keys handled in onKeyExists; a new key needs an
        // entry in both places to reach its case.
        Map<String, JSONKeyChecker> map = new HashMap<>();
        map.put("show_json_dialog", this);
        map.put("force_rate", this);
        map.put("force_terms", this);
        map.put("force_mail", this);
        map.put("force_adconcent", this);
        map.put("have_call_waiting", this);
        return map;
    }

    @Override
    public int getLayoutId() {
        // The layout inflated by the base onCreateView; it must contain the ids used by the
        // @BindView, @OnClick and @OnTouch members.
        return R.layout.fragment_photo_gallery;
    }
}
