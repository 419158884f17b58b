/*
 * Binds the activity's view fields to views found by id and wires the near-by checkbox and the
 * search button to onNearByChecked and onSubmit; unbind reverses both steps. Each required lookup
 * throws if the id is missing or the view has the wrong type, so the layout must contain every
 * bound id. The one-argument constructor searches the window's decor view. Calls must come in
 * order: bind once, then unbind once.
 */
package chat.meet.date.me.meetnewfriends;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.GenderSelector;
import chat.meet.date.me.core.view.RobotoTextView;

public class MeetNewFriendsFilterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private MeetNewFriendsFilterActivity target;

  /**
   * Kept only so unbind can remove the listener that was set on it.
   */
  private View nearByCheckBoxView;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View btnSearchView;

  public MeetNewFriendsFilterActivity_ViewBinding(MeetNewFriendsFilterActivity target) {
    // The decor view is the window's root, so every id in the activity's layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public MeetNewFriendsFilterActivity_ViewBinding(MeetNewFriendsFilterActivity target, View source) {
    this.target = target;

    View view;
    target.mTvFemale = Utils.findRequiredViewAsType(source, R.id.tv_female, "field 'mTvFemale'", TextView.class);
    target.mGenderSelector = Utils.findRequiredViewAsType(source, R.id.gender_selector, "field 'mGenderSelector'", GenderSelector.class);
    target.mTvNearBy = Utils.findRequiredViewAsType(source, R.id.tv_near_by, "field 'mTvNearBy'", TextView.class);
    // This view is both a field and an event source, so it is looked up once, then cast for the
    // field and kept for its listener.
    view = Utils.findRequiredView(source, R.id.cb_near_by, "field 'mCbNearBy' and method 'onNearByChecked'");
    target.mCbNearBy = Utils.castView(view, R.id.cb_near_by, "field 'mCbNearBy'", CheckBox.class);
    nearByCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every change of state, including setChecked calls made from code, such as the
        // one made when saved options are restored.
        target.onNearByChecked(buttonView, isChecked);
      }
    });
    target.mRlNearBy = Utils.findRequiredViewAsType(source, R.id.rl_near_by, "field 'mRlNearBy'", RelativeLayout.class);
    target.mTvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'mTvCountry'", TextView.class);
    target.mSpCountry = Utils.findRequiredViewAsType(source, R.id.sp_country, "field 'mSpCountry'", Spinner.class);
    target.mLlCountry = Utils.findRequiredViewAsType(source, R.id.ll_country, "field 'mLlCountry'", LinearLayout.class);
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    target.mSpCity = Utils.findRequiredViewAsType(source, R.id.sp_city, "field 'mSpCity'", Spinner.class);
    target.mLlCity = Utils.findRequiredViewAsType(source, R.id.ll_city, "field 'mLlCity'", LinearLayout.class);
    target.mTvWithProfilePicture = Utils.findRequiredViewAsType(source, R.id.tv_with_profile_picture, "field 'mTvWithProfilePicture'", TextView.class);
    target.mCbWithProfilePicture = Utils.findRequiredViewAsType(source, R.id.cb_with_profile_picture, "field 'mCbWithProfilePicture'", CheckBox.class);
    target.mRlWithProfilePicture = Utils.findRequiredViewAsType(source, R.id.rl_with_profile_picture, "field 'mRlWithProfilePicture'", RelativeLayout.class);
    target.mTvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'mTvAge'", TextView.class);
    target.mCbNearMyAge = Utils.findRequiredViewAsType(source, R.id.cb_near_my_age, "field 'mCbNearMyAge'", CheckBox.class);
    target.mRlAge = Utils.findRequiredViewAsType(source, R.id.rl_age, "field 'mRlAge'", RelativeLayout.class);
    target.mSvFilterContent = Utils.findRequiredViewAsType(source, R.id.sv_filter_content, "field 'mSvFilterContent'", ScrollView.class);
    target.mPbMeetNewFriendsFilter = Utils.findRequiredViewAsType(source, R.id.pb_meet_new_friends_filter, "field 'mPbMeetNewFriendsFilter'", ProgressBar.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mVlDropShadow = Utils.findRequiredView(source, R.id.vl_drop_shadow, "field 'mVlDropShadow'");
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'mBtnSearch' and method 'onSubmit'");
    target.mBtnSearch = Utils.castView(view, R.id.btn_search, "field 'mBtnSearch'", RobotoTextView.class);
    btnSearchView = view;
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // sends only one save request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    MeetNewFriendsFilterActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the activity holding no view references after unbind.
    target.mTvFemale = null;
    target.mGenderSelector = null;
    target.mTvNearBy = null;
    target.mCbNearBy = null;
    target.mRlNearBy = null;
    target.mTvCountry = null;
    target.mSpCountry = null;
    target.mLlCountry = null;
    target.mTvCity = null;
    target.mSpCity = null;
    target.mLlCity = null;
    target.mTvWithProfilePicture = null;
    target.mCbWithProfilePicture = null;
    target.mRlWithProfilePicture = null;
    target.mTvAge = null;
    target.mCbNearMyAge = null;
    target.mRlAge = null;
    target.mSvFilterContent = null;
    target.mPbMeetNewFriendsFilter = null;
    target.mToolbar = null;
    target.mVlDropShadow = null;
    target.mBtnSearch = null;

    ((CompoundButton) nearByCheckBoxView).setOnCheckedChangeListener(null);
    // Both listeners are detached before their views are dropped, so those views can no longer
    // call into the activity.
    nearByCheckBoxView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
