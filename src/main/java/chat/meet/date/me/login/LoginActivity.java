/*
 * Handles sign-in with a username and password on top of DateMeAuthenticationActivity.
 * attemptLogin checks both fields and marks a login as pending with a progress bar. It tags the
 * attempt with the username/password provider, then either fetches the login key first or goes
 * straight to the reCAPTCHA check. On failure the pending state is cleared and the server's
 * message is set on both fields. The screen also has a forgot-password dialog that posts an email
 * and shows the reply, and a register link that finishes with a result code naming which
 * registration flow the caller should open.
 */
package chat.meet.date.me.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.core.dialog.DialogForgetPassword;
import chat.meet.date.me.utils.ToolbarUtils;

import com.android.volley.Request;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.PublishedMarketOptions;
import pelmelin.core.volley.CustomJsonRequest;

public class LoginActivity extends DateMeAuthenticationActivity implements
        DialogForgetPassword.ForgotPasswordListener {

    @BindView(R.id.btn_login)
    RelativeLayout mLoginButton;
    @BindView(R.id.btn_fb_login)
    View mFacebookLoginButton;
    @BindView(R.id.tv_register)
    TextView mRegisterTextView;
    @BindView(R.id.tv_forget_password)
    TextView mForgetPasswordTextView;
    @BindView(R.id.vet_password)
    MaterialEditText mPasswordValidatableEditText;
    @BindView(R.id.vet_username)
    MaterialEditText mUsernameValidatableEditText;
    @BindView(R.id.cv_login_types)
    CardView mCvLoginTypes;
    @BindView(R.id.pb_login)
    ProgressBar mPbLogin;
    /**
     * Blocks a second attempt while one is running. Only onAuthenticationFailed clears it here.
     */
    private boolean mPendingLogin;

    /**
     * Shows the server's "flash" reply to the forgot-password request, or a generic error when it
     * is empty.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mForgotPasswordListener = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            String ndMessage = response.optString("flash");
            if (TextUtils.isEmpty(ndMessage)) {
                Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginActivity.this, ndMessage, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ToolbarUtils.setupToolbarTint(this, getResources().getColor(R.color.color_primary));
        ButterKnife.bind(this);
        // The Facebook button is shown unless the stored flag is explicitly false.
        if (!VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("FACEBOOK_BUTTON_ENABLED", true)) {
            mFacebookLoginButton.setVisibility(View.GONE);
        }
        mUsernameValidatableEditText.addTextChangedListener(new UsernameTextWatcher());
        mPasswordValidatableEditText.addTextChangedListener(new PasswordTextWatcher());
        // The Google button is hidden on builds whose market options report no Play services.
        if(!PublishedMarketOptions.supportsGooglePlayServices(this)){
            mBtnGoogleLogin.setVisibility(View.GONE);
        }
    }

    private class UsernameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing a field clears its error straight away, without waiting for the next
            // attempt.
            mUsernameValidatableEditText.setError(null);
        }
    }

    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mPasswordValidatableEditText.setError(null);
        }
    }

    public boolean isPendingLogin() {
        return mPendingLogin;
    }

    public void setPendingLogin(boolean pendingLogin) {
        this.mPendingLogin = pendingLogin;
        try {
            if (pendingLogin) {
                mPbLogin.setVisibility(View.VISIBLE);
            } else {
                mPbLogin.setVisibility(View.GONE);
            }
        } catch (IllegalStateException ignored) {
        }
    }

    @OnClick(R.id.tv_forget_password)
    public void displayForgetPasswordFragment() {
        new DialogForgetPassword().show(getSupportFragmentManager(), "forgetPassword");
    }

    @OnClick(R.id.tv_register)
    public void displayRegisterFragment() {
        // The session flag picks the result code. For example, when it is true the caller receives
        // STEPPED_REGISTER_ACTIVITY_CODE.
        if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getBoolean("IsSteppedRegisterOn", false)) {
            setResult(STEPPED_REGISTER_ACTIVITY_CODE);
        } else {
            setResult(REGISTER_ACTIVITY_CODE);
        }
        finish();
    }

    @OnClick(R.id.btn_login)
    public void attemptLogin() {
        // Stored in the inherited fields that checkReCaptchaAndLogin later passes to the login.
        mUsername = mUsernameValidatableEditText.getText().toString();
        mPassword = mPasswordValidatableEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a username was entered.
        if (TextUtils.isEmpty(mUsername)) {
            mUsernameValidatableEditText.setError(getString(R.string.username_required));
            focusView = mUsernameValidatableEditText;
            cancel = true;
        } else {
            mUsernameValidatableEditText.setError(null);
        }

        // Check that a password was entered.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordValidatableEditText.setError(getString(R.string.password_required));
            if (focusView == null) {
                focusView = mPasswordValidatableEditText;
            }
            cancel = true;
        } else {
            mPasswordValidatableEditText.setError(null);
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (!isPendingLogin()) {
            setPendingLogin(true);
            mSmartLockProvider = PROVIDER_WAPLOG;
            // Without a login key, the attempt first fetches one and then logs in.
            if (TextUtils.isEmpty(mRandomKey)) {
                initializeAndLogin();
            } else {
                checkReCaptchaAndLogin();
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void sendToEmail(String email) {
        Map<String, String> params = new HashMap<>(2);
        params.put("email", email);
        // The form fields are "email" and "forgot" set to "1"; the reply goes to
        // mForgotPasswordListener.
        params.put("forgot", "1");
        sendVolleyRequestToServer(Request.Method.POST, "home/forgot", params, mForgotPasswordListener);
    }

    @Override
    protected void onAuthenticationFailed(JSONObject result) {
        setPendingLogin(false);
        if (result == null) {
            defaultNetworkError();
        } else if (result.optBoolean("login_error")) {
            String errorFlash = result.optString("flash");
            if (!TextUtils.isEmpty(errorFlash)) {
                mUsernameValidatableEditText.setError(errorFlash);
                mPasswordValidatableEditText.setError(errorFlash);
            }
        }
    }
}
