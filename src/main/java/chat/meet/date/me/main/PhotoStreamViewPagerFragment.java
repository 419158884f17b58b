/*
 * Hosts the photo stream view pager with a floating action menu for taking or picking a photo, and
 * ties a location lifecycle observer to the fragment. The host activity must implement the photo
 * interaction listener, and the camera and gallery buttons forward to it. A cover view is visible
 * while the menu is expanded and collapses it when tapped. closeFABMenu lets a caller collapse the
 * menu and learn whether it was open, and location-settings results reach the location proxy
 * through onLocationSettingsResult.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import chat.meet.date.me.R;
import chat.meet.date.me.profile.AddPhotoDialog;
import chat.meet.date.me.utils.LocationLifeCycleObserver;

import tr.com.pelmelin.support.location.LocationManagerProxy;
import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.floatingactionbutton.FloatingActionsMenu;

public class PhotoStreamViewPagerFragment extends ViewPagerFragment implements View.OnClickListener {
  private AddPhotoDialog.AdPhotoInteractionListener mPhotoListener;
  private LocationLifeCycleObserver locationLifeCycleObserver;
  private LocationManagerProxy mLocationManager;

  @BindView(R.id.fab_actions_menu) protected FloatingActionsMenu mFABMenu;
  @BindView(R.id.fab_cover) protected View mFABCover;

  /**
   * The mode is stored in the fragment arguments under the key "mode".
   */
  public static Fragment newInstance(int mode) {
    Fragment fragment = new PhotoStreamViewPagerFragment();
    Bundle args = new Bundle();
    args.putInt("mode", mode);
    fragment.setArguments(args);
    return fragment;
  }

  //--------------------------------------------------------------------------------------------------------------------
  //  Lifecycle Operations
  //--------------------------------------------------------------------------------------------------------------------
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the listener fails here with a message naming it, instead
      // of at the first button click.
      mPhotoListener = (AddPhotoDialog.AdPhotoInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement AddPhotoDialog.AdPhotoInteractionListener!");
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The proxy and observer are built in onCreate, so onLocationSettingsResult must not be called
    // before this has run.
    mLocationManager = new LocationManagerProxy(getContext());
    locationLifeCycleObserver = new LocationLifeCycleObserver(mLocationManager, getActivity(), PermissionManager.getInstance());
    // Registering on the fragment's lifecycle lets the observer react to the fragment's lifecycle
    // events without further calls from this class.
    getLifecycle().addObserver(locationLifeCycleObserver);
  }

  void onLocationSettingsResult(int requestCode, int resultCode, Intent data) {
    mLocationManager.onActivityResult(getContext(), requestCode, resultCode, data);
  }

  @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_photo_stream_view_pager, container, false);

    // mFABCover and mFABMenu are used just below, so they must already be bound when this call
    // returns.
    initializeViewPager(rootView);

    rootView.findViewById(R.id.fab_from_gallery).setOnClickListener(this);
    rootView.findViewById(R.id.fab_take_photo).setOnClickListener(this);
    mFABCover.setOnClickListener(this);
    // Showing the cover only while the menu is expanded means a tap outside the menu hits the
    // cover and collapses it.
    mFABMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
      @Override public void onMenuExpanded() {
        mFABCover.setVisibility(View.VISIBLE);
      }

      @Override
      public void onMenuCollapsed() {
        mFABCover.setVisibility(View.GONE);
      }
    });

    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mPhotoListener = null;
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  //--------------------------------------------------------------------------------------------------------------------
  //  Button Interactions
  //--------------------------------------------------------------------------------------------------------------------
  @Override public void onClick(View v) {
    // Clicks from any other view id are ignored.
    switch (v.getId()) {
      case R.id.fab_take_photo:
        mPhotoListener.onCameraClicked();
        break;
      case R.id.fab_from_gallery:
        mPhotoListener.onGalleryClicked();
        break;
      case R.id.fab_cover:
        mFABMenu.collapse();
        break;
    }
  }

  /**
   * Returns true only when the menu was expanded and has now been collapsed; a closed menu is left
   * alone and false is returned.
   */
  public boolean closeFABMenu() {
    if (mFABMenu.isExpanded()) {
      mFABMenu.collapse();
      return true;
    } else {
      return false;
    }
  }
}
