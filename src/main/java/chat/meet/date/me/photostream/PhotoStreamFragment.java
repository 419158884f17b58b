/*
 * Shows one photo stream type as a paginated list, backed by a warehouse that the application's
 * factory hands out for that type. The inner adapter binds each photo to a card and sends like
 * taps and double taps to the warehouse. Adapter positions count ad rows, so each one is converted
 * to a raw index before the warehouse sees it. The warehouse reports each finished like toggle
 * through onPhotoLikeToggled, which plays a pulse over the list. The warehouse and adapter are
 * created lazily and cached, so they keep whatever mType held at their first call.
 */
package chat.meet.date.me.photostream;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.core.dialog.DialogPhotoStreamOptions;
import chat.meet.date.me.core.dialog.DialogReportUser;
import chat.meet.date.me.pojos.PhotoStreamPhoto;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.utils.NdUserReportManager;
import chat.meet.date.me.utils.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.view.BezelImageView;
import pelmelin.core.view.NetworkSquareImageView;
import pelmelin.core.warehouse.PhotoStreamWarehouse;
import pelmelin.core.warehouse.helper.BlockReportHelper;

public class PhotoStreamFragment extends DateMeRecyclerViewPaginatedFragment
        implements DialogPhotoStreamOptions.PhotoStreamOptionsListener,
        PhotoStreamWarehouse.PhotoStreamWarehouseListener {

	/**
	 * Stores the stream type under ARG_TYPE, and onExtractArguments reads it back under the same
	 * key.
	 */
	public static Fragment newInstance(int type) {
        Fragment photoStreamFragment = new PhotoStreamFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        photoStreamFragment.setArguments(bundle);
        return photoStreamFragment;
    }

	private static final String ARG_TYPE = "type";
	
	/**
	 * Stream type: it picks the factory's warehouse instance, and 0 picks the nearby empty text
	 * while any other value picks the popular one.
	 */
	private int mType;
	/**
	 * Overlay in the root layout that shows the like or dislike drawable while the pulse runs.
	 */
	private ImageView mAnimationView;
	/**
	 * Loaded in onAttach and reused for every pulse; likePhoto replaces its listener on each call.
	 */
	private Animation mPulseAnimation;
	private PhotoStreamAdapter mPhotoStreamAdapter;
	private PhotoStreamWarehouse<PhotoStreamPhoto> mWarehouse;

	/**
	 * Built once, on top of the warehouse's ad board. Each registered property animates from its
	 * start value up to 1, so new cards fade in from alpha 0 and grow from half size.
	 */
	@Override
	protected VLRecyclerViewPaginatedAdapter getAdapter() {
		if (mPhotoStreamAdapter == null) {
			mPhotoStreamAdapter = new PhotoStreamAdapter(getActivity(), getWarehouse().getAdBoard());

			mPhotoStreamAdapter.addAnimator("alpha", 0.0f);
			mPhotoStreamAdapter.addAnimator("scaleX", 0.5f);
			mPhotoStreamAdapter.addAnimator("scaleY", 0.5f);
		}
		return mPhotoStreamAdapter;
	}

	@Override
	protected int getEmptyIconId() {
		return R.drawable.empty_photo_stream;
	}

	@Override
	protected int getEmptyTextId() {
		return mType == 0 ? R.string.empty_photo_stream_nearby
				: R.string.empty_photo_stream_popular;
	}

	@Override
	protected int getEmptyButtonTextId() {
		return R.string.start_sharing_photo;
	}

	@Override
	protected void onEmptyButtonClick() {
	}

	/**
	 * Fetched from the factory by mType on first use and cached, so changing mType later does not
	 * switch warehouses.
	 */
	@Override
	public PhotoStreamWarehouse<PhotoStreamPhoto> getWarehouse() {
		if (mWarehouse == null) {
			mWarehouse = DateMeApplication.getInstance().getPhotoStreamWarehouseFactory().getInstance(mType);
		}
		return mWarehouse;
	}

	/**
	 * The pulse is loaded here so that it exists before any like toggle calls likePhoto.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mPulseAnimation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onCreateOptionsMenu is never called and the filter item never
		// appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mAnimationView = (ImageView) rootView.findViewById(R.id.iv_animation);

		// Only the left and right padding are replaced; the top and bottom padding already set on
		// the list are kept.
		int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.padding_4x);
		mRecyclerView.setPadding(horizontalPadding, mRecyclerView.getPaddingTop(), horizontalPadding,
				mRecyclerView.getPaddingBottom());

		return rootView;
	}
	
	@Override
	protected void onExtractArguments(Bundle args) {
		super.onExtractArguments(args);
		mType = args.getInt(ARG_TYPE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_meet_new_friends, menu);
	}
	
	/**
	 * The filter item opens the options dialog with this fragment as its listener, so the choice
	 * comes back through onOptionsSet; every item still falls through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.filter) {
			DialogPhotoStreamOptions dialogPhotoStreamOptions = new DialogPhotoStreamOptions();
			dialogPhotoStreamOptions.setListener(this);
			dialogPhotoStreamOptions.show(getChildFragmentManager(), "TAG");
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the chosen gender and distance to session preferences, then refreshes the warehouses
	 * for both types 0 and 1, since both streams use the same filter. The list is hidden and the
	 * loading holder shown while the data reloads.
	 */
	@Override
	public void onOptionsSet(int gender, int distance) {
		DateMeApplication instance = DateMeApplication.getInstance();

		instance.getSessionSharedPreferencesManager().putInt("photo_stream_gender", gender);
		instance.getSessionSharedPreferencesManager().putInt("photo_stream_distance", distance);

		instance.getPhotoStreamWarehouseFactory().getInstance(0).refreshData();
		instance.getPhotoStreamWarehouseFactory().getInstance(1).refreshData();

		mRecyclerView.setVisibility(View.GONE);
		mLoadingHolder.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the like or dislike drawable first, then starts the pulse. The listener shows the
	 * overlay when the pulse starts and makes it INVISIBLE when it ends, so it keeps its layout
	 * space.
	 */
	public void likePhoto(boolean liked) {
		if (liked) {
			mAnimationView.setImageResource(R.drawable.photo_like_anim);
		}
		else {
			mAnimationView.setImageResource(R.drawable.photo_dislike_anim);
		}
		
		mPulseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mAnimationView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimationView.setVisibility(View.INVISIBLE);
			}
		});
		mAnimationView.startAnimation(mPulseAnimation);
	}

	@Override
	public void onPhotoLikeToggled(int position) {
		// Reads the like state after the toggle, so the pulse matches the new state. The position
		// is the warehouse's own, without ad rows.
		likePhoto(getWarehouse().getAdBoard().getStrategy().getItemAtRawPosition(position).isPhotoLiked());
	}

	/**
	 * Removes any report dialog already shown and shows a new one in a back-stacked transaction.
	 * It keeps the adapter position in a field for the listener to use. When the user confirms,
	 * the listener blocks and reports the user, toasts the server's flash text, and asks the
	 * warehouse to report the photo.
	 */
	private void showReportUserDialog(int position) {
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		Fragment fragment = getChildFragmentManager().findFragmentByTag("ReportUserDialog");

		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}

		fragmentTransaction.addToBackStack(null);

		this.position = position;

		DialogReportUser dialogReportUser = DialogReportUser.newInstance(
				NdUserReportManager.getInstance().getReportOptions());
		dialogReportUser.setListener((reason, blockReasonIds, didReportUser) -> {
			// Resetting position to -1 after handling means a later callback with didReportUser
			// set does nothing.
			if (didReportUser && this.position != -1) {
				PhotoStreamPhoto photoStreamPhoto = mPhotoStreamAdapter.getItem(this.position);
				BlockReportHelper.blockReportUser(getVolleyProxy(), photoStreamPhoto.getUserId(),
						photoStreamPhoto.getUsername(), blockReasonIds, true, getClass().getSimpleName(),
						(object, cacheHit, cacheSameFlag) -> Toast.makeText(getNonNullContext(), object.optString("flash"),
								Toast.LENGTH_LONG).show());
				// The warehouse indexes photos without ad rows, so the adapter position is
				// converted to a raw position first.
				getWarehouse().reportPhoto(getWarehouse().getAdBoard().getStrategy().getRawPosition(this.position));
				this.position = -1;
			}
		});
		dialogReportUser.show(fragmentTransaction, "ReportUserDialog");
	}

	/**
	 * The adapter position of the pending report; -1 means none is pending.
	 */
	private int position = -1;
	
	/**
	 * Binds each PhotoStreamPhoto row in the ad board to a card and plays an entry animation the
	 * first time a position is reached.
	 */
	private class PhotoStreamAdapter extends VLRecyclerViewPaginatedAdapter<PhotoStreamPhoto> {
		
		private LayoutInflater mInflater;
		
		public PhotoStreamAdapter(Activity activity, ListAdBoard<PhotoStreamPhoto> adBoard) {
			super(activity, adBoard);
			mInflater = LayoutInflater.from(activity);
		}
		

		private List<Pair<String, Float>> mAnimatorPairs = new ArrayList<>();

		/**
		 * Duration in milliseconds of each entry animator.
		 */
		private int mDuration = 300;
		private Interpolator mInterpolator = new LinearInterpolator();
		/**
		 * Highest adapter position that has played its entry animation so far.
		 */
		private int mLastPosition = -1;
		/**
		 * While true, only positions beyond mLastPosition animate; rows bound again on scrolling
		 * back are reset instead.
		 */
		private boolean isFirstOnly = true;


		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View rootView = mInflater.inflate(R.layout.item_photo_stream, parent, false);
			return new PhotoStreamItemHolder(rootView);
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			final int finalPosition = position;
			// Uses the adapter position as given; the click handlers below convert it to a raw
			// position only when they call the warehouse.
			final PhotoStreamPhoto photo = getItem(position);
			final PhotoStreamItemHolder psHolder = (PhotoStreamItemHolder) holder;
			
			psHolder.mProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
			psHolder.mProfilePhoto.setImageUrl(photo.getUserPhotoUrl(), DateMeApplication.getInstance()
					.getImageLoader());
			
			psHolder.mUploadedPhoto.setDefaultImageResId(R.drawable.user_avatar);
			psHolder.mUploadedPhoto.setImageUrl(photo.getPhotoUrl(), DateMeApplication.getInstance().getImageLoader());
			
			psHolder.mUsernameTV.setText(photo.getUsername());
			psHolder.mAddedTimeTV.setText(photo.getTimeAdded());
			psHolder.mLikeButton.setText(String.valueOf(photo.getLikeCount()));
			psHolder.mCommentButton.setText(String.valueOf(photo.getCommentCount()));

			// The drawable sits at the end of the like count and shows whether the current user
			// has liked the photo.
			if (photo.isPhotoLiked()) {
				psHolder.mLikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.photo_stream_liked, 0);
			}
			else {
				psHolder.mLikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.photo_stream_like, 0);
			}

			if (photo.isVerified()) {
				psHolder.mVerificationIcon.setVisibility(View.VISIBLE);
			}
			else {
				psHolder.mVerificationIcon.setVisibility(View.GONE);
			}

			if (photo.isSubscribed()) {
				psHolder.mVipIcon.setVisibility(View.VISIBLE);
			}
			else {
				psHolder.mVipIcon.setVisibility(View.GONE);
			}

			// Toggles the like at the raw position, then redraws every row so the count and icon
			// reflect the warehouse's state.
			psHolder.mLikeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int rawPosition = getWarehouse().getAdBoard().getStrategy().getRawPosition(finalPosition);
					mWarehouse.toggleLike(rawPosition, true);
					notifyDataSetChanged();
				}
			});

			psHolder.mCommentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoStreamCommentActivity.startPhotoStreamCommentActivity(getActivity(), mType, photo.getUserId(),
							photo.getId(), "0");
				}
			});

			// The report icon opens the report dialog for this row's adapter position.
			psHolder.mReportIV.setOnClickListener(new SingleClickListener() {
				@Override
				public void performClick(View v) {
					showReportUserDialog(finalPosition);
				}
			});

			// Opens the profile and passes the avatar and username views as shared elements; their
			// drawable, text color and size are handed to the transition animation. The username
			// click repeats the same steps.
			psHolder.mProfilePhoto.setOnClickListener(v -> {
				ProfileActivityAnimation animation = new ProfileActivityAnimation(3);
				animation.setProfilePhoto(psHolder.mProfilePhoto.getDrawable());
				animation.setUsernameTextColor(psHolder.mUsernameTV.getCurrentTextColor());
				animation.setUsernameTextSize(psHolder.mUsernameTV.getTextSize());
				ProfileActivity.startActivity(getActivity(), photo.getUsername(), photo.getUserId(), animation, null,
						Pair.create(psHolder.mProfilePhoto, "profile_photo"), Pair.create(psHolder.mUsernameTV, "username"));
			});

			psHolder.mUsernameTV.setOnClickListener(view1 -> {
				ProfileActivityAnimation animation1 = new ProfileActivityAnimation(3);
				animation1.setProfilePhoto(psHolder.mProfilePhoto.getDrawable());
				animation1.setUsernameTextColor(psHolder.mUsernameTV.getCurrentTextColor());
				animation1.setUsernameTextSize(psHolder.mUsernameTV.getTextSize());
				ProfileActivity.startActivity(getActivity(), photo.getUsername(), photo.getUserId(), animation1, null,
						Pair.create(psHolder.mProfilePhoto, "profile_photo"), Pair.create(psHolder.mUsernameTV, "username"));
			});
			
			// A new detector is created on every bind. onDown returns true so the photo keeps
			// receiving the rest of the gesture, which double-tap detection needs.
			psHolder.mGestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}
				
				@Override
				public void onShowPress(MotionEvent e) {
					
				}
				
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					return true;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
					
				}
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					return false;
				}
			});
			
			psHolder.mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return true;
				}
				
				// Does the same as the like button: toggles the like at the raw position, then
				// redraws all rows.
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					int rawPosition = getWarehouse().getAdBoard().getStrategy().getRawPosition(finalPosition);
					// The pulse follows the server's answer, through onPhotoLikeToggled.
					mWarehouse.toggleLike(rawPosition, true);
					notifyDataSetChanged();
					return true;
				}
				
				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return true;
				}
			});
			
			// Sends raw touches on the photo to this row's detector; returning its result keeps
			// later events of the gesture coming.
			psHolder.mUploadedPhoto.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return psHolder.mGestureDetector.onTouchEvent(event);
				}
			});

			// Items already animated once are reset; newly reached items animate in
			if (isFirstOnly && position <= mLastPosition) {
				ViewHelper.clear(holder.itemView);
			} else {
				// For example, binding positions 0, 1 and 2 while scrolling down animates each
				// card and leaves mLastPosition at 2. Scrolling back then binds 1, which passes
				// the check above and is cleared to full alpha and scale.
				for (Pair<String, Float> pair : mAnimatorPairs) {
					Animator animator = ObjectAnimator.ofFloat(holder.itemView, pair.first,
							pair.second, 1);
					animator.setDuration(mDuration).start();
					animator.setInterpolator(mInterpolator);
				}
				mLastPosition = position;
			}
		}
		/**
		 * Registers a property to animate on entry; the pair holds its name and start value, and
		 * the end value is always 1.
		 */
		public void addAnimator(String propertyName, float from) {
			mAnimatorPairs.add(Pair.create(propertyName, from));
		}

		/**
		 * Caches the card's child views; mGestureDetector is assigned during each bind rather than
		 * here.
		 */
		public class PhotoStreamItemHolder extends RecyclerView.ViewHolder {
			
			private BezelImageView mProfilePhoto;
			private NetworkSquareImageView mUploadedPhoto;
			private TextView mUsernameTV, mAddedTimeTV, mLikeButton, mCommentButton;
			private View mReportIV;
			private ImageView mVerificationIcon, mVipIcon;
			private GestureDetectorCompat mGestureDetector;
			
			public PhotoStreamItemHolder(View itemView) {
				super(itemView);

				mProfilePhoto = (BezelImageView) itemView.findViewById(R.id.civ_profile_photo);
				mUploadedPhoto = (NetworkSquareImageView) itemView.findViewById(R.id.siv_uploaded_photo);
				mUsernameTV = (TextView) itemView.findViewById(R.id.tv_username);
				mAddedTimeTV = (TextView) itemView.findViewById(R.id.tv_added_time);
				mLikeButton = (TextView) itemView.findViewById(R.id.tv_like);
				mCommentButton = (TextView) itemView.findViewById(R.id.tv_comment);
				mReportIV = itemView.findViewById(R.id.iv_report);
				mVerificationIcon = (ImageView) itemView.findViewById(R.id.iv_verification_icon);
				mVipIcon = (ImageView) itemView.findViewById(R.id.iv_vip_icon);
			}
		}
	}
}
