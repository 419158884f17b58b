/*
 * Shows one user's photos as a paginated grid, with an empty state that offers a photo upload.
 * newInstance stores the user id and username as arguments, and onExtractArguments reads them back
 * into fields. getWarehouse lazily gets a photo store keyed by that user id, and getAdapter builds
 * a grid adapter over the store's ad board. Tapping a hidden photo shows a dialog built from
 * server JSON; tapping any other photo opens the photo gallery at the matching position.
 */
package chat.meet.date.me.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.photogallery.PhotoGalleryActivity;
import chat.meet.date.me.pojos.UserPhoto;
import chat.meet.date.me.utils.ServerJSONDialogUtils;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.warehouse.PhotosWarehouse;

public class PhotosFragment extends DateMeRecyclerViewPaginatedFragment {


	/**
	 * Bundle keys shared by newInstance, which writes them, and onExtractArguments, which reads
	 * them.
	 */
	private static final String ARG_USER_ID = "user_id";
	private static final String ARG_USERNAME = "username";
	private PhotosAdapter mAdapter;
	private String mUserId;
	private String mUsername;

	/**
	 * Created on first use and cached, so the adapter, the click handlers and the base class all
	 * share one store.
	 */
	private PhotosWarehouse<UserPhoto> mWarehouse;

