/*
 * A grid screen where the user picks photos from their Facebook account and sends the chosen ones.
 * A FacebookPhotosWarehouse taken from the application's factory holds the photos, the selection
 * and a cancelled flag, and it calls back into this fragment. When it asks for a token, the
 * fragment starts a Facebook login; the result comes back through onActivityResult into the
 * CallbackManager, which either refreshes the data or marks the warehouse cancelled, and onResume
 * then closes the activity. Taps on a cell or the header button change the selection and
 * invalidate the options menu, so Confirm is enabled only while something is selected. Confirm
 * sets mAlreadySent, which freezes further selection, and sends the photos; onPhotosUploaded
 * finishes the activity.
 */
package chat.meet.date.me.socialphoto;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.view.NetworkSquareImageView;
import pelmelin.core.warehouse.FacebookPhotosWarehouse;
import pelmelin.core.warehouse.FacebookPhotosWarehouseListener;
import pelmelin.core.warehouse.model.SocialPhotoItem;

public class FacebookPhotoFragment extends DateMeRecyclerViewPaginatedFragment implements FacebookPhotosWarehouseListener {

    private PhotosAdapter mAdapter;
    private FacebookPhotosWarehouse mWarehouse;

    private CallbackManager mCallbackManager;

    /**
     * Set when Confirm is tapped; after that every click handler ignores input and the Confirm
     * item stays disabled, so the selection cannot be sent twice.
     */
    protected boolean mAlreadySent;

    public FacebookPhotoFragment() {
    }

    public static FacebookPhotoFragment newInstance() {
        return new FacebookPhotoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears a cancelled flag left set on the warehouse; otherwise onResume would finish the
        // activity straight away.
        getWarehouse().setCancelled(false);

        mCallbackManager = CallbackManager.Factory.create();
        // These callbacks fire only after onActivityResult passes the login result to
        // mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getWarehouse().refreshData();
                    }

