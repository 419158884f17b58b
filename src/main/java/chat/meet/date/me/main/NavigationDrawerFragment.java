/*
 * Shows a navigation drawer as a ListView. Its first row is a profile header with a downsampled
 * wallpaper, optionally followed by an App of the Day header, then a menu built once in onCreate,
 * which has a VIP row only when subscriptions are available. Row taps go through selectItem, which
 * turns list positions into the numbering passed to the host activity; onAttach requires that
 * activity to implement NavigationDrawerCallbacks. panelRequest fetches a server panel, and its
 * listener updates badge counts, adds or removes the video chat row and sets mVideoChatListOffset,
 * which selectItem, getArrayPosition and the adapter all read. The header's name, location and
 * photo come from the profile warehouse through onProfileEdited.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.ads.AppOfTheDayActivity;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeWarehouseFragment;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.iab.subscription.SubscriptionManager;
import chat.meet.date.me.pojos.UserProfile;

import com.android.volley.Request;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.migration.AdSDKManager;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.view.BezelImageView;
import pelmelin.core.view.NetworkImageView;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.OwnerProfileWarehouseListener;
import pelmelin.core.warehouse.ProfileWarehouse;
import pelmelin.core.warehouse.base.Warehouse;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends DateMeWarehouseFragment implements OwnerProfileWarehouseListener {

    private static final String TAG = NavigationDrawerFragment.class.getSimpleName();

    private static final String PREFIX_BACKGROUND_APP_OF_THE_DAY = "http://static.example/media/images/appoftheday/appoftheday";
    private static final String POSTFIX_BACKGROUND_APP_OF_THE_DAY = ".jpg";

    /**
     * Static, so the chosen image survives new fragment instances in the same process; 0 means
     * none is chosen yet, and checkAppOfTheDayVisibility then picks 1 to 5.
     */
    public static int mAppOfTheDayBackgroundNumber;
    /**
     * 1 while the App of the Day header is shown in the list, otherwise 0.
     */
    private int mAppOfTheDayIndex;
    /**
     * 0 while the video chat row is in the list, -1 while it is not.
     */
    private int mVideoChatListOffset = -1;
    /**
     * Root view returned by onCreateView and set to null in onDestroyView, which is why
     * setItemAsSelected and checkAppOfTheDayVisibility test it.
     */
    private ListView mDrawerListView;
    /**
     * Set in onAttach and cleared in onDetach; selectItem and the panel listener skip the host
     * while it is null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Menu rows in display order, kept across view recreation. Several methods hard-code indexes
     * into it, so the insertion order in onCreate must stay in step with selectItem,
     * getArrayPosition and the panel listener.
     */
    private List<NavigationDrawerItem> mDrawerItemList;
    private NavigationDrawerAdapter mAdapter;
    private View mHeaderView;
    /**
     * Non-null only while the App of the Day header is part of the list.
     */
    private View mAppOfTheDayView;

    /**
     * These three are bound against the header view in onCreateView and set back to null by unbind
     * in onDestroyView.
     */
    @BindView(R.id.profile_image)
    BezelImageView mProfileImage;
    @BindView(R.id.tv_text1)
    TextView mNameTextView;
    @BindView(R.id.tv_location)
    TextView mLocationTextView;

    /**
     * Fetched lazily by getWarehouse; onProfileEdited reads it without a null check.
     */
    private ProfileWarehouse<UserProfile> mWarehouse;
    private Unbinder unbinder;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled only when empty, so a list that already holds counts or the video chat row is not
        // rebuilt.
        if (mDrawerItemList == null) {
            mDrawerItemList = new ArrayList<NavigationDrawerItem>();
            if (SubscriptionManager.isSubscriptionAvailable()) {
                // Subscribed users see the VIP member label and others the become-VIP prompt;
                // while this row is present, every later item sits one index higher.
                int tip = SubscriptionManager.isUserSubscribed() ? R.string.vip_member_big_txt
                        : R.string.become_vip;
                mDrawerItemList.add(new NavigationDrawerItem(tip, R.drawable.selector_become_vip, false));
            }

            mDrawerItemList.add(new NavigationDrawerItem(R.string.meet_new_friends, R.drawable.selector_meet_new_friends, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.popular_photos, R.drawable.selector_photo_stream, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.suggestions, R.drawable.selector_suggestions, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.messages, R.drawable.selector_messages, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.friends, R.drawable.selector_my_contacts, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.visitors, R.drawable.selector_visitors, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.favorites, R.drawable.selector_favorites, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.notifications, R.drawable.selector_notifications, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.get_coins, R.drawable.icon_videocall_coin_24_dp, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.settings, R.drawable.selector_settings, false));
            mDrawerItemList.add(new NavigationDrawerItem(R.string.feedback, R.drawable.selector_feedback, false));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        // Positions here include header rows, so the profile header is 0 and an App of the Day
        // header is 1.
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // Inflated with the list as parent so it gets AbsListView.LayoutParams, which
        // decodeSampledBitmapFromResource and the layout listener below write to.
        mHeaderView = inflater.inflate(R.layout.header_navigation_drawer, mDrawerListView, false);

        // setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable
        // with the same effect.
        if (Build.VERSION.SDK_INT >= 16) {
            mHeaderView.setBackground(new BitmapDrawable(getResources(),
                    decodeSampledBitmapFromResource(mHeaderView, getResources(), R.drawable.navigation_drawer_wallpaper)));
        } else {
            mHeaderView.setBackgroundDrawable(new BitmapDrawable(getResources(), decodeSampledBitmapFromResource(mHeaderView, getResources(),
                    R.drawable.navigation_drawer_wallpaper)));
        }

        // Must run after the header is inflated, because the bound views live inside it.
        unbinder = ButterKnife.bind(this, mHeaderView);

        mProfileImage.setDefaultImageResId(R.drawable.user_avatar);

        // After the first layout pass, the header grows by the status bar height and its top
        // padding grows by the same amount, keeping its content below the status bar. The listener
        // removes itself so this happens once; left in place, every later layout would add the
        // height again.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int statusBarHeight = getStatusBarHeight();
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
                layoutParams.height = mHeaderView.getHeight() + statusBarHeight;
                mHeaderView.setLayoutParams(layoutParams);
                mHeaderView.setPadding(mHeaderView.getPaddingLeft(), mHeaderView.getPaddingTop() + statusBarHeight,
                        mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
                if (Build.VERSION.SDK_INT >= 16) {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Added before setAdapter; adding a header later can fail on older releases, as handled in
        // checkAppOfTheDayVisibility.
        mDrawerListView.addHeaderView(mHeaderView);

        mAdapter = new NavigationDrawerAdapter();
        mDrawerListView.setAdapter(mAdapter);

        return mDrawerListView;
    }

    @Override
    public void onDestroyView() {
        // The cast relies on the background being the BitmapDrawable set in onCreateView. The
        // bitmap is recycled to release its memory, and the background is then cleared so the view
        // never draws a recycled bitmap.
        BitmapDrawable backgroundDrawable = (BitmapDrawable) mHeaderView.getBackground();
        if (backgroundDrawable != null && backgroundDrawable.getBitmap() != null && !backgroundDrawable.getBitmap().isRecycled()) {
            backgroundDrawable.getBitmap().recycle();

            if (Build.VERSION.SDK_INT >= 16) {
                mHeaderView.setBackground(null);
            } else {
                mHeaderView.setBackgroundDrawable(null);
            }
        }

        super.onDestroyView();
        // Unbinding sets the bound header fields to null, so later callbacks must not touch them.
        unbinder.unbind();
        mDrawerListView = null;
        mHeaderView = null;
        mAppOfTheDayView = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrown with a message naming the required interface.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only removal happens here; adding the header is left to checkAppOfTheDayVisibility.
        // Because the index is already 0, the call below checks the row one above the old checked
        // one: checked row 4 becomes row 3, which is the same item once the header is gone.
        mAppOfTheDayIndex = VLCoreApplication.getInstance().getNativeAdProvider().shouldDisplayAppOfTheDay() ? 1 : 0;
        if (mAppOfTheDayIndex == 0 && mAppOfTheDayView != null) {
            mDrawerListView.removeHeaderView(mAppOfTheDayView);
            setItemAsSelected(mDrawerListView.getCheckedItemPosition() - 1);
            mAppOfTheDayView = null;
        }
    }

    public Bitmap decodeSampledBitmapFromResource(View view,
                                                  Resources res, int resId) {

        // Firebase Performance trace timing both decode passes.
        Trace trace = FirebasePerformance.startTrace("Navigation Drawer Fragment decodeSampledBitmapFromResource Trace");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // The header height is set to the image height from the bounds pass, so the view is sized
        // from the image before the smaller bitmap is decoded. The view must already have layout
        // params.
        view.getLayoutParams().height = options.outHeight;
        // Sample size 2 halves both width and height, leaving a quarter of the pixels: a 1200x800
        // image decodes as 600x400 and is stretched back over the header.
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        trace.stop();

        return bitmap;
    }

    public void updateUI(JSONObject response) {
        // optJSONObject returns null when "user" is missing or is not an object; the resulting
        // NullPointerException is caught and the stored gender stays as it was.
        JSONObject userObj = response.optJSONObject("user");
        VLCoreSharedPrefManager sharedPrefManager = DateMeApplication.getInstance().getSessionSharedPreferencesManager();
        try {
            sharedPrefManager.putString("gender", userObj.optString("gender"));
        } catch (NullPointerException e) {

        }
    }

    /**
     * Maps a list position to the callback position. The App of the Day row opens its activity.
     * Rows after it shift down by one. Without subscriptions, item rows shift up by one so
     * callback numbers match the layout that has the VIP row. With no subscription and no App of
     * the Day, tapping row 1 reports 2. Row 0, the profile header, always reports 0. Without the
     * video chat row, positions from 2 on shift up by one more.
     */
    private void selectItem(int position) {
        // Row 1 is the App of the Day header only while that header is shown.
        if (position == mAppOfTheDayIndex && mAppOfTheDayIndex == 1) {
            AppOfTheDayActivity.startActivity(getActivity());
            return;
        }

        // Profile header row 0 stays 0, since the index is never above 1. Example with App of the
        // Day, subscriptions and no video chat row: tap 4 becomes 3, stays 3, then 3 - (-1) gives
        // 4.
        if (mAppOfTheDayIndex <= position)
            position -= mAppOfTheDayIndex;

        if (!SubscriptionManager.isSubscriptionAvailable() && position >= 1) {
            position += 1;
        }
        if (position >= 2) {
            position -= mVideoChatListOffset;
        }

        // With no host attached, the mapped position is checked in the list directly.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        } else {
            setItemAsSelected(position);
        }
    }

    /**
     * Takes a position that excludes the App of the Day row and adds that row back; does nothing
     * once the view is destroyed.
     */
    public void setItemAsSelected(int position) {
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position + mAppOfTheDayIndex, true);
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);

        void onNavigationDrawerItemNavigated(int position);

        /**
         * Receives each panel response that differs from the cache, after the fragment has stored
         * the email and refreshed the ad config and switches.
         */
        void panelRequestCallback(JSONObject response);
    }

    @Override
    public void onProfileEdited() {
        UserProfile user = mWarehouse.getUser();
        // The photo URL is shown through the app's image loader and also saved in session
        // preferences.
        mProfileImage.setImageUrl(user.getProfilePhotoUrl(), DateMeApplication.getInstance().getImageLoader());
        VLCoreApplication.getInstance().getSessionSharedPreferencesManager()
                .setProfilePicture(user.getProfilePhotoUrl());
        mNameTextView.setText(user.getDisplayName());
        // The location line is country and age, such as "Spain, 29".
        mLocationTextView.setText(user.getCountry() + ", " + user.getAge());
        VLCoreApplication.getInstance().setFirebaseUserProperties("waplog_country", user.getCountry());
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        // Reference comparison, so refreshes from other warehouses are ignored.
        if (warehouse == mWarehouse) {
            onProfileEdited();
        }
    }

    @Override
    public ProfileWarehouse getWarehouse() {
        // The first call fixes the instance, and later calls return the same one.
        if (mWarehouse == null) {
            mWarehouse = DateMeApplication.getInstance().getProfileWarehouseFactory().getInstance();
        }
        return mWarehouse;
    }

    public void checkAppOfTheDayVisibility() {
        mAppOfTheDayIndex = VLCoreApplication.getInstance().getNativeAdProvider().shouldDisplayAppOfTheDay() ? 1 : 0;
        // The header is added only when it should show, is not already present and the list view
        // exists, so repeated calls do nothing.
        if (mAppOfTheDayIndex > 0 && mAppOfTheDayView == null && mDrawerListView != null) {
            // The index is already 1 here, so this checks the row one below the current one. After
            // the new header pushes rows down, the same item stays checked: row 3 becomes row 4.
            setItemAsSelected(mDrawerListView.getCheckedItemPosition());
            mAppOfTheDayView = LayoutInflater.from(getActivity()).inflate(R.layout.item_app_of_the_day, mDrawerListView, false);
            TextView tv = (TextView) mAppOfTheDayView.findViewById(R.id.tv_drawer_item_title);
            tv.setText(R.string.app_of_the_day);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_drawer_app_of_the_day, 0, 0, 0);
            final NetworkImageView background = (NetworkImageView) mAppOfTheDayView.findViewById(R.id.iv_background);
            // Pick one of the background images (1..5) once per process
            if (mAppOfTheDayBackgroundNumber == 0)
                mAppOfTheDayBackgroundNumber = (new Random().nextInt(5)) + 1;
            // Runs when the network image arrives and replaces the image matrix.
            background.setImageLoaderListener(new NetworkImageView.ImageLoaderListener() {
                @Override
                public void onImageBitmapSet(Bitmap loadedBitmap) {
                    // The header may have been removed, or the view destroyed, before the image
                    // loads.
                    if (loadedBitmap != null && mAppOfTheDayView != null) {
                        // Crop the bitmap vertically around its center to the view's aspect ratio
                        double ratio = (double) mAppOfTheDayView.getMeasuredWidth() / mAppOfTheDayView.getMeasuredHeight();
                        final Matrix drawMatrix = background.getImageMatrix();
                        // Example: a 400x100 header gives ratio 4, so an 800x600 bitmap yields a
                        // strip 150 high from y 225 to 375, fitted into 400x100 with CENTER
                        // scaling.
                        float newSheight = (float) (loadedBitmap.getHeight() / ratio);
                        float offset = (loadedBitmap.getHeight() - newSheight) / 2;
                        final RectF src = new RectF(0f, offset, loadedBitmap.getWidth(), offset + newSheight);
                        final RectF dest = new RectF(0f, 0f, mAppOfTheDayView.getMeasuredWidth(), mAppOfTheDayView.getMeasuredHeight());
                        drawMatrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                        background.setImageMatrix(drawMatrix);
                    }
                }
            });
            // The URL is the prefix, the chosen number and the suffix; number 3 gives prefix + "3"
            // + ".jpg".
            background.setImageUrl(PREFIX_BACKGROUND_APP_OF_THE_DAY + mAppOfTheDayBackgroundNumber + POSTFIX_BACKGROUND_APP_OF_THE_DAY,
                    VLCoreApplication.getInstance().getImageLoader());
            // ListView before API 19 throws IllegalStateException when a header is added after
            // setAdapter. Here the header is then dropped and the checked row moved back.
            try {
                mDrawerListView.addHeaderView(mAppOfTheDayView);
            } catch (IllegalStateException e) {
                mAppOfTheDayView = null;
                mAppOfTheDayIndex = 0;
                setItemAsSelected(mDrawerListView.getCheckedItemPosition() - 1);
            }
        }
    }

    public int getBubbleItemCount(int position) {
        // Example: with subscriptions and video chat, list position 6 reads array index 5.
        return mDrawerItemList.get(getArrayPosition(position)).count;
    }

    /**
     * Inverse of the callback mapping in selectItem. Subtracts 1 for the profile header, and 1
     * more when the VIP row is absent, and positions from 2 on one more without the video chat
     * row. Position 6 gives index 5 with subscriptions and video chat, and 4 without subscriptions.
     * Positions 0 or below return position - 1.
     */
    int getArrayPosition(int position) {
        if (position <= 0)
            return position - 1;
        int offset = -1;
        offset += SubscriptionManager.isSubscriptionAvailable() ? 0 : -1;
        if (position >= 2) {
            offset += mVideoChatListOffset;
        }
        // Example without subscriptions or video chat: position 3 gives 3 - 1 - 1 - 1 = 0, the
        // first array item.
        return position + offset;
    }

    /**
     * Serves only the menu items; the ListView puts the header rows in front, so adapter positions
     * equal array indexes.
     */
    private class NavigationDrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Changes when the video chat row is added or removed, which is why the panel listener
            // calls notifyDataSetChanged afterwards.
            return mDrawerItemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the title's string resource id, not its text.
            return mDrawerItemList.get(position).title;
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavigationDrawerItemHolder holder;
            if (convertView == null) {
                // The layout is chosen only when inflating, so a recycled view keeps its layout
                // whatever the new item's divider flag. Every item built here has no divider.
                if (mDrawerItemList.get(position).hasDivider) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_navigation_drawer_with_divider, parent, false);
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_navigation_drawer, parent, false);
                }
                holder = new NavigationDrawerItemHolder();
                holder.mTitle = (TextView) convertView.findViewById(android.R.id.text1);
                holder.mCount = (TextView) convertView.findViewById(android.R.id.text2);
                // The original badge background is saved so a recycled row can get it back after
                // showing the blue badge.
                holder.mCountBackground = holder.mCount.getBackground();
                convertView.setTag(holder);
            } else {
                holder = (NavigationDrawerItemHolder) convertView.getTag();
            }
            holder.mTitle.setText(mDrawerItemList.get(position).title);
            // An icon of 0 means none, and the title then gets 8 px of left padding instead.
            if (mDrawerItemList.get(position).icon != 0) {
                holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(mDrawerItemList.get(position).icon, 0, 0, 0);
            } else {
                holder.mTitle.setPadding(8, 0, 0, 0);
            }
            if (mDrawerItemList.get(position).count == 0) {
                // INVISIBLE hides a zero badge but keeps its space, so the titles stay aligned.
                holder.mCount.setVisibility(View.INVISIBLE);
            } else {
                holder.mCount.setVisibility(View.VISIBLE);
            }
            // This is the array index of callback position 6; with or without the VIP and video
            // chat rows, it is the Messages row.
            if (position == getArrayPosition(6)) {
                holder.mCount.setBackgroundResource(R.drawable.text_view_oval_blue_bg);
            } else if (Build.VERSION.SDK_INT >= 16) {
                holder.mCount.setBackground(holder.mCountBackground);
            } else {
                holder.mCount.setBackgroundDrawable(holder.mCountBackground);
            }
            // Counts above 9 show "9+": 12 shows "9+" and 7 shows "7".
            String countText = mDrawerItemList.get(position).count > 9 ? "9+" :
                    String.valueOf(mDrawerItemList.get(position).count);
            holder.mCount.setText(countText);
            return convertView;
        }

    }

    /**
     * Title and icon are resource ids; count is the badge number, 0 until a panel response sets
     * it.
     */
    private class NavigationDrawerItem {
        private int title;
        private int icon;
        private int count;
        private boolean hasDivider;

        public NavigationDrawerItem(int title, int icon, boolean hasDivider) {
            this.title = title;
            this.icon = icon;
            this.hasDivider = hasDivider;
        }

        /**
         * Used by the panel listener to find the video chat row.
         */
        public int getTitle() {
            return this.title;
        }
    }

    /**
     * Per-row view cache, stored as the row view's tag.
     */
    private static class NavigationDrawerItemHolder {
        private TextView mTitle;
        private TextView mCount;
        private Drawable mCountBackground;
    }


    private CustomJsonRequest.JsonRequestListener<JSONObject> panelRequestCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // When cacheSameFlag is set, nothing below runs.
            if (!cacheSameFlag) {
                // The email is stored only when the key exists and is not JSON null.
                if (response.has("user_email") && !response.isNull("user_email")) {
                    String email = response.optString("user_email");
                    DateMeApplication.getInstance().getSessionSharedPreferencesManager().putString("user_check_email", email);
                }
                // The ad config and server switches are refreshed before the host callback runs.
                AdSDKManager.getInstance(getContext()).refreshAdConfigByPanelResponse(response);
                ServerConfiguredSwitch.updateServerConfiguredSwitches(response);
                if (mCallbacks != null)
                    mCallbacks.panelRequestCallback(response);

                // Casts the host to DateMeActivity; skipped while the fragment is detached.
                if (getActivity() != null) {
                    ((DateMeActivity) getActivity()).dumpSensorData();
                }

                // Decides whether index 0 is the VIP row; every index below depends on it.
                boolean donateFeature = SubscriptionManager.isSubscriptionAvailable();
                NavigationDrawerItem videoChatItem = null;
                // Scans for an existing video chat row so it is neither added twice nor removed
                // when absent.
                for (NavigationDrawerItem item : mDrawerItemList) {
                    if (item.getTitle() == R.string.video_chat_title) {
                        videoChatItem = item;
                    }
                }
                int videoChatListOffset = 0;
                if (response.optBoolean("videoChatEnabled", false)) {
                    if (videoChatItem == null) {
                        // Inserted right after the VIP row, or at index 0 without it: (0 or -1) +
                        // 1.
                        mDrawerItemList.add((donateFeature ? 0 : -1) + 1, new NavigationDrawerItem(R.string.video_chat_title, R.drawable.ic_videochat_nav_drawer_24_dp, false));
                    }
                } else {
                    if (videoChatItem != null) {
                        mDrawerItemList.remove(videoChatItem);
                    }
                    // -1 records that the row is gone; selectItem and getArrayPosition read it
                    // through the field.
                    videoChatListOffset = -1;
                }
                mVideoChatListOffset = videoChatListOffset;
                // Index math: with VIP and video chat, popular photos is 0 + 3 + 0 = 3; with
                // neither, it is -1 + 3 - 1 = 1. Base 8 is skipped, so Favorites gets no count.
                mDrawerItemList.get((donateFeature ? 0 : -1) + 3 + videoChatListOffset).count = response.optInt("popular_photos_count");
                mDrawerItemList.get((donateFeature ? 0 : -1) + 4 + videoChatListOffset).count = response.optInt("suggestions_count");
                mDrawerItemList.get((donateFeature ? 0 : -1) + 5 + videoChatListOffset).count = response.optInt("new_message_count");
                mDrawerItemList.get((donateFeature ? 0 : -1) + 6 + videoChatListOffset).count = response.optInt("friendrequest_last_check_count");
                mDrawerItemList.get((donateFeature ? 0 : -1) + 7 + videoChatListOffset).count = response.optInt("visit_last_check_count");
                mDrawerItemList.get((donateFeature ? 0 : -1) + 9 + videoChatListOffset).count = response.optInt("new_notification_count");
                // Redraws the badges and any row that was added or removed.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public void panelRequest() {
        // The version code is sent as appVersion, and the response reaches panelRequestCallback.
        int versionCode = DateMeUtils.getVersionCode(getActivity());
        Map<String, String> arg = new HashMap<>(1);
        arg.put("appVersion", Integer.toString(versionCode));
        sendVolleyRequestToServer(Request.Method.GET, "panel", arg, panelRequestCallback);
    }
}
