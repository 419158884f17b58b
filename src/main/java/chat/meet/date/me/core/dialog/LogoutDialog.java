/*
 * A confirmation dialog for logging out: it shows the session username and a stored check email,
 * and hands a "yes" to a listener while a "no" just dismisses it. onCreateView inflates the
 * layout, binds the views through ButterKnife and fills the two labels. onStart widens the window.
 * onDestroyView releases the bindings. The listener comes from setListener or, if none was set,
 * from the fragment in the content frame.
 */
package chat.meet.date.me.core.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.pojos.UserProfile;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLCorePreferenceDialogFragment;
import pelmelin.core.warehouse.ProfileWarehouse;

public class LogoutDialog extends VLCorePreferenceDialogFragment {
	private Unbinder unbinder;
	/**
	 * Kept only in this instance's memory, so it must be set again (or found in the content frame)
	 * after the dialog is recreated.
	 */
	DialogLogoutConfirmation.LogoutConfirmedListener mListener;

	private ProfileWarehouse<UserProfile> mUserProfileWarehouse;
	private String mUsername;

	@BindView(R.id.logoutUsername)
	TextView mUsernameText;

	@BindView(R.id.logoutEmail)
	TextView mEmailText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_for_steppedlogout, container, false);
		// Binding has to come before the setText calls below, because it fills mUsernameText and
		// mEmailText. The returned Unbinder is released in onDestroyView.
		unbinder = ButterKnife.bind(this, view);

		mUsername = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUsername();

		mUserProfileWarehouse = DateMeApplication.getInstance().getProfileWarehouseFactory().getInstance();
		UserProfile user = mUserProfileWarehouse.getUser();

		// If the warehouse has no profile, both lines stay empty. The username shown comes from
		// session preferences, not from the profile.
		if(user != null) {
			mUsernameText.setText(": " + mUsername);
			// A missing preference yields "", so the email line then reads just ": ".
			String checkEmail = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getString("user_check_email","");
			mEmailText.setText(": " + checkEmail);
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check makes a repeated call a no-op, since the binding's unbind throws
		// IllegalStateException when called twice.
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	public void setListener(DialogLogoutConfirmation.LogoutConfirmedListener listener) {
		mListener = listener;
	}

	/**
	 * This does not dismiss the dialog. A recreated dialog finds its listener again as the list in
	 * the content frame.
	 */
	@OnClick(R.id.logout_yes_button)
	public void onPositiveButtonClicked() {
		// The content-frame lookup runs only while no listener is held. Once found, the listener
		// is cached for later clicks.
		if (mListener == null && getFragmentManager().findFragmentById(R.id.content_frame) instanceof DialogLogoutConfirmation.LogoutConfirmedListener)
			mListener = (DialogLogoutConfirmation.LogoutConfirmedListener) getFragmentManager().findFragmentById(R.id.content_frame);
		mListener.onLogoutConfirmed();
	}

	@OnClick(R.id.logout_no_button)
	public void onNegativeButtonClicked() {
		dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Sets the window to full width and content height. This runs in onStart, once the
			// dialog window exists; getDialog() can return null, hence the check.
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	public interface LogoutConfirmedListener {

		void onLogoutConfirmed();
	}
}
