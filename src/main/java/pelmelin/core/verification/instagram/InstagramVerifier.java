/*
 * Opens an InstagramLoginDialog for the configured auth and callback URLs and forwards its code,
 * error or cancel to the listener given most recently to verify. A dialog this verifier is still
 * showing is closed and replaced. A dialog marked alive elsewhere makes verify return without
 * doing anything.
 */
package pelmelin.core.verification.instagram;

import android.content.Context;

import pelmelin.core.verification.AuthenticationResultListener;

public class InstagramVerifier {
    private final String mAuthUrl;
    private final String mCallbackUrl;

    private InstagramLoginDialog mLoginDialog;
    /**
     * Replaced on each verify call; the dialog's wrapper reads this field when a result arrives.
     */
    private AuthenticationResultListener mListener;

    public InstagramVerifier(String authUrl, String callbackUrl) {
        mAuthUrl = authUrl;
        mCallbackUrl = callbackUrl;
    }

    public void verify(final Context context, AuthenticationResultListener listener) {
        mListener = listener;
        boolean closedOwnDialog = false;
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
            closedOwnDialog = true;
        }
        // The flag is static, so no second dialog opens while another login dialog is marked alive.
        if (!closedOwnDialog && InstagramLoginDialog.alive) {
            return;
        }
        // With a null context nothing opens and the listener is never called.
        if (context != null) {
            mLoginDialog = new InstagramLoginDialog(context, mAuthUrl, mCallbackUrl, new AuthenticationResultListener() {
                @Override
                public void onComplete(String authCode) {
                    mListener.onComplete(authCode);
                }

                @Override
                public void onError(String errorMessage) {
                    mListener.onError(errorMessage);
                }

                @Override
                public void onCancel() {
                    mListener.onCancel();
                }
            });
            mLoginDialog.show();
        }
    }
}
