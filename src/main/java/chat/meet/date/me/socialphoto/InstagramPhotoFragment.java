/*
 * Shows the user's Instagram photos in a grid under a header button, lets them toggle photos, and
 * uploads the selection from a confirm menu item. Selection state sits on the SocialPhotoItem
 * objects held by the cached InstagramPhotosWarehouse. Each tap, select-all or clear changes those
 * items, then invalidates the options menu so onCreateOptionsMenu decides again whether confirm is
 * enabled, and redraws the header. Confirming sets mAlreadySent, which disables the menu item and
 * turns every click handler into a no-op, then asks the warehouse to send. The warehouse answers
 * through the listener callbacks: an upload result shows any flash message and finishes the
 * activity, and a verification request starts Instagram verification that either reloads the
 * photos or closes the screen.
 */
package chat.meet.date.me.socialphoto;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.verification.VerificationCallback;
import pelmelin.core.verification.VerificationHandler;
import pelmelin.core.view.NetworkSquareImageView;
import pelmelin.core.warehouse.InstagramPhotosWarehouse;
import pelmelin.core.warehouse.InstagramPhotosWarehouseListener;
import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.model.SocialPhotoItem;

public class InstagramPhotoFragment extends DateMeRecyclerViewPaginatedFragment implements InstagramPhotosWarehouseListener {

    private PhotosAdapter mAdapter;
    private InstagramPhotosWarehouse mWarehouse;
    /**
     * Set once confirm is pressed and never cleared in this class; it blocks further selection
     * changes and keeps the confirm item disabled, so the selection is sent at most once per
     * fragment instance.
     */
    private boolean mAlreadySent;

    public static InstagramPhotoFragment newInstance() {
        InstagramPhotoFragment fragment = new InstagramPhotoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_social_photo, menu);

