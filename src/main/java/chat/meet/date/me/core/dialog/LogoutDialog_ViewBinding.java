/*
 * Wires LogoutDialog's two labels and two button handlers to the inflated view, and undoes that
 * wiring in unbind. The constructor looks each view up by id; a required view that is missing
 * makes the lookup fail with an error. Clicks pass through DebouncingOnClickListener, which drops
 * rapid repeat clicks before they reach the dialog.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class LogoutDialog_ViewBinding implements Unbinder {
	private LogoutDialog target;

	/**
	 * The button views are kept so that unbind can detach their click listeners.
	 */
	private View logoutYesButtonView;
	private View logoutNoButtonView;

	public LogoutDialog_ViewBinding(final LogoutDialog target, View source) {
		this.target = target;

		View view;
		target.mUsernameText = Utils.findRequiredViewAsType(source, R.id.logoutUsername, "field 'mUsernameText'", TextView.class);
		target.mEmailText = Utils.findRequiredViewAsType(source, R.id.logoutEmail, "field 'mEmailText'", TextView.class);
		view = Utils.findRequiredView(source, R.id.logout_yes_button, "method 'onPositiveButtonClicked'");
		logoutYesButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onPositiveButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.logout_no_button, "method 'onNegativeButtonClicked'");
		logoutNoButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onNegativeButtonClicked();
			}
		});
	}

	@Override
	public void unbind() {
		LogoutDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes any second unbind fail at the check above instead of
		// touching views that are already gone.
		this.target = null;

		target.mUsernameText = null;
		target.mEmailText = null;

		logoutYesButtonView.setOnClickListener(null);
		logoutYesButtonView = null;
		logoutNoButtonView.setOnClickListener(null);
		logoutNoButtonView = null;
	}
}
