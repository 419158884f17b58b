/*
 * Runs sign-in and sign-up for the screens that extend it, over three routes: username and
 * password login POSTed to "panel/login", plain or stepped registration POSTed to "home/register",
 * and Google or Facebook connect through VerificationHandler. Each route calls showProgress first.
 * The callbacks here then end in onAuthenticationSuccessful or performAuthenticationFailed, or,
 * for an empty Facebook reply, hideProgress and finish. Each of those closes the dialog and stops
 * the loading timer through hideProgress. Subclasses supply the form, implement
 * onAuthenticationFailed, and may extend onAuthenticationSuccessful once session values are
 * stored.
 */
package pelmelin.core.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.VLCoreActivity;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.util.IdentifierUtils;
import pelmelin.core.verification.VerificationCallback;
import pelmelin.core.verification.VerificationHandler;
import pelmelin.core.volley.CustomJsonRequest;

public abstract class AuthenticationActivity extends VLCoreActivity
        implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Bundle key holding whether the progress dialog was showing at save time; onCreate reads it
     * to reopen the dialog after recreation.
     */
    private static final String KEY_IN_PROGRESS = "progress";
    /**
     * Sent as login_random_key with every password login, even when still null.
     */
    protected String mRandomKey;
    /**
     * Added as g-recaptcha-response to password login and stepped registration only when non-null.
     */
    protected String mReCaptchaToken;
    protected String mReCaptchaSiteKey;
    protected String mReCaptchaSiteKeyRegister;
    private ProgressDialog mProgressDialog;
    /**
     * Created by showProgress and cancelled by hideProgress or onDestroy; at most one runs at a
     * time.
     */
    private Timer mLoadingTimer;
    /**
     * Seconds of loading counted in steps of 30, written from the timer thread.
     */
    private int mLoadingSecond;

    private boolean mFlurryEventsEnabled;
    /**
     * Shared by the Google and Facebook flows; type 3 is treated as Google and any other type as
     * Facebook.
     */
    protected VerificationCallback mConnectCallback = new VerificationCallback() {

        @Override
        public void onSuccess(int type, JSONObject data) {
            if (new SocialMediaConnector(data).isEmpty()) {
                // An empty Google reply goes to onAuthenticationFailed with the reply itself.
                if (type == 3) {
                    VLCoreApplication.getInstance().sendGAEvent("SocialConnect", "GoogleRegisterOrLoginFailed", "UserArrayEmpty", 1L);
                    performAuthenticationFailed(data);
                } else {
                    VLCoreApplication.getInstance().sendGAEvent("SocialConnect", "FacebookRegisterOrLoginFailed", "UserArrayEmpty", 1L);
                    // An empty Facebook reply never reaches onAuthenticationFailed; the dialog is
                    // closed and the activity finishes.
                    hideProgress();
                    finish();
                }
            } else {
                // optInt yields 0 when gender is missing, so only a value of 1 maps to Female; 0,
                // 2 or a missing field all give Male.
                String gender = data.optInt("gender") == 1 ? "Female" : "Male";
                String registrationType = type == 3 ? "Google" : "Facebook";
                // The event depends only on whether the "login" key is present, not on its value.
                if (!data.has("login")) {
                    VLEventLogger.onRegister(registrationType, data.optString("registerDate"), gender);
                } else {
                    VLEventLogger.onLogin(registrationType, gender);
                }
                // register is true when "login" is missing or false.
                onAuthenticationSuccessful(data, !data.optBoolean("login"));
            }
        }

        @Override
        public void onFailed(int type, String reason) {
            String eventPostFix;
            if (type == 3) {
                eventPostFix = "GoogleRegisterOrLoginFailed";
            } else {
                eventPostFix = "FacebookRegisterOrLoginFailed";
            }
            VLCoreApplication.getInstance().sendGAEvent("SocialConnect", eventPostFix, reason, 1L);
            // The reason is wrapped as {"flash": reason} so failure handlers get the same shape as
            // a server reply.
            JSONObject errorJSON = new JSONObject();
            try {
                errorJSON.put("flash", reason);
            } catch (JSONException e) {
                // If the put fails, onAuthenticationFailed receives null, as it also does from the
                // network error listeners.
                errorJSON = null;
            }
            performAuthenticationFailed(errorJSON);
        }
    };
    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoginRequestCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject object, boolean cacheHit, boolean cacheSameFlag) {
            // A true login_error sends the whole reply to the failure hook; otherwise the login is
            // logged, then treated as a non-registration success.
            if (object.optBoolean("login_error")) {
                performAuthenticationFailed(object);
            } else {
                onLoginRequestSuccessResult(object);
                onAuthenticationSuccessful(object, false);
            }
        }
    };
    private CustomJsonRequest.JsonRequestListener<JSONObject> mRegisterPostCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject object, boolean cacheHit, boolean cacheSameFlag) {
            // The presence of user_id alone decides whether registration succeeded.
            if (object.has("user_id")) {
                String gender = object.optInt("gender") == 1 ? "Female" : "Male";
                VLEventLogger.onRegister("Waplog", object.optString("registerDate"), gender);
                SessionSharedPreferencesManager sessionSharedPreferencesManager =
                        VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
                // The stepped flag is set only when the session switch IsSteppedRegisterOn is
                // already true.
                if (sessionSharedPreferencesManager.getBoolean("IsSteppedRegisterOn", false)) {
                    sessionSharedPreferencesManager.putBoolean("IsSteppedRegister", true);
                }
                onAuthenticationSuccessful(object, true);
            } else {
                performAuthenticationFailed(object);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reopens the dialog if the activity was recreated while a request was still running.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IN_PROGRESS)) {
            showProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it cannot keep writing the LoadingKilled entries after the activity
        // is gone.
        super.onDestroy();
        if (mLoadingTimer != null) {
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IN_PROGRESS, mProgressDialog != null && mProgressDialog.isShowing());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the Google and Facebook flows are handed to VerificationHandler before the
        // superclass sees them.
        VerificationHandler.getInstance(this).forwardActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionStatusCode) {
        // Called when the Google API client cannot connect; shows a generic error toast instead of
        // calling the failure hook.
        hideProgress();
        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
    }

    protected void handleUsernamePasswordLogin(String username, String password) {
        // Password login always goes out with a null token.
        performConnectWithEmailAndPassword(username, password, null);
    }

    private void performConnectWithEmailAndPassword(String username, String password, String token) {
        showProgress();
        Map<String, String> postParams = new HashMap<>(5);
        postParams.put("username", username);
        postParams.put("password", password);
        postParams.put("login", "1");
        postParams.put("brand", Build.BRAND);
        postParams.put("model", Build.MODEL);
        postParams.put("uniqueId", IdentifierUtils.getUniquePsuedoID());
        postParams.put("login_random_key", mRandomKey);
        // Without a token the g-recaptcha-response field is left out entirely.
        if (mReCaptchaToken != null) {
            postParams.put("g-recaptcha-response", mReCaptchaToken);
        }
        sendVolleyRequestToServer(
                Request.Method.POST,
                "panel/login",
                postParams,
                mLoginRequestCallback,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any network or HTTP error reaches the failure hook as null, with no
                        // server message.
                        performAuthenticationFailed(null);
                    }
                }
        );
    }

    protected void handleRegister(String username, String password, String email, String gender, String birthDate, String randomKey) {
        showProgress();
        Map<String, String> postParams = new HashMap<>(9);
        postParams.put("username", username);
        postParams.put("password", password);
        postParams.put("email", email);
        postParams.put("gender", gender);
        postParams.put("birth", birthDate);
        postParams.put("random_key", randomKey);
        postParams.put("brand", Build.BRAND);
        postParams.put("model", Build.MODEL);
        postParams.put("uniqueId", IdentifierUtils.getUniquePsuedoID());
        SharedPreferences sharedPref = getSharedPreferences("ref_shared_pref", Context.MODE_PRIVATE);
        // Falls back to "fromapp_no_ref" both when the preferences object is null and when
        // referrerString was never stored.
        postParams.put("referrer", (sharedPref != null) ? sharedPref.getString("referrerString", "fromapp_no_ref") : "fromapp_no_ref");
        sendVolleyRequestToServer(
                Request.Method.POST,
                "home/register",
                postParams,
                mRegisterPostCallback,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        performAuthenticationFailed(null);
                        VLEventLogger.onRegisterFailed("Unknown");
                    }
                }
        );
    }

    /**
     * Differs from handleRegister by sending namesurname instead of username, version "v2", the
     * SDK level and the optional reCAPTCHA token; both share the same endpoint and result
     * callback.
     */
    protected void handleSteppedRegister(String name, String password, String email, String gender, String birthDate, String randomKey) {
        showProgress();
        Map<String, String> postParams = new HashMap<>();
        postParams.put("namesurname", name);
        postParams.put("password", password);
        postParams.put("email", email);
        postParams.put("gender", gender);
        postParams.put("birth", birthDate);
        postParams.put("random_key", randomKey);
        postParams.put("version", "v2");
        postParams.put("brand", Build.BRAND);
        postParams.put("model", Build.MODEL);
        postParams.put("uniqueId", IdentifierUtils.getUniquePsuedoID());
        postParams.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        if (mReCaptchaToken != null) {
            postParams.put("g-recaptcha-response", mReCaptchaToken);
        }
        SharedPreferences sharedPref = getSharedPreferences("ref_shared_pref", Context.MODE_PRIVATE);
        postParams.put("referrer", (sharedPref != null) ? sharedPref.getString("referrerString", "fromapp_no_ref") : "fromapp_no_ref");
        sendVolleyRequestToServer(
                Request.Method.POST,
                "home/register",
                postParams,
                mRegisterPostCallback,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        performAuthenticationFailed(null);
                        VLEventLogger.onRegisterFailed("Unknown");
                    }
                }
        );
    }

    protected void onGoogleLoginClicked() {
        showProgress();
        // The outcome arrives later in mConnectCallback, which closes the progress dialog.
        VerificationHandler.getInstance(this)
                .verifyByGoogle(this, mConnectCallback, VerificationHandler.AuthorizationPurpose.LOGIN);
    }

    protected void onFacebookLoginClicked() {
        showProgress();
        VerificationHandler.getInstance(this).verifyByFacebook(this, mConnectCallback, VerificationHandler.AuthorizationPurpose.LOGIN);
    }

    private void showProgress() {
        // The dialog is built once and reused; it cannot be cancelled, so only hideProgress closes
        // it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.loading));
        }
        try {
            // show can throw when the activity window is gone; the error is ignored and the timer
            // still starts below.
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            // No-op
        }
        // Persist how long loading has lasted, so a killed loading screen can be detected later
        if (mLoadingTimer == null) {
            // Runs at once and then every 30 seconds on the Timer thread, so after 65 seconds of
            // loading the runs at 0, 30 and 60 have stored LoadingKilled = 90.
            mLoadingTimer = new Timer();
            // Reset only when a new timer is created, so a second showProgress while loading keeps
            // the running count.
            mLoadingSecond = 0;
            mLoadingTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mLoadingSecond += 30;
                    VLCoreApplication.getInstance().getPersistentSharedPreferencesManager()
                            .putString("LoadingKilledScreen", AuthenticationActivity.this.getClass().getSimpleName());
                    VLCoreApplication.getInstance().getPersistentSharedPreferencesManager()
                            .putInt("LoadingKilled", mLoadingSecond);
                }
            }, 0, 30 * 1000);
        }
    }

    protected void hideProgress() {
        try {
            // Guarded so calling it with no dialog, or one already closed, is harmless.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // No-op
        }
        if (mLoadingTimer != null) {
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
        // Removing both keys marks the load as finished normally; this runs even when no timer was
        // active.
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().remove("LoadingKilledScreen");
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().remove("LoadingKilled");
    }

    public boolean isFlurryEventsEnabled() {
        return mFlurryEventsEnabled;
    }

    public void setFlurryEventsEnabled(boolean enabled) {
        this.mFlurryEventsEnabled = enabled;
    }

    /**
     * Runs on every successful login or registration. An override should call this first so the
     * dialog closes and session values exist before it moves on.
     */
    protected void onAuthenticationSuccessful(JSONObject dataObject, boolean register) {
        hideProgress();
        // Session values are stored before the user id is read back from the session manager
        // below.
        SessionSharedPreferencesManager.setSessionValues(dataObject);

        String userId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
        VLCoreSharedPrefManager sharedPrefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        // Ids build up across logins in the persistent store; logging in again as the same user
        // leaves the set unchanged.
        Set<String> userIds = sharedPrefManager.getStringSet("samaritan_user_id", new HashSet<>());
        userIds.add(userId);
        sharedPrefManager.putStringSetAsync("samaritan_user_id", userIds);

        // Clears the Volley state after the session changes.
        VLCoreApplication.getInstance().clearVolley();
        // This only ever sets the flag to true; nothing here clears it.
        if (dataObject.optBoolean("showGenderSelector")) {
            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putBoolean("showGenderSelector", true);
        }
    }

    private void performAuthenticationFailed(JSONObject jsonObject) {
        // Closes the dialog and stops the timer before the subclass handles the failure.
        hideProgress();
        onAuthenticationFailed(jsonObject);
    }

    protected void onLoginRequestSuccessResult(JSONObject dataObject) {
        // Called only on the password path, just before onAuthenticationSuccessful.
        String loginType = "Waplog";
        String stringGender = dataObject.optInt("gender") == 1 ? "Female" : "Male";
        VLEventLogger.onLogin(loginType, stringGender);
    }
    /**
     * Receives a server reply, a {"flash": reason} object, or null for network errors and failed
     * wrapping, so implementations must accept null.
     */
    protected abstract void onAuthenticationFailed(JSONObject dataObject);

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.EXCLUDE;
    }
}