	/**
	 * Passing values through arguments rather than a constructor lets them survive when the
	 * framework recreates the fragment.
	 */
	public static PhotosFragment newInstance(String id, String username) {
		PhotosFragment fragment = new PhotosFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_ID, id);
		args.putString(ARG_USERNAME, username);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu below is called at all; it then empties the menu.
		setHasOptionsMenu(true);
	}

	@Override
	protected void onExtractArguments(Bundle savedInstanceState) {
		super.onExtractArguments(savedInstanceState);
		// Works only for instances made by newInstance; with no arguments bundle, getArguments
		// returns null and this line throws.
		mUserId = getArguments().getString(ARG_USER_ID);
		mUsername = getArguments().getString(ARG_USERNAME);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes all items, including any the super call or the host added, so this screen shows
		// an empty options menu.
		menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button acts like a back press, but the result still comes from super,
		// so the item is not reported as consumed here.
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onEmptyButtonClick() {
		// Any earlier dialog with the same tag is removed in the same transaction, so only one
		// add-photo dialog can show. The back stack entry lets a back press dismiss it.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		Fragment prev = getChildFragmentManager().findFragmentByTag("AddPhotoDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog
		AddPhotoDialog dialog = AddPhotoDialog.newInstance();
		dialog.show(ft, "AddPhotoDialog");
	}

	@Override
	protected VLRecyclerViewPaginatedAdapter getAdapter() {
		// Built once. It reads the warehouse, which is keyed by mUserId, so this must first run
		// after onExtractArguments; otherwise a store keyed by null would be cached.
		if (mAdapter == null) {
			mAdapter = new PhotosAdapter(getWarehouse().getAdBoard());
		}
		return mAdapter;
	}

	@Override
	protected LinearLayoutManager getLayoutManager() {
		// The column count comes from resources, so it can differ between device configurations.
		// GridLayoutManager is a LinearLayoutManager subclass, which satisfies the return type.
		int columnCount = getResources().getInteger(R.integer.grid_column_count);
		return new GridLayoutManager(getActivity(), columnCount);
	}

	@Override
	public PhotosWarehouse<UserPhoto> getWarehouse() {
		if (mWarehouse == null) {
			// Asks the application-wide factory for the store tied to this user id and keeps it
			// for the fragment's lifetime.
			mWarehouse = DateMeApplication.getInstance().getPhotosWarehouseFactory().getInstance(mUserId, null);
		}
		return mWarehouse;
	}

	@Override
	protected boolean fixCardViewPadding() {
		return true;
	}

	@Override
	protected int getEmptyButtonTextId() {
		return R.string.upload_photo;
	}

	@Override
	protected int getEmptyIconId() {
		return R.drawable.empty_photos;
	}

	@Override
	protected int getEmptyTextId() {
		return R.string.my_pictures_empty_page;
	}

	@Override
	public boolean needShadow() {
		return true;
	}

	/**
	 * Grid adapter whose items come from the warehouse's ad board, inflating one photo cell per
	 * item.
	 */
	private class PhotosAdapter extends VLRecyclerViewPaginatedAdapter<UserPhoto> {

		public PhotosAdapter(ListAdBoard<UserPhoto> adBoard) {
			super(getActivity(), adBoard);

		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {


			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_grid_user_profile, parent, false);
			return new PhotoHolder(view);
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// The item at this adapter position is cast to UserPhoto. The listener below captures
			// both photo and position, and each rebind sets a new listener, so a recycled cell
			// never acts on an old item.
			final UserPhoto photo = (UserPhoto) getItem(position);
			PhotoHolder photoHolder = (PhotoHolder) holder;
			photoHolder.onClickHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photo.isHidden()) {
						// The dialog JSON comes from the warehouse, with this photo's username and
						// square URL substituted in before it is shown.
						JSONObject jo = getWarehouse().getHiddenDialogJSON();
						ServerJSONDialogUtils.show(getActivity(), ServerJSONDialogUtils.replaceParameters(jo, photo.getUsername(), photo.getPhotoSquareUrl()));
					}
					else {
						// The adapter position is mapped through the ad board's strategy to a raw
						// position, and the gallery opens at that index rather than at the grid
						// index.
						PhotoGalleryActivity.startActivity(getActivity(), mUsername, mUserId, getWarehouse().getAdBoard().getStrategy().getRawPosition(position), null);
					}
				}
			});

			photoHolder.mCommentText.setText(String.valueOf(photo.getCommentCount()));
			photoHolder.mCommentText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.profile_photo_comment_grid), null);

			photoHolder.mLikesText.setText(String.valueOf(photo.getLikeCount()));
			// Both branches set the icon and the text color because holders are recycled; without
			// the else branch, a cell reused from a liked photo would keep the liked look.
			if (photo.isLiked()) {
				photoHolder.mLikesText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_liked_photo_grid, 0, 0, 0);
				photoHolder.mLikesText.setTextColor(getResources().getColor(R.color.color_primary));
			}
			else {
				photoHolder.mLikesText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_like_photo_grid, 0, 0, 0);
				photoHolder.mLikesText.setTextColor(Color.WHITE);
			}
			// The overlay is shown or hidden on every bind for the same recycling reason.
			if (photo.isHidden()) {
				photoHolder.mIvPhotoOverlay.setVisibility(View.VISIBLE);
			}
			else {
				photoHolder.mIvPhotoOverlay.setVisibility(View.GONE);

			}
			// The placeholder is set before the URL so the avatar drawable is shown while the
			// network image loads.
			photoHolder.userPhoto.setDefaultImageResId(R.drawable.user_avatar);
			photoHolder.onClickHolder.setForeground(getResources().getDrawable(R.drawable.selector_rectangular_touch));
			photoHolder.userPhoto.setImageUrl(photo.getPhotoSquareUrl(), DateMeApplication.getInstance().getImageLoader());

		}

		@Override
		public int getLayoutManagerType() {
			return 1;
		}

		/**
		 * Looks up the cell's child views once per inflated item, so binding does not search the
		 * view tree again.
		 */
		public class PhotoHolder extends RecyclerView.ViewHolder {
			private final NetworkImageView userPhoto;
			private final TextView mLikesText;
			private final TextView mCommentText;
			private final FrameLayout onClickHolder;
			private final ImageView mIvPhotoOverlay;

			public PhotoHolder(View itemView) {
				super(itemView);
				userPhoto = (NetworkImageView) itemView.findViewById(R.id.iv_profile_photo);
				mLikesText = (TextView) itemView.findViewById(R.id.tv_text1);
				mCommentText = (TextView) itemView.findViewById(R.id.tv_text2);
				onClickHolder = (FrameLayout) itemView.findViewById(R.id.container_grid_user_profile);
				mIvPhotoOverlay = (ImageView) itemView.findViewById(R.id.iv_photo_overlay);
			}
		}

	}
}
