/*
 * Runs a sign-in flow with one of five providers on the device and sends the resulting token, code
 * or signed credentials to a server endpoint, which decides whether the account is verified or
 * registered. Each verifyBy method starts a provider flow; on success it puts the provider's
 * output into a parameter map and calls sendVerificationRequest, which reports to the caller's
 * VerificationCallback with the platform code. The Facebook, Google and Firebase phone flows
 * finish through activity results, so the host activity must pass its results to
 * forwardActivityResult. initialize loads the scopes and Instagram URLs that later flows read,
 * first from stored preferences and then from the server. A single shared instance keeps the
 * verifiers and the Firebase phone callback between these calls.
 */
package pelmelin.core.verification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.verification.facebook.FacebookVerifier;
import pelmelin.core.verification.google.GoogleVerifier;
import pelmelin.core.verification.instagram.InstagramVerifier;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class VerificationHandler
{
    /**
     * Platform codes reported to callbacks; the Firebase phone code also serves as the request
     * code for the sign-in activity, and forwardActivityResult matches results on it.
     */
    public static final int VERIFICATION_CODE_TWITTER = 1;
    public static final int VERIFICATION_CODE_FACEBOOK = 2;
    public static final int VERIFICATION_CODE_GOOGLE = 3;
    public static final int VERIFICATION_CODE_INSTAGRAM = 4;
    public static final int VERIFICATION_CODE_FIREBASE_PHONE_AUTH = 5;

    /**
     * Endpoint paths relative to the server, each passed as the url argument of the volley proxy
     * request.
     */
    private static final String VERIFICATION_URL_TWITTER = "socialconnect/callback/fabric";
    private static final String VERIFICATION_URL_INSTAGRAM = "socialconnect/callback/instagram";
    private static final String VERIFICATION_URL_FACEBOOK = "socialconnect/callback/facebook";
    private static final String VERIFICATION_URL_GOOGLE_SIGNIN = "socialconnect/callback/google_sign_in";
    private static final String VERIFICATION_URL_FIREBASE_PHONE_AUTH = "socialconnect/callback/digits";

    /**
     * The proxy given on the first getInstance call is the one kept for the life of the instance.
     */
    private static VerificationHandler mInstance;
    private final IVolleyProxy mVolleyProxy;
    /**
     * Created on first use and then reused, so each verifier keeps the scope that was loaded when
     * it was built; a scope that initialize later changes does not reach an existing verifier.
     */
    private FacebookVerifier mFacebookVerifier;
    private GoogleVerifier mGooglePlusVerifier;
    /**
     * Kept because the Firebase phone result arrives later in forwardActivityResult, where the
     * original callback argument is gone; each verifyByFirebasePhone call replaces it.
     */
    private VerificationCallback mVerificationCallback;

    /**
     * Null until initialize runs; set from stored preferences and then from the server response.
     */
    private String instagramScope;
    private String facebookScope;
    private String googleScope;

    /**
     * Read by the public verifyByInstagram, so that flow gets null URLs if initialize has not run.
     */
    private String instagramCallbackUrl;
    private String instagramAuthUrl;

    /**
     * Decides the verify_or_register value sent to the server: VERIFICATION sends "verify", LOGIN
     * sends "register". Only VERIFICATION also leads to logVerification after a success.
     */
    public enum AuthorizationPurpose {
        LOGIN,
        VERIFICATION,
    }

    /**
     * Builds the instance on the first call only; a different proxy passed on a later call has no
     * effect.
     */
    public static VerificationHandler getInstance(IVolleyProxy volleyProxy) {
        if (mInstance == null) {
            mInstance = new VerificationHandler(volleyProxy);
        }

        return mInstance;
    }

    private VerificationHandler(IVolleyProxy volleyProxy) {
        mVolleyProxy = volleyProxy;
    }

    /**
     * The callback is stored before the sign-in activity starts, because the outcome is only
     * delivered when the host forwards the result with request code 5 to forwardActivityResult.
     */
    public void verifyByFirebasePhone(Activity activity, VerificationCallback callback) {
        mVerificationCallback = callback;
        List<AuthUI.IdpConfig> providers = Collections.singletonList(new AuthUI.IdpConfig.PhoneBuilder().build());

        activity.startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                .setTosAndPrivacyPolicyUrls("https://app.example/home/terms_of_service",
                        "https://app.example/home/privacy_policy")
                .setIsSmartLockEnabled(false,true)
                        .setTheme(R.style.FirebaseUI)
                        .build(), VERIFICATION_CODE_FIREBASE_PHONE_AUTH);
    }

    /**
     * Twitter sign-in does not send a token to the server; it sends OAuth Echo headers, which let
     * the server call the credentials check itself with the user's signed authorization. This flow
     * always uses the VERIFICATION purpose.
     */
    public void verifyByTwitter(final Activity activity, final VerificationCallback callback) {
        new TwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();

                TwitterAuthToken token = result.data.getAuthToken();
                OAuthSigning signer = new OAuthSigning(authConfig, token);

                //Verify Credentials
                Map<String, String> authHeaders = signer.getOAuthEchoHeadersForVerifyCredentials();
                // The credentials check URL comes from the provider header of the standard echo
                // headers, and include_email is added so the server's call also returns the email.
                // For example, a URL U becomes U?include_email=true.
                String verifyCredentialsUrl = authHeaders.get("X-Auth-Service-Provider");
                String verifyCredentialsUrlEmail = verifyCredentialsUrl + "?include_email=true";

                // These headers are signed for the exact URL with the query, so apiUrl and
                // credentials must reach the server together and unchanged, or the signature will
                // not match.
                Map<String, String> oauthEchoHeaders = signer.getOAuthEchoHeaders(
                        "GET", verifyCredentialsUrlEmail, new HashMap<>());

                Map<String, String> params = new HashMap<>();
                params.put("platform_type", "twitter");
                params.put("apiUrl", oauthEchoHeaders.get("X-Auth-Service-Provider"));
                params.put("credentials", oauthEchoHeaders.get("X-Verify-Credentials-Authorization"));

                sendVerificationRequest(VERIFICATION_CODE_TWITTER, params, VERIFICATION_URL_TWITTER, callback
                        ,AuthorizationPurpose.VERIFICATION);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.e("TwitterException", exception.toString());
            }
        });
    }

    /**
     * Facebook flow with the VERIFICATION purpose.
     */
    public void verifyByFacebook(final Activity activity, final VerificationCallback callback) {
        verifyByFacebook(activity,callback,AuthorizationPurpose.VERIFICATION);
    }

    public void verifyByFacebook(final Activity activity, final VerificationCallback callback
    , AuthorizationPurpose authPurpose) {
        // Built with facebookScope as it is at this moment; see the field comment.
        if (mFacebookVerifier == null) {
            mFacebookVerifier = new FacebookVerifier(facebookScope);
        }

        mFacebookVerifier.verify(activity, new AuthenticationResultListener() {
            @Override
            public void onComplete(String token) {
                // The Facebook access token is sent as access_token; errors and cancellation go
                // straight to the caller with code 2, and cancellation uses the localized
                // cancelled string.
                Map<String, String> params = new HashMap<>();
                params.put("access_token", token);
                sendVerificationRequest(VERIFICATION_CODE_FACEBOOK, params, VERIFICATION_URL_FACEBOOK, callback
                ,authPurpose);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onFailed(VERIFICATION_CODE_FACEBOOK, errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onFailed(VERIFICATION_CODE_FACEBOOK, activity.getString(R.string.cancelled));
            }
        });
    }

    /**
     * Google flow with the VERIFICATION purpose.
     */
    public void verifyByGoogle(final FragmentActivity activity, final VerificationCallback callback) {
        verifyByGoogle(activity,callback,AuthorizationPurpose.VERIFICATION);
    }

    public void verifyByGoogle(final FragmentActivity activity, final VerificationCallback callback,
                               AuthorizationPurpose authorizationPurpose) {
        if (mGooglePlusVerifier == null) {
            mGooglePlusVerifier = new GoogleVerifier(googleScope);
        }

        mGooglePlusVerifier.verify(activity, new AuthenticationResultListener() {
            @Override
            public void onComplete(String code) {
                // Google yields a code rather than a token; the server is sent it under "code".
                Map<String, String> params = new HashMap<>();
                params.put("code", code);


                sendVerificationRequest(VERIFICATION_CODE_GOOGLE, params, VERIFICATION_URL_GOOGLE_SIGNIN
                        , callback, authorizationPurpose);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onFailed(VERIFICATION_CODE_GOOGLE, errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onFailed(VERIFICATION_CODE_GOOGLE, activity.getString(R.string.cancelled));
            }
        });
    }

    /**
     * A new InstagramVerifier is built on each call with the given URLs, so nothing is cached and
     * no activity result needs forwarding for this flow. It always uses the VERIFICATION purpose.
     */
    private void verifyByInstagram(final Context context, String authUrl, String callbackUrl
            , final VerificationCallback callback) {
        new InstagramVerifier(authUrl, callbackUrl).verify(context, new AuthenticationResultListener() {
            @Override
            public void onComplete(String code) {
                Map<String, String> params = new HashMap<>();
                params.put("code", code);
                sendVerificationRequest(VERIFICATION_CODE_INSTAGRAM, params, VERIFICATION_URL_INSTAGRAM, callback
                ,AuthorizationPurpose.VERIFICATION);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onFailed(VERIFICATION_CODE_INSTAGRAM, errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onFailed(VERIFICATION_CODE_INSTAGRAM, context.getString(R.string.cancelled));
            }
        });
    }

    /**
     * Uses the Instagram URLs that initialize loaded.
     */
    public void verifyByInstagram(final Context context, final VerificationCallback callback) {
        verifyByInstagram(context, instagramAuthUrl, instagramCallbackUrl, callback);
    }

    /**
     * Every result is handed to the Twitter client and to each verifier built so far, whatever the
     * request code, and each one checks whether the result is its own. An IllegalStateException
     * from the Twitter client is caught so that the Facebook, Google and Firebase handling after
     * it still runs.
     */
    public void forwardActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            new TwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        } catch (IllegalStateException ignored) {
        }

        if (mFacebookVerifier != null) {
            mFacebookVerifier.forwardActivityResult(requestCode, resultCode, data);
        }

        if (mGooglePlusVerifier != null) {
            mGooglePlusVerifier.forwardActivityResult(requestCode, resultCode, data);
        }

        // Only the Firebase phone sign-in result, whose request code was set in
        // verifyByFirebasePhone, is handled here directly.
        if (requestCode == VERIFICATION_CODE_FIREBASE_PHONE_AUTH) {

            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    // Passing true forces a token refresh, so the server gets a current ID token
                    // and not a cached one that may have expired.
                    user.getIdToken(true)
                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        GetTokenResult result = task.getResult();
                                        if (result != null) {
                                            String idToken = result.getToken();
                                            Map<String, String> params = new HashMap<>();
                                            params.put("access_token", idToken);
                                            // The stored callback is used here, since this runs
                                            // after the activity result and has no callback
                                            // parameter.
                                            sendVerificationRequest(VERIFICATION_CODE_FIREBASE_PHONE_AUTH
                                                    , params, VERIFICATION_URL_FIREBASE_PHONE_AUTH
                                                    , mVerificationCallback
                                                    ,AuthorizationPurpose.VERIFICATION);
                                        } else {
                                            // A missing token result, a failed token task and a
                                            // missing signed-in user all report the generic error
                                            // string.
                                            onFail( activity,R.string.error);
                                        }
                                    } else {
                                        onFail(activity,R.string.error);
                                    }
                                }
                            });
                } else {
                    onFail(activity,R.string.error);
                }
            } else {
                // A non-OK result with an error in the response reports that error's message; a
                // non-OK result without one, including a null response, counts as a cancellation.
                IdpResponse response = IdpResponse.fromResultIntent(data);

                if (response != null && response.getError() != null) {
                    onFail(VERIFICATION_CODE_FIREBASE_PHONE_AUTH,response.getError().getLocalizedMessage());
                } else {
                    onFail(activity,R.string.cancelled);
                }
            }
        }
    }

    /**
     * Turns a string resource into a failure with the Firebase phone code; when the activity is
     * null nothing is reported.
     */
    private void onFail(Activity activity, int stringResId) {
        if (activity != null) {
            onFail(VERIFICATION_CODE_FIREBASE_PHONE_AUTH, activity.getString(stringResId));
        }
    }

    /**
     * Does nothing when no Firebase phone flow has stored a callback.
     */
    private void onFail(int verificationCode,String errorMessage) {
        if(mVerificationCallback != null) {
            mVerificationCallback.onFailed(verificationCode, errorMessage);
        }
    }

    public void initialize() {


        // Stored values, or built-in defaults on the first run, are in place at once, so flows
        // started before the server replies still get values.
        final VLCoreSharedPrefManager prefs = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();

        instagramScope = prefs.getString("instagram_scope","basic");
        facebookScope = prefs.getString("facebook_scope","user_photos+email");
        googleScope = prefs.getString("google_sign_in_scope"
                ,"profile openid email https://www.googleapis.com/auth/profile.agerange.read https://www.googleapis.com/auth/userinfo.profile");

        instagramCallbackUrl = prefs.getString("instagram_callback_url",
                "https://app.example/socialconnect/callback/instagram");
        instagramAuthUrl = prefs.getString("instagram_auth_url",
                "https://api.instagram.com/oauth/authorize?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://app.example/socialconnect/callback/instagram&scope=user_profile,user_media&response_type=code");

        mVolleyProxy.sendVolleyRequestToServer(Request.Method.GET,"android/social_platform_credentials",null
                ,new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

                // optString keeps the current value when a key is absent, so a partial response
                // changes only the keys it contains. Every value is then saved back and becomes
                // the start value on the next run.
                instagramScope = response.optString("instagram_scope",instagramScope);

                facebookScope = response.optString("facebook_scope",facebookScope);

                googleScope = response.optString("google_sign_in_scope", googleScope);

                instagramCallbackUrl = response.optString("instagram_callback_url",
                        instagramCallbackUrl);

                instagramAuthUrl = response.optString("instagram_auth_url",
                        instagramAuthUrl);

                prefs.putString("instagram_scope",instagramScope);
                prefs.putString("facebook_scope",facebookScope);
                prefs.putString("google_sign_in_scope",googleScope);
                prefs.putString("instagram_callback_url",instagramCallbackUrl);
                prefs.putString("instagram_auth_url",instagramAuthUrl);
            }
        });

    }

    /**
     * Adds verify_or_register to the caller's map, which it changes in place, and sends the map as
     * GET parameters. A response with success true gives onSuccess with the whole response; any
     * other response gives onFailed with its "flash" text; a network or server error gives
     * onFailed with the error's message, which can be null. A null callback is allowed, and then
     * results are dropped.
     */
    private void sendVerificationRequest(final int verificationCode, Map<String, String> params, String url
            , final VerificationCallback callback, AuthorizationPurpose authorizationPurpose) {

        params.put("verify_or_register",
                authorizationPurpose == AuthorizationPurpose.VERIFICATION ? "verify" : "register");

        mVolleyProxy.sendVolleyRequestToServer(Request.Method.GET, url, params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // optBoolean yields false when the key is absent, so a response without "success"
                // counts as a failure.
                if (response.optBoolean("success")) {
                    if(callback != null) {
                        callback.onSuccess(verificationCode, response);
                    }

                    if(authorizationPurpose == AuthorizationPurpose.VERIFICATION
                    ) {
                        // Runs only after a success with the VERIFICATION purpose.
                        logVerification(verificationCode);
                    }
                } else {
                    if(callback != null) {
                        callback.onFailed(verificationCode, response.optString("flash"));
                    }
                }
            }
        }, false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onFailed(verificationCode, error.getMessage());
                }
            }
        });
    }

    private void logVerification(int verificationCode) {}
}
