/*
 * Connects DateMeAuthenticationActivity's Google button field and both login buttons' click
 * handlers to views found under a root view, which defaults to the window's decor view. Clicks go
 * through debouncing listeners to onGoogleLoginClicked or onFacebookLoginClicked, and
 * findRequiredView fails when either id is missing from the layout.
 */
package chat.meet.date.me.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class DateMeAuthenticationActivity_ViewBinding implements Unbinder {

    private DateMeAuthenticationActivity target;

    private View btnGoogleLoginView;

    private View btnFbLoginView;


    public DateMeAuthenticationActivity_ViewBinding(DateMeAuthenticationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DateMeAuthenticationActivity_ViewBinding(final DateMeAuthenticationActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_google_login, "field 'mBtnGoogleLogin' and method 'onGoogleLoginClicked'");
        target.mBtnGoogleLogin = view;
        btnGoogleLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onGoogleLoginClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_fb_login, "method 'onFacebookLoginClicked'");
        btnFbLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFacebookLoginClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DateMeAuthenticationActivity target = this.target;
        // target is cleared first, so a second unbind throws instead of touching views that were
        // already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnGoogleLogin = null;

        // Removing the listeners stops late clicks from reaching an activity whose bindings are
        // gone.
        btnGoogleLoginView.setOnClickListener(null);
        btnGoogleLoginView = null;
        btnFbLoginView.setOnClickListener(null);
        btnFbLoginView = null;
    }
}
