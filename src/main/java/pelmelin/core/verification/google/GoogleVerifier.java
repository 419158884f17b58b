/*
 * Runs Google sign-in that asks for a server auth code, the email and each space-separated scope,
 * then reports the auth code through the listener. verify stores the activity and listener and
 * launches the sign-in intent under RC_SIGN_IN. forwardActivityResult must be fed the activity's
 * onActivityResult arguments afterwards, since it reads the activity and listener that verify
 * stored. It reports either the code or a permission-denied message.
 */
package pelmelin.core.verification.google;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import pelmelin.core.R;
import pelmelin.core.verification.AuthenticationResultListener;

public class GoogleVerifier {
    private static final int RC_SIGN_IN = 9001;
    private static final int REQ_SIGN_IN_REQUIRED = 55664;

    private final String mScope;

    private FragmentActivity mActivity;
    private GoogleSignInClient mGoogleSignInClient;
    private AuthenticationResultListener mListener;

    public GoogleVerifier(String scope) {
        mScope = scope;
    }

    public void verify(final FragmentActivity activity, AuthenticationResultListener listener) {
        mActivity = activity;
        mListener = listener;

        final String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestServerAuthCode(serverClientId).requestEmail();
        // Split on a single space, so "a b" requests two scopes; two adjacent spaces would give an
        // empty scope name.
        for (String scope : mScope.split(" ")) {
            builder.requestScopes(new Scope(scope));
        }

        mGoogleSignInClient = GoogleSignIn.getClient(activity, builder.build());
        Intent intent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so the host can forward all of its
        // activity results here.
        if (requestCode == RC_SIGN_IN || requestCode == REQ_SIGN_IN_REQUIRED) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String authCode = account.getServerAuthCode();
                // A sign-in that returns no server auth code is reported the same way as a failed
                // one.
                if (authCode == null) {
                    mListener.onError(mActivity.getString(R.string.permission_denied));
                } else {
                    mListener.onComplete(authCode);
                }
            } catch (ApiException e) {
                e.printStackTrace();
                mListener.onError(mActivity.getString(R.string.permission_denied));
            }
        }
    }
}
