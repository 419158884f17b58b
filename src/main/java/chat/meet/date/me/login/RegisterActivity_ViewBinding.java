/*
 * Binds RegisterActivity's fields to the register screen's views and attaches click handlers that
 * call its methods. The constructor finds each view by id in the source view and fails at once if
 * a required one is missing or has the wrong type. Views that get listeners are kept here so
 * unbind can remove those listeners. unbind clears the activity's fields and listeners and then
 * calls super.unbind; it may run only once.
 */
package chat.meet.date.me.login;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Binds the register screen's views and click handlers onto RegisterActivity; the superclass
 * constructor binds the shared authentication views first.
 */
public class RegisterActivity_ViewBinding extends DateMeAuthenticationActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses its null value to detect a second call.
   */
  private RegisterActivity target;

  /**
   * These view references exist only so unbind can remove the listeners set on them.
   */
  private View btnSignupView;

  private View tvTermsView;

  private View tcbMaleView;

  private View tcbFemaleView;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches from the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    // The superclass binds the shared authentication views from the same source first.
    super(target, source);

    this.target = target;

    View view;
    // A missing id or a view of another type throws here, with the message naming the field.
    target.mGenderNotSelected = Utils.findRequiredViewAsType(source, R.id.tv_gender_not_selected, "field 'mGenderNotSelected'", TextView.class);
    target.mPbRegister = Utils.findRequiredViewAsType(source, R.id.pb_register, "field 'mPbRegister'", ProgressBar.class);
    // Kept as a plain View, with no cast to a button class.
    target.mFacebookLoginButton = Utils.findRequiredView(source, R.id.btn_fb_login, "field 'mFacebookLoginButton'");
    // Both radio buttons also clear the "gender not selected" text when clicked.
    view = Utils.findRequiredView(source, R.id.tcb_male, "field 'mMaleRadioButton' and method 'removeGenderRequiredText'");
    target.mMaleRadioButton = Utils.castView(view, R.id.tcb_male, "field 'mMaleRadioButton'", RadioButton.class);
    tcbMaleView = view;
    // The debouncing listener drops repeat clicks that come in quick succession, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.removeGenderRequiredText();
      }
    });
    view = Utils.findRequiredView(source, R.id.tcb_female, "field 'mFemaleRadioButton' and method 'removeGenderRequiredText'");
    target.mFemaleRadioButton = Utils.castView(view, R.id.tcb_female, "field 'mFemaleRadioButton'", RadioButton.class);
    tcbFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.removeGenderRequiredText();
      }
    });
    target.mVetUsername = Utils.findRequiredViewAsType(source, R.id.vet_username, "field 'mVetUsername'", MaterialEditText.class);
    target.mVetPassword = Utils.findRequiredViewAsType(source, R.id.vet_password, "field 'mVetPassword'", MaterialEditText.class);
    target.mVetEmail = Utils.findRequiredViewAsType(source, R.id.vet_email, "field 'mVetEmail'", MaterialEditText.class);
    target.mVetBirthDate = Utils.findRequiredViewAsType(source, R.id.vet_birth_date, "field 'mVetBirthDate'", MaterialEditText.class);
    // The sign-up button has no field in the activity; only its listener is bound, and the view is
    // kept here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_signup, "method 'performRegister'");
    btnSignupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.performRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_terms_and_conditions, "method 'displayTermsAndConditions'");
    tvTermsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.displayTermsAndConditions();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity no longer holds these views after unbind.
    target.mGenderNotSelected = null;
    target.mPbRegister = null;
    target.mFacebookLoginButton = null;
    target.mMaleRadioButton = null;
    target.mFemaleRadioButton = null;
    target.mVetUsername = null;
    target.mVetPassword = null;
    target.mVetEmail = null;
    target.mVetBirthDate = null;

    // Removing the listeners drops the references they hold to the activity.
    tcbMaleView.setOnClickListener(null);
    tcbMaleView = null;
    tcbFemaleView.setOnClickListener(null);
    tcbFemaleView = null;
    btnSignupView.setOnClickListener(null);
    btnSignupView = null;
    tvTermsView.setOnClickListener(null);
    tvTermsView = null;

    // The superclass unbinds last, the reverse of construction, where it bound first.
    super.unbind();
  }
}
