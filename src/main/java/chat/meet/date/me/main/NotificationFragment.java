/*
 * Shows the user's notifications as a vertical recycler list backed by a notification warehouse,
 * with an options-menu action that clears them after a confirmation dialog. The base fragment
 * pulls its adapter, warehouse, layout manager, layout and empty-state resources from the getters
 * here; getAdapter calls getWarehouse to get its ad board, and both objects are created lazily and
 * then reused. Each row holder shows an UpdateItem, styles it as unread when its position is below
 * the warehouse's unread count, and on click routes by the item's view string to chat, profile,
 * photo gallery or settings. Creating the fragment resets the notification badge count to zero.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeNotificationManager;
import chat.meet.date.me.app.DateMeRecyclerViewFragment;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.core.dialog.DialogGeneralMessages;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.main.adapter.UserActionItemView;
import chat.meet.date.me.photogallery.PhotoGalleryActivity;
import chat.meet.date.me.pojos.UpdateItem;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.settings.ActivityGeneralPreference;
import chat.meet.date.me.utils.ServerJSONDialogUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.NotificationWarehouse;
import pelmelin.core.warehouse.base.Warehouse;

public class NotificationFragment extends DateMeRecyclerViewFragment implements DialogGeneralMessages.OnGeneralDialogResult {
  /**
   * Tag for the clear-confirmation dialog; generalDialogResult does not check it, so this is the
   * only dialog whose result it acts on.
   */
  private static final String TAG_DIALOG_CONFIRMATION = "CONFIRMATION";

  /**
   * Filled on first getWarehouse call from the application's warehouse factory; also supplies the
   * unread count and hidden-profile dialog JSON used by the row holders.
   */
  private NotificationWarehouse<UpdateItem> mWarehouse;

  /**
   * The adapter for recycler view.
   */
  private UpdateItemAdapter mNotificationItemAdapter;

  /**
   * Set in onAttach and nulled in onDetach, so onEmptyButtonClick only works while attached.
   */
  private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationDrawerListener;

  /**
   * Stays null until the options menu is created; onDataRefreshed skips the icon update until
   * then.
   */
  private MenuItem mClearMenuItem;

  /**
   * Handles the photo-order reply for "photo" rows: a true "success" opens the gallery with the
   * returned username, logged user id, index 0 and order string; otherwise the "flash" text is
   * shown as a toast.
   */
  private CustomJsonRequest.JsonRequestListener<JSONObject> getPhotoOrderRequestCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
    @Override public void onResponse(JSONObject jsonObject, boolean cacheHit, boolean cacheSameFlag) {
      if (jsonObject.optBoolean("success")) {
        PhotoGalleryActivity.startActivity(getActivity(),
            jsonObject.optString("username"),
            jsonObject.optString("logged_user_id"),
            0,
            jsonObject.optString("order"));
      } else {
        DateMeUtils.showToast(getActivity(), jsonObject.optString("flash"));
      }
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
    // Opening the notifications screen clears the badge count at once, before any data has loaded.
    DateMeNotificationManager.getInstance(getContext()).setNotificationBadgeCount(0);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Any failure of the cast is rethrown as a ClassCastException that names the activity, so a
    // host without the drawer callbacks fails at attach time.
    try {
      mNavigationDrawerListener = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
    } catch (Exception e) {
      throw new ClassCastException(activity.toString()
          + " must implement NavigationDrawerCallbacks");
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    mNavigationDrawerListener = null;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_updates, menu);

    mClearMenuItem = menu.findItem(R.id.action_clear_notifications);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_clear_notifications:
        // With no items nothing is shown, yet the click is still reported as handled by returning
        // true.
        if (mAdapter.getTotalItemCount() > 0) {
          DialogGeneralMessages dialogGeneralMessages =
              DialogGeneralMessages.newInstance(getActivity(),
                  R.string.clear_notifications,
                  R.string.clear_notifications_confirmation,
                  R.string.clear_uppercase,
                  R.string.cancel_uppercase);
          // Registering this fragment as listener routes the user's choice to generalDialogResult.
          dialogGeneralMessages.setListener(this);
          dialogGeneralMessages.show(getChildFragmentManager(), TAG_DIALOG_CONFIRMATION);
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * After each refresh the clear action follows the item count: zero items gives the disabled
   * trash icon and a disabled item, any items restore it.
   */
  @Override public void onDataRefreshed(Warehouse warehouse) {
    super.onDataRefreshed(warehouse);

    if (mClearMenuItem != null) {
      if (mAdapter.getTotalItemCount() == 0) {
        mClearMenuItem.setIcon(R.drawable.trash_can_disabled);
        mClearMenuItem.setEnabled(false);
      } else {
        mClearMenuItem.setIcon(R.drawable.trash_can);
        mClearMenuItem.setEnabled(true);
      }
    }
  }

  @Override protected void onEmptyButtonClick() {
    // Passes drawer item index 3 to the host's drawer callbacks.
    mNavigationDrawerListener.onNavigationDrawerItemNavigated(3);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_vl_recycler_view_with_static_ad_board;
  }

  @Override protected VLRecyclerViewAdapter getAdapter() {
    // Creating the adapter calls getWarehouse, so the warehouse exists before the adapter is
    // built.
    if (mNotificationItemAdapter == null) {
      mNotificationItemAdapter = new UpdateItemAdapter(getWarehouse().getAdBoard());
    }
    return mNotificationItemAdapter;
  }

  @Override protected LinearLayoutManager getLayoutManager() {
    return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
  }

  @Override public NotificationWarehouse<UpdateItem> getWarehouse() {
    if (mWarehouse == null) {
      mWarehouse =
          DateMeApplication.getInstance().getNotificationWarehouseFactory().getInstance();
    }
    return mWarehouse;
  }

  @Override protected int getEmptyIconId() {
    return R.drawable.empty_notifications;
  }

  @Override protected int getEmptyTextId() {
    return R.string.notifications_empty_text;
  }

  @Override protected int getEmptyButtonTextId() {
    return R.string.meet_new_friends;
  }

  /**
   * Only a positive result clears; a cancel leaves the warehouse untouched.
   */
  @Override public void generalDialogResult(String tag, boolean result) {
    if (result) {
      getWarehouse().clearNotifications();
    }
  }

  @Override public boolean needShadow() {
    return true;
  }

  @Override public StaticAdBoardAddress getAdBoardAddress() {
    return StaticAdBoardAddress.SCREEN_NOTIFICATIONS;
  }

  public class UpdateItemAdapter extends VLRecyclerViewAdapter<UpdateItem> {

    /**
     * Instantiates a new update item adapter.
     *
     * @param adBoard the ad board
     */
    public UpdateItemAdapter(ListAdBoard<UpdateItem> adBoard) {
      super(adBoard);
    }

    /**
     * Every item row uses the same layout whatever the viewType.
     */
    @Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
        int viewType) {
      View view = LayoutInflater.from(getActivity())
          .inflate(R.layout.item_user_action, parent, false);
      return new UpdateViewHolder(view);
    }

    @Override protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
      UpdateItem item = (UpdateItem) getItem(position);
      ((UpdateViewHolder) holder).bindItem(item);
    }

    public class UpdateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      @BindView(R.id.self) UserActionItemView mSelf;
      @BindView(R.id.iv_profile_photo) NetworkRoundedImageView mIvProfilePhoto;
      @BindView(R.id.tv_title) TextView mTvTitle;
      @BindView(R.id.tv_subtitle) TextView mTvSubtitle;
      /**
       * Not bound by annotation: it lives in the panel layout that the constructor inflates into
       * mFlRightPanel and is found there.
       */
      TextView mTvDate;
      @BindView(R.id.fl_right_panel) FrameLayout mFlRightPanel;
      @BindView(R.id.iv_photo_overlay) ImageView mIvPhotoOverlay;

      private UpdateItem mItem;

      public UpdateViewHolder(View itemView) {
        super(itemView);
        // Binding must come first because the next steps use mFlRightPanel, mTvSubtitle,
        // mIvProfilePhoto and mSelf.
        ButterKnife.bind(this, itemView);
        LayoutInflater.from(getActivity()).inflate(R.layout.panel_notification, mFlRightPanel, true);
        mTvDate = mFlRightPanel.findViewById(R.id.tv_date);

        mTvSubtitle.setSingleLine(false);
        // Stop centering the right panel vertically
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFlRightPanel.getLayoutParams();
        // Passing 0 as the rule's subject removes the vertical-centering rule from the panel's
        // layout params.
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        mFlRightPanel.setLayoutParams(params);

        mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
        // The whole row view is the click target, not the photo or the text alone.
        mSelf.setOnClickListener(this);
      }

      public void bindItem(UpdateItem item) {
        mItem = item;
        mIvProfilePhoto.setImageUrl(mItem.getProfilePicture(),
            DateMeApplication.getInstance().getImageLoader());
        mTvDate.setText(mItem.getDate());
        mTvTitle.setText(mItem.getDisplayName());
        mTvSubtitle.setText(mItem.getActivity());

        // Unread items are taken to be the first ones in the list: with an unread count of 3, rows
        // at positions 0, 1 and 2 get the unread color, bold title and primary-colored date, and
        // row 3 onward gets the light style.
        if (getPosition() < getWarehouse().getUnreadCount()) {
          mTvSubtitle.setTextColor(getResources().getColor(R.color.color_unread_message));
          mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
          mTvDate.setTextColor(getResources().getColor(R.color.color_primary));
        } else {
          mTvSubtitle.setTextColor(getResources().getColor(R.color.color_text_light));
          mTvTitle.setTypeface(Typeface.DEFAULT);
          mTvDate.setTextColor(getResources().getColor(R.color.color_text_light));
        }

        if (mItem.isOnline()) {
          mSelf.mIvOnline.setVisibility(View.VISIBLE);
        } else {
          mSelf.mIvOnline.setVisibility(View.GONE);
        }

        // The overlay toggled is the one on mSelf, not the holder's own mIvPhotoOverlay field.
        if (mItem.isHidden()) {
          mSelf.mIvPhotoOverlay.setVisibility(View.VISIBLE);
        } else {
          mSelf.mIvPhotoOverlay.setVisibility(View.GONE);
        }
      }

      @Override public void onClick(View v) {
        // Hidden items never navigate; they show the warehouse's dialog JSON with this item's
        // username and picture filled in.
        if (mItem.isHidden()) {
          JSONObject json = getWarehouse().getHiddenDialogJSON();
          ServerJSONDialogUtils.show(getActivity(),
              ServerJSONDialogUtils.replaceParameters(json,
                  mItem.getUsername(),
                  mItem.getProfilePicture()));
        } else {
          // Unrecognised view values fall through every branch and the click does nothing.
          String view = mItem.getView();
          if (view.equals("message_read")) {
            long chatId;
            try {
              // A view parameter that is missing or not a number opens the chat with id 0.
              chatId = Long.parseLong(mItem.getViewParam());
            } catch (Exception e) {
              chatId = 0;
            }
            ChatActivity.startActivity(getActivity(), chatId, mItem.getUsername(),
                mItem.getUserId());
          } else if (view.equals("profile")) {
            displayProfile(mItem.getViewParam(), mItem.getViewParam2());
          } else if (view.equals("more_info")) {
            displayProfile(mItem.getViewParam(), null);
          } else if (view.equals("photo")) {
            // The request path ends in the item's view parameter; a reply goes to
            // getPhotoOrderRequestCallback and a network error to defaultNetworkError.
            sendVolleyRequestToServer(Request.Method.GET,
                "android/get_photo_order/" + mItem.getViewParam(), null,
                getPhotoOrderRequestCallback,
                false, new Response.ErrorListener() {
                  @Override public void onErrorResponse(VolleyError error) {
                    defaultNetworkError();
                  }
                });
          } else if (view.equals("wall")) {
            displayProfile(mItem.getViewParam(), mItem.getViewParam2());
          } else if (view.equals("options_privacy")) {
            // All five options variants open the same general preferences screen without extras.
            Intent intent = new Intent(getActivity(), ActivityGeneralPreference.class);
            startActivity(intent);
          } else if (view.equals("options_notifications")) {
            Intent intent = new Intent(getActivity(), ActivityGeneralPreference.class);
            startActivity(intent);
          } else if (view.equals("options_account_settings")) {
            Intent intent = new Intent(getActivity(), ActivityGeneralPreference.class);
            startActivity(intent);
          } else if (view.equals("options_email_notifications")) {
            Intent intent = new Intent(getActivity(), ActivityGeneralPreference.class);
            startActivity(intent);
          } else if (view.equals("options")) {
            Intent intent = new Intent(getActivity(), ActivityGeneralPreference.class);
            startActivity(intent);
          }
        }
      }

      /**
       * userId may be null for "more_info". The photo is passed only once it has loaded as a
       * BitmapDrawable. The two pairs carry the shared-element names "profile_photo" and "username".
       */
      private void displayProfile(String username, String userId) {
        // The animation captures the row's current photo and title styling so the profile screen
        // can start from how the row looked.
        ProfileActivityAnimation animation = new ProfileActivityAnimation(3);
        animation.setProfilePhoto(mIvProfilePhoto.getDrawable());
        animation.setUsernameTextColor(mTvTitle.getCurrentTextColor());
        Typeface originalTypeface = mTvTitle.getTypeface();
        // A title with no typeface set is passed on as the normal style; otherwise only the
        // typeface's style flags are passed.
        if (originalTypeface == null) {
          animation.setUsernameTypeface(Typeface.NORMAL);
        } else {
          animation.setUsernameTypeface(originalTypeface.getStyle());
        }
        animation.setUsernameTextSize(mTvTitle.getTextSize());

        ProfileActivity.startActivity(getActivity(), username, userId,
            animation, null,
            Pair.create((View) mIvProfilePhoto, "profile_photo"),
            Pair.create((View) mTvTitle, "username"));
      }
    }
  }

}
