/*
 * Shows the VIP introduction screen. The host activity must implement
 * SubscriptionIntoductionInterface, checked when the fragment attaches. Clicking the become-VIP
 * button calls the host's onBecomeVipClicked, which leads on to the subscription list. The
 * listener is dropped on detach, so clicks after that do nothing.
 */
package chat.meet.date.me.iab.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;

/**
 * VIP introduction shown before the subscription list; the button hands over to the host.
 */
public class SubscriptionIntroductionFragment extends Fragment {

  @BindView(R.id.btn_become_vip)
  TextView mTvBecomeVip;

  private SubscriptionIntoductionInterface mListener;
  private Unbinder unbinder;

  /**
   * Needs no arguments, so a plain new instance is enough.
   */
  public static Fragment newInstance() {
    return new SubscriptionIntroductionFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the interface fails here with a message naming the
      // activity.
      mListener = (SubscriptionIntoductionInterface) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement SubscriptionIntoductionInterface");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so a late button click is ignored by the null check in getCredits.
    mListener = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_subscription_introduction, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.btn_become_vip)
  public void getCredits() {
    if (mListener != null) {
      mListener.onBecomeVipClicked();
    }
  }

  public interface SubscriptionIntoductionInterface {
    void onBecomeVipClicked();
  }
}
