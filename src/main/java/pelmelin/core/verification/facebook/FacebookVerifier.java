/*
 * Gets a Facebook access token for the caller and hands it to an AuthenticationResultListener. If
 * a current token already exists, verify reports it at once. Otherwise verify creates a callback
 * manager, registers a callback on the shared LoginManager and starts a read-permission login. The
 * result arrives only after the host activity passes its onActivityResult arguments to
 * forwardActivityResult, which relays them to that callback manager.
 */
package pelmelin.core.verification.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import pelmelin.core.verification.AuthenticationResultListener;

public class FacebookVerifier {

    /**
     * Permission list joined by "+", split in verify; for example "email+public_profile" requests
     * two permissions.
     */
    private final String mScope;

    /**
     * Null until verify takes the login path; until then forwardActivityResult drops every result.
     */
    private CallbackManager mFacebookCallbackManager;

    public FacebookVerifier(String scope) {
        mScope = scope;
    }

    public void verify(Activity activity, final AuthenticationResultListener listener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            listener.onComplete(AccessToken.getCurrentAccessToken().getToken());
        } else {
            mFacebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The token is read from the current AccessToken, not from loginResult.
                    listener.onComplete(AccessToken.getCurrentAccessToken().getToken());
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(error.getMessage());
                }
            });
            // The "+" is escaped because split takes a regex and a bare "+" is a quantifier.
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK).setDefaultAudience(DefaultAudience.FRIENDS).logInWithReadPermissions(activity, Arrays.asList(mScope.split("\\+")));
        }
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
