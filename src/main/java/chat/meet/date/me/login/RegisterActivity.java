/*
 * Drives the sign-up screen. On each resume it asks the home/register endpoint for a random key
 * and a session id, and it watches the username, email and password fields as the user types.
 * Username and email edits that pass local checks schedule a server check on a shared Handler, so
 * only text that stays unchanged for two seconds is checked; onPause cancels any check still
 * waiting to run. Errors from the watchers, the server checks, the age check and failed
 * registration all live as error text on the fields, and performRegister reads that text to decide
 * whether to submit through the parent's handleRegister. mPendingRegister blocks a second submit
 * until onAuthenticationFailed or an email check error clears it.
 */
package chat.meet.date.me.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.core.dialog.DatePickerFragment;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.utils.ToolbarUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.credentials.Credential;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.util.DateUtils;
import pelmelin.core.util.PublishedMarketOptions;
import pelmelin.core.util.StringUtils;
import pelmelin.core.volley.CustomJsonRequest;

public class RegisterActivity extends DateMeAuthenticationActivity implements View.OnClickListener, DatePickerFragment.VLDateSetListener {
    /**
     * Minimum age in years, used both to preset the date picker and to flag a birth date that is
     * too recent.
     */
    private static final int MIN_REGISTRATION_AGE = 18;
    /**
     * Delay in milliseconds between the last edit and the server-side username or email check.
     */
    private static final long VALIDATE_INTERVAL = 2000;
    private String mAccountEmail;
    @BindView(R.id.tv_gender_not_selected)
    TextView mGenderNotSelected;
    @BindView(R.id.pb_register)
    ProgressBar mPbRegister;
    private boolean mPendingRegister;
    /**
     * Key from home/register or from a failed registration, passed to handleRegister with the
     * form; it holds null until the first response arrives.
     */
    private String mRandomKey;
    @BindView(R.id.btn_fb_login)
    View mFacebookLoginButton;
    @BindView(R.id.tcb_male)
    RadioButton mMaleRadioButton;
    @BindView(R.id.tcb_female)
    RadioButton mFemaleRadioButton;
    @BindView(R.id.vet_username)
    MaterialEditText mVetUsername;
    @BindView(R.id.vet_password)
    MaterialEditText mVetPassword;
    @BindView(R.id.vet_email)
    MaterialEditText mVetEmail;
    @BindView(R.id.vet_birth_date)
    MaterialEditText mVetBirthDate;
    /**
     * Created in the constructor without a Looper argument, so it posts to the thread that builds
     * the activity, the main thread, where the watchers and views also run.
     */
    private Handler validator;
    /**
     * True while a username check request is in flight; the validator runnable sends nothing new
     * until the response callback resets it.
     */
    private boolean mValidatingUsername;
    private boolean mValidatingEmail;
    private CustomJsonRequest.JsonRequestListener<JSONObject> mRegisterInitCallback;
    private CustomJsonRequest.JsonRequestListener<JSONObject> mUsernameValidationCallback;
    private CustomJsonRequest.JsonRequestListener<JSONObject> mEmailValidationCallback;
    final Runnable mUsernameValidator;
    final Runnable mEmailValidator;

