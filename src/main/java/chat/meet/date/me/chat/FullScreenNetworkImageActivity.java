/*
 * Shows one image full screen. Its URL comes from the launching intent under PARAM_URL, and Volley
 * loads it through the application's shared ImageLoader. Tapping the toolbar's navigation button
 * works like pressing back. Taps on the photo holder are swallowed so they do nothing.
 */
package chat.meet.date.me.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;

import com.android.volley.toolbox.NetworkImageView;

import pelmelin.core.util.ContextUtils;

public class FullScreenNetworkImageActivity extends DateMeActivity implements View.OnClickListener {
  public static final String PARAM_URL = "";

  @BindView(R.id.fr_photo_holder)
  FrameLayout mFrPhotoHolder;
  @BindView(R.id.iv_image)
  NetworkImageView mIvImage;
  @BindView(R.id.toolbar)
  Toolbar mTbChat;

  private OnFragmentInteractionListener mListener;
  private String mUrl;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_fullscreen_image);

    // The URL is read from the intent before binding, and the extra is null if the caller did not
    // supply it.
    mUrl = getIntent().getStringExtra(PARAM_URL);

    // Binding must run before any view field is used, because mIvImage and mTbChat stay null until
    // then.
    ButterKnife.bind(this, this);
    String url = mUrl;
    mIvImage.setImageUrl(url, DateMeApplication.getInstance().getImageLoader());
    // Picture shown in the image view while it has no loaded bitmap.
    mIvImage.setDefaultImageResId(R.drawable.picture_avatar);

    mToolbar.setNavigationIcon(R.drawable.cancel_white);
    // This activity is the listener, so the toolbar's navigation tap lands in onClick below.
    mTbChat.setNavigationOnClickListener(this);
    ContextUtils.hideKeyboard(this);
  }

  @Override
  public void onClick(View view) {
    // The screen is closed the same way as a hardware back press.
    onBackPressed();
  }

  /**
   * Setting a click listener makes the holder clickable, so taps on it are consumed here and do
   * nothing further.
   */
  @OnClick(R.id.fr_photo_holder)
  public void suppressClick() {
    // noop
  }
}