                    @Override
                    public void onCancel() {
                        // Once cancelled, the next onResume closes the activity, so the user is
                        // not left on an empty grid.
                        getWarehouse().setCancelled(true);
                        DateMeUtils.showToast(getActivity(), getResources().getString(R.string.canceled));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        getWarehouse().setCancelled(true);
                        DateMeUtils.showToast(getActivity(), getResources().getString(R.string.permission_denied));
                    }
                }
        );

        setHasOptionsMenu(true);
    }

    @Override
    protected int getEmptyIconId() {
        return 0;
    }

    @Override
    protected int getEmptyTextId() {
        return 0;
    }

    @Override
    protected void onEmptyButtonClick() {
    }

    @Override
    protected int getEmptyButtonTextId() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_social_photo, menu);

        MenuItem menuConfirm = menu.findItem(R.id.menu_confirm);
        // Enabled only before sending and with at least one photo selected; each
        // supportInvalidateOptionsMenu call elsewhere runs this check again.
        menuConfirm.setEnabled(!mAlreadySent && getWarehouse().isSelectedAny());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        switch (menuItemId) {
            case R.id.menu_confirm:
                SocialPhotoItem thumbnail = getWarehouse().getHeadOfSelection();
                if (thumbnail != null) {
                    thumbnail.getThumbnail();
                }
                // The flag is set and the menu invalidated before sending, so Confirm turns
                // disabled at once and cannot be tapped again while the upload runs.
                mAlreadySent = true;
                getActivity().supportInvalidateOptionsMenu();
                getWarehouse().sendSelectedPhotos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs on return from the login screen, so a cancelled or failed login closes the
        // activity.
        if (getWarehouse().isCancelled() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity's result to the Facebook SDK, which then calls the callback
        // registered in onCreate.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // The header span uses the same integer, so the header fills one full grid row.
        int gridColumnCount = getResources().getInteger(R.integer.grid_column_count);
        return new GridLayoutManager(getActivity(), gridColumnCount);
    }

    @Override
    public void onAccessTokenRequired() {
        // Requests read permissions and tries the native app before falling back to another login
        // screen.
        LoginManager.getInstance()
                .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .setDefaultAudience(DefaultAudience.FRIENDS)
                .logInWithReadPermissions(this, Arrays.asList("user_photos", "user_birthday", "email"));
    }

    @Override
    public void onPermissionDenied() {
        getActivity().finish();
    }

    @Override
    public void onPhotosUploaded(JSONObject response) {
        // Shows the toast and refreshes the profile data only when the response has a non-null
        // "flash" field; the activity finishes in either case.
        if (response != null && !response.isNull("flash")) {
            DateMeUtils.showToast(getActivity(), response.optString("flash"));
            VLCoreApplication.getInstance().getProfileWarehouseFactory().getInstance().refreshData();
        }

        getActivity().finish();
    }

    @Override
    protected PhotosAdapter getAdapter() {
        if (mAdapter == null) {
            // Built once, around the warehouse's ad board.
            mAdapter = new PhotosAdapter(getWarehouse().getAdBoard());
        }
        return mAdapter;
    }

    @Override
    public FacebookPhotosWarehouse getWarehouse() {
        if (mWarehouse == null) {
            // Fetched lazily from the application-wide factory and cached in the field for later
            // calls.
            mWarehouse = VLCoreApplication.getInstance().getFacebookPhotosWarehouseFactory().getInstance();
        }

        return mWarehouse;
    }

    private class PhotosAdapter extends VLRecyclerViewPaginatedAdapter<SocialPhotoItem> {

        public PhotosAdapter(ListAdBoard<SocialPhotoItem> adBoard) {
            super(getActivity(), adBoard);
            // Reserves a header row at the top of the grid for the select-all button.
            setHasHeader(true);
        }

        @Override
        public int getHeaderSpanCount() {
            return getResources().getInteger(R.integer.grid_column_count);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View v = ContextUtils.inflateLayoutWithFallback(getActivity(),
                    R.layout.header_social_photo_list, parent, false);

            return new HeaderViewHolder(v);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            boolean selectedAll = getWarehouse().isSelectedAll();

            // selectAll records which listener is attached (true means select-all, false means
            // deselect-all). A fresh holder has false and no listener, hence the
            // hasOnClickListeners check. With nothing selected, the first branch fails and the
            // second attaches select-all. After all photos are selected, selectedAll and selectAll
            // are both true, so the button switches to deselect-all. A later rebind with
            // everything still selected matches neither branch and changes nothing.
            if (selectedAll && (headerViewHolder.selectAll || !headerViewHolder.mBtnSelectAll.hasOnClickListeners())) {
                headerViewHolder.selectAll = false;
                headerViewHolder.mBtnSelectAll.setText(R.string.deselect_all);
                headerViewHolder.mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mAlreadySent) {
                            // Clears the selection, invalidates the menu so Confirm is disabled,
                            // and rebinds the header so its label flips back.
                            getWarehouse().clearAll();
                            getActivity().supportInvalidateOptionsMenu();
                            notifyHeaderChanged();
                        }
                    }
                });
            } else if (!headerViewHolder.selectAll && !selectedAll) {
                headerViewHolder.selectAll = true;
                headerViewHolder.mBtnSelectAll.setText(R.string.select_all);
                headerViewHolder.mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mAlreadySent) {
                            getWarehouse().selectAll();
                            getActivity().supportInvalidateOptionsMenu();
                            notifyHeaderChanged();
                        }
                    }
                });
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = ContextUtils.inflateLayoutWithFallback(getActivity(),
                    R.layout.item_selectable_image_view, parent, false);

            return new PhotoViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final SocialPhotoItem photo = getItem(position);
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            photoViewHolder.mPhotoView.setDefaultImageResId(R.drawable.user_avatar);
            photoViewHolder.mPhotoView.setImageUrl(photo.getUrl(), DateMeApplication.getInstance().getImageLoader());
            setSelectionState(photoViewHolder, photo);

            photoViewHolder.mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mAlreadySent) {
                        // Toggles the photo's own flag, then updates the menu, this cell's overlay
                        // and the header label without rebinding the whole list.
                        photo.setSelected(!photo.isSelected());
                        getActivity().supportInvalidateOptionsMenu();
                        setSelectionState(photoViewHolder, photo);
                        notifyHeaderChanged();
                    }
                }
            });
        }

        /**
         * Recycled holders may carry an old state, so both branches set the overlay and the icon
         * explicitly.
         */
        private void setSelectionState(PhotoViewHolder photoViewHolder, SocialPhotoItem photo) {
            if (photo.isSelected()) {
                photoViewHolder.mFlOverlay.setForeground(photoViewHolder.overlay);
                photoViewHolder.mIvChecked.setImageResource(R.drawable.choosen);
            } else {
                photoViewHolder.mFlOverlay.setForeground(null);
                photoViewHolder.mIvChecked.setImageResource(R.drawable.choose);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private AppCompatButton mBtnSelectAll;
            boolean selectAll;

            public HeaderViewHolder(View v) {
                super(v);
                mBtnSelectAll = (AppCompatButton) v.findViewById(R.id.btn_select_all);
            }
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            private NetworkSquareImageView mPhotoView;
            private ImageView mIvChecked;
            private FrameLayout mFlOverlay;
            private Drawable overlay;

            public PhotoViewHolder(View view) {
                super(view);
                mPhotoView = (NetworkSquareImageView) view.findViewById(R.id.iv_thumbnail);
                mIvChecked = (ImageView) view.findViewById(R.id.iv_checked);
                mFlOverlay = (FrameLayout) view.findViewById(R.id.fl_overlay);
                // The overlay drawable is loaded once per holder and reused whenever the cell is
                // selected.
                overlay = ContextCompat.getDrawable(getActivity(), R.drawable.shape_overlay);
            }
        }
    }
}