    private class UsernameTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            String username = RegisterActivity.this.mVetUsername.getText().toString();
            // Cancelling first makes each edit restart the two-second wait, e.g. typing "alice12"
            // and then "alice123" within two seconds leads to one check, for "alice123".
            RegisterActivity.this.validator.removeCallbacks(RegisterActivity.this.mUsernameValidator);
            // An empty field clears the error instead of flagging it; the required-field message
            // comes only from performRegister.
            if (username.length() == 0) {
                RegisterActivity.this.mVetUsername.setError(null);
            } else if (username.length() < 6 || username.length() > 20) {
                RegisterActivity.this.mVetUsername.setError(RegisterActivity.this.getString(R.string.username_error));
            } else {
                RegisterActivity.this.mVetUsername.setError(null);
                RegisterActivity.this.validator.postDelayed(RegisterActivity.this.mUsernameValidator, VALIDATE_INTERVAL);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class EmailTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            String email = RegisterActivity.this.mVetEmail.getText().toString();
            RegisterActivity.this.validator.removeCallbacks(RegisterActivity.this.mEmailValidator);
            if (email.length() == 0) {
                RegisterActivity.this.mVetEmail.setError(null);
            } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                RegisterActivity.this.mVetEmail.setError(null);
                RegisterActivity.this.validator.postDelayed(RegisterActivity.this.mEmailValidator, VALIDATE_INTERVAL);
            } else {
                RegisterActivity.this.mVetEmail.setError(RegisterActivity.this.getString(R.string.email_error));
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class PasswordTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            int length = RegisterActivity.this.mVetPassword.getText().toString().length();
            // Password has only a local rule, empty or at least 6 characters, and no server check.
            if (length == 0 || length >= 6) {
                RegisterActivity.this.mVetPassword.setError(null);
            } else {
                RegisterActivity.this.mVetPassword.setError(RegisterActivity.this.getString(R.string.password_error));
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public RegisterActivity() {
        this.validator = new Handler();
        // Callbacks and runnables are built once in the constructor so the same instances can be
        // posted to and removed from the Handler.
        this.mRegisterInitCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // optString returns an empty string, not null, when the key is absent, so
                // mRandomKey becomes empty for a response without it.
                RegisterActivity.this.mRandomKey = response.optString("random_key");
                String sessionId = response.optString("session_id");
                DateMeApplication.getInstance().getSessionSharedPreferencesManager().setSessionId(sessionId);
                String suggestedUserName = response.optString("suggestted_username_for_email");
                // The suggestion fills the username field only while it is empty, so text the user
                // already typed is kept.
                if (!TextUtils.isEmpty(suggestedUserName) && RegisterActivity.this.mVetUsername != null && TextUtils.isEmpty(RegisterActivity.this.mVetUsername.getText().toString())) {
                    RegisterActivity.this.mVetUsername.setText(suggestedUserName);
                }
                if (suggestedUserName == null || suggestedUserName.isEmpty()) {
                    RegisterActivity.this.logToCrashlytics(response);
                }
            }
        };
        this.mUsernameValidationCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // Resetting the flag before handling the result lets the next scheduled check send
                // a new request.
                RegisterActivity.this.mValidatingUsername = false;
                RegisterActivity.this.handleAjaxValidation(RegisterActivity.this.mVetUsername, response);
            }
        };
        this.mEmailValidationCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                RegisterActivity.this.mValidatingEmail = false;
                RegisterActivity.this.handleAjaxValidation(RegisterActivity.this.mVetEmail, response);
            }
        };
        this.mUsernameValidator = new Runnable() {
            public void run() {
                // Skips the request while a previous username check is still pending or while
                // isUnavailable reports true.
                if (!RegisterActivity.this.mValidatingUsername && !RegisterActivity.this.isUnavailable()) {
                    RegisterActivity.this.mValidatingUsername = true;
                    Map<String, String> params = new HashMap(2);
                    params.put("action", "check_username");
                    // The text is read when the runnable runs, so the value sent is the field's
                    // content two seconds after the last edit.
                    params.put("username", RegisterActivity.this.mVetUsername.getText().toString());
                    RegisterActivity.this.sendVolleyRequestToServer(Request.Method.GET, "ajax/validation/username", params, RegisterActivity.this.mUsernameValidationCallback, false, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }
            }
        };
        this.mEmailValidator = new Runnable() {
            public void run() {
                if (!RegisterActivity.this.mValidatingEmail && !RegisterActivity.this.isUnavailable()) {
                    RegisterActivity.this.mValidatingEmail = true;
                    Map<String, String> params = new HashMap(2);
                    params.put("action", "check_email");
                    params.put("email", RegisterActivity.this.mVetEmail.getText().toString());
                    RegisterActivity.this.sendVolleyRequestToServer(Request.Method.GET, "ajax/validation/email", params, RegisterActivity.this.mEmailValidationCallback, false, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            // On an email check error the network error is shown and the
                            // pending-register flag is released, so the sign-up button can submit
                            // again.
                            RegisterActivity.this.defaultNetworkError();
                            RegisterActivity.this.setPendingRegister(false);
                        }
                    });
                }
            }
        };
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
        setContentView(R.layout.activity_register);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ToolbarUtils.setupToolbarTint(this, getResources().getColor(R.color.color_primary));
        // Binding must follow setContentView, since the @BindView fields are looked up in the
        // inflated layout and everything below in onCreate uses them.
        ButterKnife.bind(this);
        // The button stays visible unless the persisted FACEBOOK_BUTTON_ENABLED flag is false; a
        // missing flag defaults to true.
        if (!VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("FACEBOOK_BUTTON_ENABLED", true)) {
            this.mFacebookLoginButton.setVisibility(View.GONE);
        }
        this.mVetUsername.addTextChangedListener(new UsernameTextWatcher());
        this.mVetEmail.addTextChangedListener(new EmailTextWatcher());
        this.mVetPassword.addTextChangedListener(new PasswordTextWatcher());
        this.mVetBirthDate.setOnClickListener(this);
        if (!PublishedMarketOptions.supportsGooglePlayServices(this)) {
            // mBtnGoogleLogin is inherited; it is hidden when the device does not support Google
            // Play services.
            this.mBtnGoogleLogin.setVisibility(View.GONE);
        }
        // The credential hint is requested only on a fresh start, not after the activity is
        // recreated; the result arrives through onHintReceived.
        if (savedInstanceState == null) {
            this.mSmartLockInterceptor.requestHint();
        }
    }

    public void onResume() {
        super.onResume();
        // Refetching on every resume renews the random key and session id, and picks up
        // mAccountEmail if a hint has arrived since the last call.
        getSecureApiParamsForRegister();
    }

    protected void onPause() {
        super.onPause();
        // Removing both runnables stops a waiting check from firing while paused; a request that
        // was already sent is not cancelled.
        this.validator.removeCallbacks(this.mEmailValidator);
        this.validator.removeCallbacks(this.mUsernameValidator);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, as back navigation; every other item goes
        // to the parent.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Keeps the progress bar's visibility in step with the flag, so the user sees when a
     * registration is in flight.
     */
    public void setPendingRegister(boolean pendingRegister) {
        this.mPendingRegister = pendingRegister;
        if (pendingRegister) {
            this.mPbRegister.setVisibility(View.VISIBLE);
        } else {
            this.mPbRegister.setVisibility(View.GONE);
        }
    }

    public boolean isPendingRegister() {
        return this.mPendingRegister;
    }

    public void getSecureApiParamsForRegister() {
        Map<String, String> params = null;
        // Without an account email the request goes out with no parameters, so the server gets no
        // email to base a username suggestion on.
        if (!TextUtils.isEmpty(this.mAccountEmail)) {
            params = new HashMap(1);
            params.put("email_for_username", this.mAccountEmail);
        }
        sendVolleyRequestToServer(Request.Method.GET, "home/register", params, this.mRegisterInitCallback);
    }

    /**
     * Only the birth date field registers this listener; any click opens the picker preset to the
     * current day and month, with the year set back by MIN_REGISTRATION_AGE.
     */
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        DatePickerFragment.newInstance(calendar.get(Calendar.YEAR) - MIN_REGISTRATION_AGE, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(getSupportFragmentManager(), "datePicker");
    }

    @OnClick({R.id.btn_signup})
    public void performRegister() {
        boolean hasNoError;
        // Starts from the errors already on the fields, so a field flagged by a watcher, a server
        // check or the age check blocks submission even when it is filled.
        if (StringUtils.isEmpty(this.mVetUsername.getError()) && StringUtils.isEmpty(this.mVetPassword.getError()) && StringUtils.isEmpty(this.mVetEmail.getError()) && StringUtils.isEmpty(this.mVetBirthDate.getError())) {
            hasNoError = true;
        } else {
            hasNoError = false;
        }
        // Values are trimmed before the checks, so a field of only spaces counts as empty, and the
        // password is sent without leading or trailing spaces.
        String username = this.mVetUsername.getText().toString().trim();
        String password = this.mVetPassword.getText().toString().trim();
        String email = this.mVetEmail.getText().toString().trim();
        String birthDate = this.mVetBirthDate.getText().toString().trim();
        if (username.isEmpty()) {
            this.mVetUsername.setError(getString(R.string.username_required));
            hasNoError = false;
        }
        if (password.isEmpty()) {
            this.mVetPassword.setError(getString(R.string.password_required));
            hasNoError = false;
        }
        if (email.isEmpty()) {
            this.mVetEmail.setError(getString(R.string.email_required));
            hasNoError = false;
        }
        if (birthDate.isEmpty()) {
            this.mVetBirthDate.setError(getString(R.string.birth_date_required));
            hasNoError = false;
        }
        // The gender check comes last: with neither button checked the hint shows and nothing is
        // submitted even if every field is valid; gender is sent as "1" for female and "0" for
        // male.
        if (this.mFemaleRadioButton.isChecked() || this.mMaleRadioButton.isChecked()) {
            this.mGenderNotSelected.setVisibility(View.GONE);
            if (hasNoError) {
                registerUser(username, password, email, birthDate, this.mFemaleRadioButton.isChecked() ?  "1" : "0");
            }
            return;
        }
        this.mGenderNotSelected.setVisibility(View.VISIBLE);
    }

    public void registerUser(String username, String password, String email, String birthDate, String gender) {
        // A second tap while a registration is pending is dropped.
        if (!isPendingRegister()) {
            setPendingRegister(true);
            this.mSmartLockProvider = "Waplog";
            handleRegister(username, password, email, gender, birthDate, this.mRandomKey);
        }
    }

    private void handleAjaxValidation(MaterialEditText field, JSONObject response) {
        boolean valid = true;
        // A response without a result key, or a null field, leaves the field's current error as it
        // was.
        if (response.has("result") && field != null) {
            // Only a result of exactly 1 counts as valid; any other value, e.g. 0, sets the flash
            // message as the error when one is present, and otherwise leaves the old error in
            // place.
            if (response.optInt("result") != 1) {
                valid = false;
            }
            if (valid) {
                field.setError(null);
            } else if (response.has("flash")) {
                field.setError(response.optString("flash"));
            }
        }
    }

    @OnClick({R.id.tv_terms_and_conditions})
    public void displayTermsAndConditions() {
        final String url = "https://app.example/home/pptos";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checks that some activity can handle the view intent before starting it, since
        // startActivity would otherwise throw ActivityNotFoundException; a toast is shown instead.
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        } else {
            DateMeUtils.showToast(this, getResources().getString(R.string.error));
        }
    }

    @OnClick({R.id.tcb_male, R.id.tcb_female})
    public void removeGenderRequiredText() {
        this.mGenderNotSelected.setVisibility(View.GONE);
    }

    public void onDateSet(int year, int month, int day) {
        Calendar calendar = DateUtils.getCalendarInstance(year, month, day);
        // The formatted date shown here is the text that performRegister reads and sends as the
        // birth date.
        this.mVetBirthDate.setText(DateUtils.toString(calendar));
        // An age under the minimum keeps the date in the field but sets an error, which
        // performRegister treats as blocking.
        if (DateUtils.getAge(calendar) < MIN_REGISTRATION_AGE) {
            this.mVetBirthDate.setError(getString(R.string.you_dont_meet_the_meetme_age_requirement));
        } else {
            this.mVetBirthDate.setError(null);
        }
    }

    /**
     * Returns the first account whose name matches the email pattern and whose type is
     * "com.google", or null when no account matches.
     */
    private String getAccountMail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        for (Account account : AccountManager.get(this).getAccounts()) {
            if (emailPattern.matcher(account.name).matches() && account.type.equals("com.google")) {
                return account.name;
            }
        }
        return null;
    }

    protected void onAuthenticationFailed(JSONObject response) {
        setPendingRegister(false);
        // A null response means there is no server reply to read, so only the generic network
        // error is shown.
        if (response == null) {
            defaultNetworkError();
            return;
        }
        // The failure response carries a new random key, which replaces the old one so the next
        // attempt sends it.
        this.mRandomKey = response.optString("random_key");
         String suggestedName = response.optString("username");
        // The username field takes the response's username value whenever the two differ; an
        // absent key gives an empty string and so clears a filled field.
        if (!this.mVetUsername.getText().toString().equals(suggestedName)) {
            this.mVetUsername.setText(suggestedName);
        }

        if (suggestedName == null || suggestedName.isEmpty()) {
            logToCrashlytics(response);
        }

        // Messages are read from the result object, but whether a field is flagged depends on the
        // error_* keys of the top-level response; a flag without a matching array sets an empty
        // error.
        JSONObject result = response.optJSONObject("result");
        if (result == null) {
            return;
        }
        EditText focus = null;
        if (response.has("error_username")) {
            JSONArray errors = result.optJSONArray("username");
            String error = "";
            if (errors != null) {
                StringBuilder sb = new StringBuilder();
                // Messages are joined with newlines and then trimmed, e.g. ["too short","taken"]
                // becomes "too short\ntaken".
                for (int i = 0; i < errors.length(); i++) {
                    sb.append(errors.optString(i)).append("\n");
                }
                error = sb.toString().trim();
            }
            this.mVetUsername.setError(error);
            // Focus goes to the first flagged field in the order username, password, email; later
            // fields keep their errors but do not take focus.
            focus = this.mVetUsername;
            VLEventLogger.onRegisterFailed("UsernameError");
        }
        if (response.has("error_password")) {
            JSONArray errors = result.optJSONArray("password");
            String error = "";
            if (errors != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < errors.length(); i++) {
                    sb.append(errors.optString(i)).append("\n");
                }
                error = sb.toString().trim();
            }
            this.mVetPassword.setError(error);
            if (focus == null) {
                focus = this.mVetPassword;
            }
            VLEventLogger.onRegisterFailed("PasswordError");
        }
        if (response.has("error_email")) {
             JSONArray errors = result.optJSONArray("email");
            String error = "";
            if (errors != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < errors.length(); i++) {
                    sb.append(errors.optString(i)).append("\n");
                }
                error = sb.toString().trim();
            }
            this.mVetEmail.setError(error);
            if (focus == null) {
                focus = this.mVetEmail;
            }
            VLEventLogger.onRegisterFailed("EmailError");
        }
        // The failure is logged as Unknown only when none of the three error flags is present;
        // otherwise each flagged field has already logged its own reason.
        if (!(response.has("error_email") || response.has("error_username") || response.has("error_password"))) {
            VLEventLogger.onRegisterFailed("Unknown");
        }
        if (focus != null) {
            focus.requestFocus();
        }
    }

    private void logToCrashlytics(JSONObject response) {
        try {
            throw new Exception("Suggested user name is empty from server response");
        } catch (Exception exception) {

        }
    }

    public void onHintReceived(Credential credential) {
        super.onHintReceived(credential);
        // The hinted id is kept as mAccountEmail so the next home/register call, made on resume,
        // asks for a username based on it, and it is also put in the email field, which runs the
        // email watcher.
        this.mAccountEmail = credential.getId();
        this.mVetEmail.setText(credential.getId());
    }
}
