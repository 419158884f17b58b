/*
 * Adds credential storage on top of the shared authentication screen, using a SmartLockInterceptor
 * built in onCreate that reports every outcome back to this class. When no login key is held yet,
 * onResume fetches the login key, session id and optional reCAPTCHA site key from panel/login.
 * initializeAndLogin does the same fetch and then runs checkReCaptchaAndLogin, which gets a token
 * if one is needed before logging in with the stored username and password. When SmartLock is
 * enabled, a successful login offers the session credential for saving, and the save callbacks
 * decide when moveToMainScreen opens the main screen. A retrieved credential logs in directly and
 * is removed again if the server rejects it.
 */
package chat.meet.date.me.login;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.core.fcm.VLGCMWrapper;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.iab.subscription.SubscriptionManager;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.utils.AlarmBroadcastReceiver;
import chat.meet.date.me.utils.GiftManager;
import chat.meet.date.me.utils.NdUserReportManager;
import chat.meet.date.me.utils.SmartLockEventHelper;
import chat.meet.date.me.utils.SmartLockManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tr.com.pelmelin.support.helper.smartlock.SmartLockInterceptor;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.auth.AuthenticationActivity;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class DateMeAuthenticationActivity extends AuthenticationActivity implements
        SmartLockInterceptor.SmartLockInterceptorInternalListener,
        SmartLockInterceptor.SmartLockCredentialSaveListener,
        SmartLockInterceptor.SmartLockCredentialRetrieveListener,
        SmartLockInterceptor.SmartLockCredentialHintListener,
        SmartLockInterceptor.SmartLockCredentialRemoveListener {

    /**
     * Bundle key that carries mUserRegistered across recreation, so a save callback arriving
     * afterwards still knows whether the login was a registration.
     */
    public static final String STATE_USER_REGISTERED = "chat.meet.date.me.login.DateMeAuthenticationActivity.STATE_USER_REGISTERED";
    private static final String PROVIDER_FACEBOOK = "Facebook";
    private static final String PROVIDER_GOOGLE = "Google";
    protected static final String PROVIDER_WAPLOG = "Waplog";
    /**
     * Request code for the stepped registration opened from onCredentialSaveFailed; an OK result
     * for it in onActivityResult goes on to the main screen.
     */
    private static final int STEPPED_REGISTER_SOCIALCONNECT = 555;
    protected static final int LOGIN_ACTIVITY_CODE = 4;
    /**
     * REGISTER_ACTIVITY_CODE and STEPPED_REGISTER_ACTIVITY_CODE are also used as result codes by
     * LoginActivity.displayRegisterFragment.
     */
    protected static final int REGISTER_ACTIVITY_CODE = 5;
    protected static final int STEPPED_REGISTER_ACTIVITY_CODE = 6;
    @BindView(R.id.btn_google_login)
    protected View mBtnGoogleLogin;

    protected String mUsername;
    protected String mPassword;

    /**
     * Set by whichever login button or form started the attempt. When it is empty or the
     * username/password constant, onLoginRequestSuccessResult runs the parent handling; the social
     * providers only log an event there.
     */
    protected String mSmartLockProvider;
    protected SmartLockInterceptor mSmartLockInterceptor;
    /**
     * Always set on success; it is only passed to the save analytics event.
     */
    private boolean mSmartLockRegister;
    /**
     * Non-null only when the current attempt came from a retrieved credential;
     * onAuthenticationFailed clears it after removing that credential.
     */
    protected Credential mSmartLockSelectedCredential;
    /**
     * Set only when SmartLock is enabled, and saved with the instance state; each save callback
     * forwards it to moveToMainScreen.
     */
    private boolean mUserRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFlurryEventsEnabled(true);
        super.onCreate(savedInstanceState);
        // Auto sign-in is off and calls time out after 5000 ms. This activity is registered as
        // every listener, so every save, retrieve, hint and remove outcome comes back here.
        mSmartLockInterceptor = new SmartLockInterceptor.Builder(this)
                .setAutoSignIn(false)
                .setTimeoutMs(5000L)
                .setCredentialSaveListener(this)
                .setCredentialRetrieveListener(this)
                .setCredentialHintListener(this)
                .setCredentialRemoveListener(this)
                .setSmartLockInternalListener(this)
                .build();
    }

    @Override
    protected void onStop() {
        mSmartLockInterceptor.onStop();
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored so that a save callback delivered after recreation sends the user down the
        // right path.
        mUserRegistered = savedInstanceState.getBoolean(STATE_USER_REGISTERED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DateMeApplication.getInstance().sendCustomDimensions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // optString gives an empty string when the server omits the key, so this fetch is retried
        // on each resume until a key is stored.
        if (TextUtils.isEmpty(mRandomKey)) {
            getVolleyProxy().sendVolleyRequestToServer(Request.Method.GET, "panel/login",
                    null, new InitializationListener());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_USER_REGISTERED, mUserRegistered);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // ButterKnife.bind looks up the Google and Facebook buttons as required views, so the
        // stepped registration layout is left unbound here.
        if (layoutResID != R.layout.activity_stepped_register) {
            ButterKnife.bind(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSmartLockInterceptor != null) {
            // Forwarded so the interceptor can finish the resolution flows it started, such as the
            // save prompt.
            mSmartLockInterceptor.onActivityResult(requestCode, resultCode, data);
        }
        // The user finished stepped registration, so the main screen opens and asks for a profile
        // photo.
        if (resultCode == Activity.RESULT_OK && requestCode == STEPPED_REGISTER_SOCIALCONNECT) {
            boolean addPhoto = true;
            moveToMainScreen(addPhoto);
            hideProgress();
        }
    }

    @OnClick(R.id.btn_google_login)
    @Override
    protected void onGoogleLoginClicked() {
        // The provider is recorded before the login starts, so later callbacks can tell where the
        // attempt came from.
        mSmartLockProvider = PROVIDER_GOOGLE;
        super.onGoogleLoginClicked();
    }

    @OnClick(R.id.btn_fb_login)
    @Override
    protected void onFacebookLoginClicked() {
        mSmartLockProvider = PROVIDER_FACEBOOK;
        super.onFacebookLoginClicked();
    }

    @Override
    protected void onAuthenticationSuccessful(JSONObject result, boolean register) {
        super.onAuthenticationSuccessful(result, register);
        mSmartLockRegister = register;
        // Falls back to "en_en" when the response has no "lang" entry.
        String language = "en_en";
        if (result.has("lang")) {
            language = result.optString("lang");
        }
        // Any pending alarm and all shown notifications are cleared before the app language and
        // push registration change.
        AlarmBroadcastReceiver.cancelAlarm(this);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        DateMeUtils.changeLanguage(this, language);
        VLGCMWrapper.getInstance().register();
        SubscriptionManager.setUserSubscribed(result.optBoolean("isSubscribed"));
        SubscriptionManager.setSubscriptionAvailable(result.optBoolean("isSubscribeAvailable"));
        // With SmartLock on, navigation waits for a save callback. Without it, the main screen
        // opens at once.
        if (SmartLockManager.isSmartLockEnabled()) {
            mUserRegistered = register;
            // The login timing event is only closed when the attempt came from a retrieved
            // credential.
            if (mSmartLockSelectedCredential != null) {
                SmartLockEventHelper.endLogin();
            }
            try {
                SessionSharedPreferencesManager sessionPreferencesManager =
                        VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
                // The credential is built from the session preferences after
                // super.onAuthenticationSuccessful has run. Any exception while building it or
                // starting the save goes to the catch.
                Credential credential = new Credential.Builder(sessionPreferencesManager.getUsername())
                        .setPassword(sessionPreferencesManager.getPassword())
                        .setName(sessionPreferencesManager.getNameSurname())
                        .setProfilePictureUri(Uri.parse(sessionPreferencesManager.getProfilePicture()))
                        .build();
                mSmartLockInterceptor.saveCredential(credential);
                SmartLockEventHelper.beginSaveSystem();
            } catch (Exception e) {
                // No save was started, so no save callback will move on.
                moveToMainScreen(register);
            }
        } else {
            moveToMainScreen(register);
        }
    }

    @Override
    protected void onAuthenticationFailed(JSONObject result) {
        // Closes the credential login timing whatever the failure.
        if (mSmartLockSelectedCredential != null) {
            SmartLockEventHelper.endLogin();
        }
        // A null result comes from a network or reCAPTCHA failure, so a retrieved credential is
        // kept. A non-null result means the server rejected it, so it is deleted and forgotten to
        // keep it from being retried.
        if (result != null) {
            if (this.mSmartLockSelectedCredential != null) {
                SmartLockEventHelper.beginRemove();
                mSmartLockInterceptor.removeCredential(this.mSmartLockSelectedCredential.getId());
                this.mSmartLockSelectedCredential = null;
            }
            // The server's "flash" text is shown when present; otherwise a generic error is shown.
            String errorFlash = result.optString("flash");
            if (TextUtils.isEmpty(errorFlash)) {
                Resources r = this.getResources();
                DateMeUtils.showToast(this.getBaseContext(), r.getString(R.string.error));
            } else {
                DateMeUtils.showToast(this.getBaseContext(), errorFlash);
            }
        } else {
            Resources r = this.getResources();
            DateMeUtils.showToast(this.getBaseContext(), r.getString(R.string.error));
        }
    }

    /**
     * Clears the interruption flag and starts the gift and report managers. It reports the
     * experiment group, then opens the navigation drawer screen in a new task. The caller gets
     * RESULT_OK and this screen finishes.
     */
    protected void moveToMainScreen(boolean shouldAskForProfilePicture) {
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager()
                .remove("canSocialConnectInterrupted");
        GiftManager.initialize(this, null);
        NdUserReportManager.initialize(this);
        sendExperimentalGroupToServer();
        Intent intent = new Intent(this, NavigationDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("add_photo", shouldAskForProfilePicture);
        intent.putExtra("drawer_state", true);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void sendExperimentalGroupToServer() {
        // Defaults are "e" for the group and "-1" for the dice id when nothing is stored. For
        // example, a stored group "b" is sent as the fixed tag followed by "b".
        String group = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().
                getString("experimentGroup", "e");
        String diceExperimentGroupId = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().
                getString("key_experiment_dice", "-1");
        Map<String, String> params = new HashMap<>(1);
        params.put("experiment_group", "dateway_android_2264_" + group);
        params.put("key_experiment_dice", diceExperimentGroupId);
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
                Request.Method.POST, "android/experiment_group", params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        if (!response.optBoolean("success")) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    protected void onLoginRequestSuccessResult(JSONObject result) {
        // Social logins skip the parent's success handling and only log the user's gender.
        if (TextUtils.isEmpty(this.mSmartLockProvider) || this.mSmartLockProvider.equals(PROVIDER_WAPLOG)) {
            super.onLoginRequestSuccessResult(result);
        } else {
            // A gender of 1 maps to "Female". Any other value maps to "Male", including a missing
            // value, because optInt returns 0.
            String sex = (result.optInt("gender") == 1) ? "Female" : "Male";
            SmartLockEventHelper.onUserLoggedIn(sex);
        }
    }

    @Override
    public void onCredentialRetrieved(Credential credential) {
        SmartLockEventHelper.beginLogin();
        mSmartLockSelectedCredential = credential;
        // Logs in with the saved id and password. If the server rejects them,
        // onAuthenticationFailed removes this credential.
        handleUsernamePasswordLogin(credential.getId(), credential.getPassword());
    }

    @Override
    public void onHintReceived(Credential credential) {
    }

    @Override
    public void onCredentialSaved(boolean newAccount) {
        SmartLockEventHelper.onCredentialSaved(mSmartLockRegister, mSmartLockProvider);
        // The user-facing save phase is only closed when a new account was stored.
        if (newAccount) {
            SmartLockEventHelper.endSaveUser();
        }
        moveToMainScreen(mUserRegistered);
    }

    @Override
    public void onCredentialSaveFailed() {
        // The interruption flag is read and then removed, so it affects only this one decision.
        boolean interrupted = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager()
                .getBoolean("canSocialConnectInterrupted", false);
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager()
                .remove("canSocialConnectInterrupted");
        // Stepped registration opens after a registration or an interrupted social connect, unless
        // the session says stepped registration is already done. Otherwise the main screen opens.
        if ((mUserRegistered || interrupted) && !VLCoreApplication.getInstance().getSessionSharedPreferencesManager().
                getBoolean("IsSteppedRegister", false)) {
            Intent intent = new Intent(this, SteppedRegisterActivity.class);
            intent.putExtra("userName", DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUsername());
            intent.putExtra("userId", DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId());
            intent.putExtra("facebookRegister", true);
            intent.putExtra("provider", mSmartLockProvider);
            // Its OK result comes back through onActivityResult under
            // STEPPED_REGISTER_SOCIALCONNECT.
            startActivityForResult(intent, STEPPED_REGISTER_SOCIALCONNECT);
        } else {
            moveToMainScreen(mUserRegistered);
        }
    }

    @Override
    public void onCredentialSaveRejected() {
        SmartLockEventHelper.onUserRejectedSave();
        SmartLockEventHelper.endSaveUser();
        // Rejecting or cancelling the save prompt still moves on to the main screen.
        moveToMainScreen(mUserRegistered);
    }

    @Override
    public void onCredentialSaveCancelled() {
        SmartLockEventHelper.onUserCancelledSave();
        moveToMainScreen(mUserRegistered);
    }

    @Override
    public void onCredentialRetrieveFailed() {
    }

    @Override
    public void onCredentialRetrieveRejected() {
        SmartLockEventHelper.onUserRejectedAccount();
    }

    @Override
    public void onCredentialRetrieveCancelled() {
        SmartLockEventHelper.onUserCancelledAccount();
    }

    @Override
    public void onHintRequestRejected() {
    }

    @Override
    public void onHintRequestFailed() {
    }

    @Override
    public void onHintRequestCancelled() {
        SmartLockEventHelper.onUserCancelledHint();
    }

    @Override
    public void onCredentialRemoved() {
    }

    @Override
    public void onCredentialRemoveFailed() {
    }

    @Override
    public void onCredentialRemoveCancelled() {
        SmartLockEventHelper.onUserCancelledRemove();
    }

    @Override
    public void onCredentialRequestResult(CredentialRequestResult credentialRequestResult) {
        SmartLockEventHelper.endAccountProcess();
    }

    @Override
    public void onCredentialSaveResult(Result result) {
        SmartLockEventHelper.endSaveSystem();
        // A failed status that carries a resolution starts the user-facing save phase. Success, or
        // a failure without a resolution, does not.
        if (!result.getStatus().isSuccess() && result.getStatus().hasResolution()) {
            SmartLockEventHelper.beginSaveUser();
        }
    }

    @Override
    public void onCredentialRemoveResult(Status status) {
        SmartLockEventHelper.endRemove();
    }

    @Override
    public void onSmartLockConnectionFailed(ConnectionResult connectionResult) {
        SmartLockEventHelper.onConnectionFailure();
    }

    @Override
    public void onNonFatalException(Exception e) {
    }

    /**
     * Does the same initialization as onResume, but goes on to the reCAPTCHA check and login once
     * the key arrives. A network error only shows a toast.
     */
    protected void initializeAndLogin() {
        getVolleyProxy().sendVolleyRequestToServer(Request.Method.GET, "panel/login",
                null, new InitializationListener() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        super.onResponse(response, cacheHit, cacheSameFlag);
                        checkReCaptchaAndLogin();
                    }
                },
                error -> ContextUtils.showToast(getBaseContext(), getResources().getString(R.string.error_check_internet_connection)));
    }

    @SuppressWarnings("WeakerAccess")
    protected void checkReCaptchaAndLogin() {
        // A challenge is shown only when the server supplied a site key and no token is held yet.
        // Once a token is stored, later calls log in directly.
        if (!TextUtils.isEmpty(mReCaptchaSiteKey) && TextUtils.isEmpty(mReCaptchaToken)) {
            SafetyNet.getClient(this).verifyWithRecaptcha(mReCaptchaSiteKey)
                    .addOnSuccessListener(this, response -> {
                        String userResponseToken = response.getTokenResult();
                        // An empty token from a successful challenge ends the attempt without
                        // logging in. A failed challenge is reported as a failure with a null
                        // result.
                        if (!TextUtils.isEmpty(userResponseToken)) {
                            mReCaptchaToken = userResponseToken;
                            handleUsernamePasswordLogin(mUsername, mPassword);
                        }
                    })
                    .addOnFailureListener(this, e -> onAuthenticationFailed(null));
        } else {
            handleUsernamePasswordLogin(mUsername, mPassword);
        }
    }

    /**
     * Stores the login key, the session id and, only when reCAPTCHA is enabled, its site key. A
     * missing key is stored as empty, which makes onResume fetch again.
     */
    protected class InitializationListener implements CustomJsonRequest.JsonRequestListener<JSONObject> {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            mRandomKey = response.optString("login_random_key");
            if (response.optBoolean("recaptcha_enabled")) {
                mReCaptchaSiteKey = response.optString("recaptcha_site_key");
            }
            String sid = response.optString("session_id");
            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().setSessionId(sid);
        }
    }
}
