/*
 * Hosts either a user's photo grid or the friends list, chosen by a type extra. startActivity
 * packs username, user id and type into the intent, logs a screen change, and launches the
 * activity. onExtractExtras reads those values back, and onCreate relies on them being set once
 * super.onCreate returns. The ad board address and screen name pick photos for TYPE_PHOTOS and
 * friends for any other type.
 */
package chat.meet.date.me.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMePhotoUploadActivity;
import chat.meet.date.me.main.FriendsFragment;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.ScreenName;
import pelmelin.core.app.VLEventLogger;

public class ProfileRelationsActivity extends DateMePhotoUploadActivity implements FriendsFragment.OnFriendInteractionListener {

	/**
	 * Allowed values for the type argument of startActivity.
	 */
	public static final int TYPE_PHOTOS = 0;
	public static final int TYPE_FRIENDS = 1;
	private static final String EXTRA_USERNAME = "username";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_USER_ID = "user_id";
	private String mUsername;
	private int mType;
	private String mUserId;

	public static void startActivity(Activity activity, String username, String userId, int profileRelationsActivityType) {
		// Any NullPointerException while building or launching the intent is swallowed, so the
		// call then returns without starting anything.
		try {

			Intent intent = new Intent(activity, ProfileRelationsActivity.class);
			intent.putExtra(EXTRA_USERNAME, username);
			intent.putExtra(EXTRA_USER_ID, userId);
			intent.putExtra(EXTRA_TYPE, profileRelationsActivityType);

			// Only the two known types log a screen change; any other value still launches the
			// activity.
			if (profileRelationsActivityType == TYPE_PHOTOS) {
				VLEventLogger.screenChange(activity, PhotosFragment.class.getSimpleName());
			} else if (profileRelationsActivityType == TYPE_FRIENDS) {
				VLEventLogger.screenChange(activity, FriendsFragment.class.getSimpleName());
			}
			activity.startActivity(intent);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_relations);
		setTitle(mUsername);
		mToolbar.setNavigationIcon(R.drawable.navigation_back);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

		// Adds a fragment only when the container is empty, because after recreation the framework
		// restores the previous fragment and adding again would stack a duplicate.
		if (fragment == null) {
			if (mType == TYPE_PHOTOS) {
				fragmentManager.beginTransaction().replace(R.id.fragment_container, PhotosFragment.newInstance(mUserId, mUsername)).commit();
			} else if (mType == TYPE_FRIENDS) {
				fragmentManager.beginTransaction().replace(R.id.fragment_container, FriendsFragment.newInstance(mUsername, false)).commit();
			}
		}
	}

	@Override
	public void onExtractExtras(Intent data) {
		mUsername = data.getStringExtra(EXTRA_USERNAME);
		// A missing type extra becomes -1. Then neither branch in onCreate runs and the container
		// stays empty, while the ad board and screen name report friends, since -1 differs from
		// TYPE_PHOTOS.
		mType = data.getIntExtra(EXTRA_TYPE, -1);
		mUserId = data.getStringExtra(EXTRA_USER_ID);
	}

	/**
	 * Left empty; this activity takes no action when the friend count changes.
	 */
	@Override
	public void onDeletingFriendNumberChanged(int friendsNumber) {

	}

	@Override
	public StaticAdBoardAddress getAdBoardAddress() {
		// Only TYPE_PHOTOS maps to the photos ad board; TYPE_FRIENDS and every unknown value map
		// to friends.
		if (mType != TYPE_PHOTOS){
			return StaticAdBoardAddress.SCREEN_PROFILE_FRIENDS;
		}
		return StaticAdBoardAddress.SCREEN_PROFILE_PHOTOS;

	}

	@Override
	public ScreenName getScreenName() {
		if (mType != TYPE_PHOTOS){
			return ScreenName.SCREEN_PROFILE_FRIENDS;
		}
		return ScreenName.SCREEN_PROFILE_PHOTOS;
	}
}