        MenuItem item = menu.findItem(R.id.menu_confirm);
        // Enabled only while nothing has been sent and at least one photo is selected; every
        // selection change calls supportInvalidateOptionsMenu so this check runs again.
        item.setEnabled(!mAlreadySent && getWarehouse().isSelectedAny());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            SocialPhotoItem selectedItem = getWarehouse().getHeadOfSelection();
            if (selectedItem != null) {
                selectedItem.getThumbnail();
            }
            // Set before the menu is invalidated, so the rebuilt confirm item is already disabled
            // when the send starts.
            mAlreadySent = true;
            getActivity().supportInvalidateOptionsMenu();
            getWarehouse().sendSelectedPhotos();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        super.onDataRefreshed(warehouse);
        // New data can change whether any or all photos are selected, so the confirm item and the
        // header button are both evaluated again.
        getActivity().supportInvalidateOptionsMenu();
        getAdapter().notifyHeaderChanged();
    }

    @Override
    public void onPhotosUploaded(JSONObject object) {
        // A null response, or one without a "flash" value, skips the toast and the profile
        // refresh, but the activity is still closed below.
        if (object != null && !object.isNull("flash")) {
            String message = object.optString("flash");
            DateMeUtils.showToast(getActivity(), message);

            VLCoreApplication.getInstance().getProfileWarehouseFactory().getInstance().refreshData();
        }

        closeActiviy();
    }

    @Override
    public void onVerificationRequired(String message, String url) {
        // Skipped when the fragment has no activity, because the verification flow is started from
        // one.
        if (getActivity() != null) {
            VerificationHandler handler = VerificationHandler.getInstance(getVolleyProxy());
            handler.verifyByInstagram(getActivity(), new VerificationCallback() {
                @Override
                public void onSuccess(int platformCode, JSONObject payload) {
                    // After a successful verification the photo list is requested again from the
                    // warehouse.
                    getWarehouse().refreshData();
                }

                @Override
                public void onFailed(int platformCode, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        DateMeUtils.showToast(getActivity(), message);
                    }
                    // A failed verification closes the screen whether or not a message was shown.
                    closeActiviy();
                }
            });
        }
    }

    /**
     * The null check covers callbacks that arrive after the fragment has left its activity.
     */
    private void closeActiviy() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        // Created on first use and then kept; the adapter's constructor reads getActivity and the
        // warehouse's ad board, so the first call expects an attached fragment.
        if (mAdapter == null) {
            mAdapter = new PhotosAdapter();
        }

        return mAdapter;
    }

    @Override
    public InstagramPhotosWarehouse getWarehouse() {
        if (mWarehouse == null) {
            // Cached after the first lookup so the adapter, the menu and the callbacks all work on
            // one warehouse instance and share its selection state.
            mWarehouse = VLCoreApplication.getInstance().getInstagramPhotosWarehouseFactory().getInstance();
        }

        return mWarehouse;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        int columnsCount = getResources().getInteger(R.integer.grid_column_count);
        // The column count comes from a resource, and getHeaderSpanCount reads the same value so
        // the header fills one full row.
        return new GridLayoutManager(getActivity(), columnsCount);
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.we_could_not_find_any_photos_in_your_instagram_account;
    }

    @Override
    protected int getEmptyIconId() {
        return 0;
    }

    @Override
    protected int getEmptyButtonTextId() {
        return 0;
    }

    @Override
    protected void onEmptyButtonClick() {
    }

    /**
     * The header row holds the select-all or deselect-all button, followed by the warehouse's
     * photos; toggling a photo redraws only its own cell and then the header.
     */
    private class PhotosAdapter extends VLRecyclerViewPaginatedAdapter<SocialPhotoItem> {

        public class PhotoViewHolder extends RecyclerView.ViewHolder {

            private NetworkSquareImageView mPhotoView;
            private ImageView mIvChecked;
            private FrameLayout mFlOverlay;
            /**
             * Loaded once per holder and set as the frame's foreground only while its photo is
             * selected.
             */
            private Drawable overlay;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                mPhotoView = (NetworkSquareImageView) itemView.findViewById(R.id.iv_thumbnail);
                mIvChecked = (ImageView) itemView.findViewById(R.id.iv_checked);
                mFlOverlay = (FrameLayout) itemView.findViewById(R.id.fl_overlay);
                overlay = ContextCompat.getDrawable(getActivity(), R.drawable.shape_overlay);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            /**
             * True while the button is in select-all mode. It starts false and without a click
             * listener, which onBindHeaderViewHolder treats as not yet bound.
             */
            boolean selectAll; // select all if true

            private AppCompatButton mBtnSelectAll;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                mBtnSelectAll = (AppCompatButton) itemView.findViewById(R.id.btn_select_all);
            }
        }

        public PhotosAdapter() {
            super(InstagramPhotoFragment.this.getActivity(), getWarehouse().getAdBoard());
            setHasHeader(true);
        }

        @Override
        public int getHeaderSpanCount() {
            return getResources().getInteger(R.integer.grid_column_count);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = ContextUtils.inflateLayoutWithFallback(getActivity(), R.layout.header_social_photo_list, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            boolean selectAll = getWarehouse().isSelectedAll();
            // The button is rewired only when its mode must change. Example: on a first bind with
            // nothing selected, holder.selectAll is false, so the else branch sets select-all mode
            // and makes it true. Once every photo is selected, isSelectedAll and holder.selectAll
            // are both true, so this branch switches to deselect-all and resets it to false.
            // Further binds in the same state match neither branch and leave the listener alone.
            // The hasOnClickListeners check covers a first bind that already finds every photo
            // selected.
            if (selectAll && (headerHolder.selectAll || !headerHolder.mBtnSelectAll.hasOnClickListeners())) {
                headerHolder.selectAll = false;
                headerHolder.mBtnSelectAll.setText(R.string.deselect_all);
                headerHolder.mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored once the selection has been sent, as in the photo click handler.
                        if (!mAlreadySent) {
                            getWarehouse().clearAll();
                            getActivity().supportInvalidateOptionsMenu();
                            notifyHeaderChanged();
                        }
                    }
                });
            } else if (!headerHolder.selectAll && !selectAll) {
                headerHolder.selectAll = true;
                headerHolder.mBtnSelectAll.setText(R.string.select_all);
                headerHolder.mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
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
            View view = ContextUtils.inflateLayoutWithFallback(getActivity(), R.layout.item_selectable_image_view, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final SocialPhotoItem photo = getItem(position);
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            viewHolder.mPhotoView.setDefaultImageResId(R.drawable.user_avatar);
            // user_avatar is the default image shown until the image at the photo's URL has
            // loaded.
            viewHolder.mPhotoView.setImageUrl(photo.getUrl(), DateMeApplication.getInstance().getImageLoader());

            // Recycled holders keep the previous item's overlay and check icon, so both are set
            // again on every bind.
            setSelectionState(viewHolder, photo);

            viewHolder.mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mAlreadySent) {
                        // The flag is stored on the item itself; only this cell is redrawn
                        // directly, while the menu and header are evaluated again from the
                        // warehouse.
                        photo.setSelected(!photo.isSelected());
                        getActivity().supportInvalidateOptionsMenu();

                        setSelectionState(viewHolder, photo);
                        notifyHeaderChanged();
                    }
                }
            });
        }

        private void setSelectionState(PhotoViewHolder holder, SocialPhotoItem item) {
            if (item.isSelected()) {
                holder.mFlOverlay.setForeground(holder.overlay);
                holder.mIvChecked.setImageResource(R.drawable.choosen);
            } else {
                holder.mFlOverlay.setForeground(null);
                holder.mIvChecked.setImageResource(R.drawable.choose);
            }
        }
    }
}
