/*
 * Shows one chat photo full screen. The photo url comes from the arguments set by newInstance and
 * is loaded into a NetworkImageView through the application's shared image loader, with the avatar
 * picture as the default. The host activity must implement OnFragmentInteractionListener, checked
 * when the fragment attaches; tapping the toolbar's close icon calls the host's hideImage. The
 * listener is dropped on detach, so taps after that do nothing.
 */
package chat.meet.date.me.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Fragment twin of FullScreenNetworkImageActivity: shows one chat photo over the conversation.
 * The close icon asks the host to hide it.
 */
public class FullScreenNetworkImageFragment extends Fragment implements View.OnClickListener {
  /**
   * Key under which newInstance stores the url and onCreateView reads it back.
   */
  private static final String ARG_URL = "url";

  @BindView(R.id.fr_photo_holder)
  FrameLayout mFrPhotoHolder;
  @BindView(R.id.iv_image)
  NetworkImageView mIvImage;
  @BindView(R.id.toolbar)
  Toolbar mTbChat;

  private OnFragmentInteractionListener mListener;
  private Unbinder unbinder;

  /**
   * Keeping the url in the arguments lets the framework restore it when the fragment is
   * re-created.
   */
  public static FullScreenNetworkImageFragment newInstance(String url) {
    FullScreenNetworkImageFragment fragment = new FullScreenNetworkImageFragment();
    Bundle args = new Bundle();
    args.putString(ARG_URL, url);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the listener fails here with a message naming the activity,
      // rather than later on the first tap.
      mListener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so a close tap arriving after detach is ignored by the null check in onClick.
    mListener = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_fullscreen_image, container, false);
    unbinder = ButterKnife.bind(this, view);
    // getArguments is null if the fragment was not made through newInstance, which would throw
    // here.
    mIvImage.setImageUrl(getArguments().getString(ARG_URL), DateMeApplication.getInstance().getImageLoader());
    // The avatar drawable is what the view shows while the photo is loading.
    mIvImage.setDefaultImageResId(R.drawable.picture_avatar);
    mTbChat.setNavigationIcon(R.drawable.cancel_white);
    mTbChat.setNavigationOnClickListener(this);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound views so the fragment holds none after its view is gone.
    unbinder.unbind();
  }

  @Override
  public void onClick(View view) {
    if (mListener != null) {
      mListener.hideImage();
    }
  }

  /**
   * Consumes taps on the photo holder so they do not reach the chat beneath.
   */
  @OnClick(R.id.fr_photo_holder)
  public void suppressClick() {
    // noop
  }
}
