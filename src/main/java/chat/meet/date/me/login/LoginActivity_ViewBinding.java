/*
 * Binds LoginActivity's views and click handlers from its layout, on top of the bindings the
 * parent binding class sets up. The constructor looks up each required view by id and casts it to
 * the field's type. For the login button, the forgot-password text and the register text, it also
 * keeps the view so the click listener can be detached later. unbind clears the target's fields
 * and listeners, then hands off to the parent's unbind, and it can succeed only once.
 */
package chat.meet.date.me.login;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.rengwuxian.materialedittext.MaterialEditText;

public class LoginActivity_ViewBinding extends DateMeAuthenticationActivity_ViewBinding {
  private LoginActivity target;

  private View btnLoginView;

  private View tvForgetPasswordView;

  private View tvRegisterView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set when this runs.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    // Calling super first lets the parent bind the fields it owns before this class binds the
    // login-specific ones.
    super(target, source);

    this.target = target;

    View view;
    target.mFacebookLoginButton = Utils.findRequiredView(source, R.id.btn_fb_login, "field 'mFacebookLoginButton'");
    // findRequiredView throws if the id is missing from the layout; the description string only
    // feeds that error message.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'attemptLogin'");
    target.mLoginButton = Utils.castView(view, R.id.btn_login, "field 'mLoginButton'", RelativeLayout.class);
    btnLoginView = view;
    // The debouncing listener drops repeated clicks in quick succession, so a double tap does not
    // call attemptLogin twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.attemptLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "field 'mForgetPasswordTextView' and method 'displayForgetPasswordFragment'");
    target.mForgetPasswordTextView = Utils.castView(view, R.id.tv_forget_password, "field 'mForgetPasswordTextView'", TextView.class);
    tvForgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.displayForgetPasswordFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'mRegisterTextView' and method 'displayRegisterFragment'");
    target.mRegisterTextView = Utils.castView(view, R.id.tv_register, "field 'mRegisterTextView'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.displayRegisterFragment();
      }
    });
    // These views get no listener, so they are only assigned and need no stored reference for
    // unbind.
    target.mCvLoginTypes = Utils.findRequiredViewAsType(source, R.id.cv_login_types, "field 'mCvLoginTypes'", CardView.class);
    target.mPbLogin = Utils.findRequiredViewAsType(source, R.id.pb_login, "field 'mPbLogin'", ProgressBar.class);
    target.mUsernameValidatableEditText = Utils.findRequiredViewAsType(source, R.id.vet_username, "field 'mUsernameValidatableEditText'", MaterialEditText.class);
    target.mPasswordValidatableEditText = Utils.findRequiredViewAsType(source, R.id.vet_password, "field 'mPasswordValidatableEditText'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Nulling target right after the check makes a second unbind call fail here instead of
    // touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFacebookLoginButton = null;
    target.mLoginButton = null;
    target.mForgetPasswordTextView = null;
    target.mRegisterTextView = null;
    target.mCvLoginTypes = null;
    target.mPbLogin = null;
    target.mUsernameValidatableEditText = null;
    target.mPasswordValidatableEditText = null;

    // Listeners are detached through the kept view references, since the target's fields were just
    // nulled.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    tvForgetPasswordView.setOnClickListener(null);
    tvForgetPasswordView = null;
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;

    // The parent's unbind runs last, after this class has released its own views.
    super.unbind();
  }
}
