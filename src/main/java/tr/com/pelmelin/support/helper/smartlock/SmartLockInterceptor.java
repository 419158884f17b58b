/*
 * Wraps the Play services Credentials API for a FragmentActivity so callers can read, save, delete
 * and request hints for credentials while a progress dialog is shown. Each public request shows
 * the dialog, sets its in-progress flag and either runs the operation at once on a connected
 * GoogleApiClient or records a pending marker and connects; onConnected then dispatches the first
 * pending marker. Results arrive through PendingResult callbacks or, when the user must choose or
 * confirm, through onActivityResult with the RC_ request codes. Every finish path clears its flag,
 * disconnects the client, hides the dialog and notifies the matching listener, and cancelling the
 * dialog tears the client down and reports a cancel. Instances are created only through the nested
 * Builder.
 */
package tr.com.pelmelin.support.helper.smartlock;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

import tr.com.pelmelin.support.app.interceptor.BaseActivityInterceptor;

public class SmartLockInterceptor extends BaseActivityInterceptor<FragmentActivity> implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SmartLockInterceptor";

    /**
     * Request codes passed to startResolutionForResult and startIntentSenderForResult;
     * onActivityResult matches on them to route each outcome back to the read, hint or save path,
     * so they must stay distinct from each other and from the activity's own codes.
     */
    private static final int RC_READ = 10010;
    private static final int RC_HINT = 10011;
    private static final int RC_SAVE = 10012;

    /**
     * Optional observer for raw API results, connection failures and exceptions thrown while
     * dismissing the dialog; it is notified before the interceptor acts on each result.
     */
    private SmartLockInterceptorInternalListener mSmartLockInternalListener;
    /**
     * Created lazily by lazyGetSmartLockDialogListener and reused for every single-account dialog.
     */
    private SmartLockSingleAccountDialogFragment.SmartLockDialogListener mSmartLockDialogListener;

    private SmartLockCredentialRetrieveListener mCredentialRetrieveListener;
    private SmartLockCredentialSaveListener mCredentialSaveListener;
    private SmartLockCredentialRemoveListener mCredentialRemoveListener;
    private SmartLockCredentialHintListener mCredentialHintListener;

    /**
     * Client owned by this interceptor; null until the first request and reset to null on every
     * disconnect, so the next request builds a new one.
     */
    private GoogleApiClient mCredentialsClient;
    private ProgressDialog mProgressDialog;

    /**
     * Pending work for onConnected, set when a request arrives before the client is connected and
     * cleared when dispatched, on connection failure or on cancel.
     */
    private boolean mRequestCredentialOnConnect;
    private boolean mRequestHintOnConnect;

    private Credential mCredentialToSaveOnConnect;
    private String mCredentialToRemoveOnConnect;

    /**
     * Copied from the Builder: mAutoSignIn skips the single-account dialog, mBlocking makes the
     * progress dialog non-cancelable, and mTimeout in milliseconds bounds each result callback
     * when greater than zero.
     */
    private boolean mAutoSignIn;
    private boolean mBlocking;
    /**
     * Tracks which operation is running so cancelRequest can report the cancel to the right
     * listener; each finish method clears its own flag.
     */
    private boolean mRequestCredentialInProgress;
    private boolean mCredentialSaveInProgress;
    private boolean mCredentialRemoveInProgress;
    private boolean mRequestHintInProgress;
    private long mTimeout;

    /**
     * Private constructor, instances are created through the Builder
     *
     * @param activity activity
     */
    private SmartLockInterceptor(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Routes results of the choosers and pickers this class starts: RESULT_OK on RC_READ or
     * RC_HINT carries the Credential under Credential.EXTRA_KEY, and RESULT_OK on RC_SAVE reports
     * a save with retrieved set to true. Any other result code counts as the user rejecting, and
     * unmatched request codes are left alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_READ) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                onCredentialRetrieved(credential);
            } else {
                onCredentialRetrieveRejected();
            }
        } else if (requestCode == RC_SAVE) {
            if (resultCode == Activity.RESULT_OK) {
                onCredentialSaved(true);
            } else {
                onCredentialSaveRejected();
            }
        } else if (requestCode == RC_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                onHintReceived((Credential) data.getParcelableExtra(Credential.EXTRA_KEY));
            } else {
                onHintRequestRejected();
            }
        }
    }

    /**
     * Disconnecting on stop hides the progress dialog and drops the client; the next request after
     * a restart builds a fresh client.
     */
    @Override
    public void onStop() {
        super.onStop();
        disconnectFromCredentialsApi();
    }

    /**
     * Request a credential
     */
    public void requestCredential() {
        // showProgressDialog creates at most one dialog, so the dialog shown here is the same one
        // the perform step shows again.
        showProgressDialog();

        mRequestCredentialInProgress = true;

        // Four cases: no client yet builds and connects one, a connecting client only gets the
        // pending flag, a disconnected client is reconnected, and only a connected client runs the
        // request now. In the first three, onConnected picks up mRequestCredentialOnConnect.
        if (mCredentialsClient == null) {
            mRequestCredentialOnConnect = true;
            connectToCredentialsApi();
        } else if (mCredentialsClient.isConnecting()) {
            mRequestCredentialOnConnect = true;
        } else if (!mCredentialsClient.isConnected()) {
            mRequestCredentialOnConnect = true;
            mCredentialsClient.connect();
        } else {
            performRequestCredential();
        }
    }

    private void performRequestCredential() {
        // We require a progress dialog at this point for further steps
        showProgressDialog();

        // Asks for saved password credentials plus accounts of the GOOGLE and FACEBOOK identity
        // provider types.
        CredentialRequest request = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE, IdentityProviders.FACEBOOK)
                .build();

        PendingResult<CredentialRequestResult> result = Auth.CredentialsApi.request(mCredentialsClient, request);

        // A non-success status goes to resolveRequestCredentialResult, which may start a system
        // chooser whose outcome comes back through onActivityResult with RC_READ.
        ResultCallback<CredentialRequestResult> callback = new ResultCallback<CredentialRequestResult>() {
            @Override
            public void onResult(CredentialRequestResult result) {
                if (mSmartLockInternalListener != null) {
                    mSmartLockInternalListener.onCredentialRequestResult(result);
                }

                Status status = result.getStatus();
                if (status.isSuccess()) {
                    Credential credential = result.getCredential();
                    // With auto sign-in the returned credential is passed straight on; otherwise
                    // the single-account dialog is shown with the progress dialog locked, and its
                    // listener feeds back into onCredentialRetrieved or
                    // onCredentialRetrieveRejected.
                    if (mAutoSignIn) {
                        onCredentialRetrieved(credential);
                    } else {
                        // Any exception while showing the dialog ends the read as failed instead
                        // of leaving the progress dialog up.
                        try {
                            lockProgressDialog();
                            SmartLockSingleAccountDialogFragment.show(getActivity(), credential, lazyGetSmartLockDialogListener());
                        } catch (Exception e) {
                            onCredentialRetrieveFailed();
                        }
                    }
                } else {
                    // Locking first stops the user from cancelling the progress dialog while the
                    // chooser is starting; the finish methods unlock it again.
                    lockProgressDialog();
                    resolveRequestCredentialResult(status);
                }
            }
        };

        // A timeout of 0 or less waits without limit; a positive value bounds the wait to mTimeout
        // milliseconds.
        if (mTimeout > 0) {
            result.setResultCallback(callback, mTimeout, TimeUnit.MILLISECONDS);
        } else {
            result.setResultCallback(callback);
        }
    }

    /**
     * Request saving a credential
     */
    public void saveCredential(Credential credential) {
        showProgressDialog();

        mCredentialSaveInProgress = true;

        // Same connect-or-run logic as requestCredential, but the credential itself is the pending
        // marker, so onConnected can pass it on to performSaveCredential.
        if (mCredentialsClient == null) {
            mCredentialToSaveOnConnect = credential;
            connectToCredentialsApi();
        } else if (mCredentialsClient.isConnecting()) {
            mCredentialToSaveOnConnect = credential;
        } else if (!mCredentialsClient.isConnected()) {
            mCredentialToSaveOnConnect = credential;
            mCredentialsClient.connect();
        } else {
            performSaveCredential(credential);
        }
    }

    /**
     * Actually saves the credential
     */
    private void performSaveCredential(Credential credential) {
        showProgressDialog();

        PendingResult<Status> result = Auth.CredentialsApi.save(mCredentialsClient, credential);

        // A direct success reports onCredentialSaved(false), while a save that first goes through
        // the RC_SAVE resolution reports true from onActivityResult.
        ResultCallback<Result> callback = new ResultCallback<Result>() {
            @Override
            public void onResult(Result result) {
                if (mSmartLockInternalListener != null) {
                    mSmartLockInternalListener.onCredentialSaveResult(result);
                }

                // The callback is typed on Result, but the value comes from save's PendingResult
                // of Status, so getStatus gives the save status.
                Status status = result.getStatus();
                if (status.isSuccess()) {
                    onCredentialSaved(false);
                } else {
                    lockProgressDialog();
                    resolveSaveCredentialResult(status);
                }
            }
        };

        if (mTimeout > 0) {
            result.setResultCallback(callback, mTimeout, TimeUnit.MILLISECONDS);
        } else {
            result.setResultCallback(callback);
        }
    }

    /**
     * Request a hint
     */
    public void requestHint() {
        showProgressDialog();

        mRequestHintInProgress = true;

        if (mCredentialsClient == null) {
            mRequestHintOnConnect = true;
            connectToCredentialsApi();
        } else if (mCredentialsClient.isConnecting()) {
            mRequestHintOnConnect = true;
        } else if (!mCredentialsClient.isConnected()) {
            mRequestHintOnConnect = true;
            mCredentialsClient.connect();
        } else {
            performRequestHint();
        }
    }

    /**
     * Actually requests a hint
     */
    private void performRequestHint() {
        showProgressDialog();

        // The picker shows a cancel button and offers email identifiers plus GOOGLE and FACEBOOK
        // accounts; the picked hint returns as a Credential in onActivityResult on RC_HINT.
        CredentialPickerConfig cpc = new CredentialPickerConfig.Builder()
                .setShowCancelButton(true)
                .build();
        HintRequest request = new HintRequest.Builder()
                .setHintPickerConfig(cpc)
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE, IdentityProviders.FACEBOOK)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsClient, request);
        try {
            // The dialog is locked before the picker starts; if the intent cannot be sent the hint
            // request ends as failed.
            lockProgressDialog();
            getActivity().startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            onHintRequestFailed();
        }
    }

    /**
     * Remove a credential
     */
    public void removeCredential(String id) {
        showProgressDialog();

        mCredentialRemoveInProgress = true;

        // Same connect-or-run logic as the other requests; the id string is the pending marker
        // that onConnected passes to performRemoveCredential.
        if (mCredentialsClient == null) {
            mCredentialToRemoveOnConnect = id;
            connectToCredentialsApi();
        } else if (mCredentialsClient.isConnecting()) {
            mCredentialToRemoveOnConnect = id;
        } else if (!mCredentialsClient.isConnected()) {
            mCredentialToRemoveOnConnect = id;
            mCredentialsClient.connect();
        } else {
            performRemoveCredential(id);
        }
    }

    /**
     * Actually removes the credential
     */
    private void performRemoveCredential(String id) {
        showProgressDialog();

        // Unlike read and save, a failed delete has no resolution step and goes straight to
        // onCredentialRemoveFailed.
        ResultCallback<Status> callback = new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (mSmartLockInternalListener != null) {
                    mSmartLockInternalListener.onCredentialRemoveResult(status);
                }

                if (status.isSuccess()) {
                    onCredentialRemoved();
                } else {
                    onCredentialRemoveFailed();
                }
            }
        };

        // A credential holding only the id names the entry to delete.
        PendingResult<Status> result = Auth.CredentialsApi.delete(mCredentialsClient, new Credential.Builder(id).build());

        if (mTimeout > 0) {
            result.setResultCallback(callback, mTimeout, TimeUnit.MILLISECONDS);
        } else {
            result.setResultCallback(callback);
        }
    }

    /**
     * Custom method for connecting with google api's
     */
    private void connectToCredentialsApi() {
        showProgressDialog();
        // Each call builds a new client registered with this class for both connection callbacks,
        // replacing any earlier reference; connect is asynchronous and ends in onConnected or
        // onConnectionFailed.
        mCredentialsClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        mCredentialsClient.connect();
    }

    /**
     * Hides the login progress dialog if needed and disconnects from the google play api service
     */
    private void disconnectFromCredentialsApi() {
        // Hides the dialog first, then disconnects and nulls the client, so each later request
        // takes the null-client branch and connects anew.
        hideProgressDialog();

        if (mCredentialsClient != null) {
            mCredentialsClient.disconnect();
            mCredentialsClient = null;
        }
    }

    /**
     * Handles the result for the request credential task
     *
     * @param status result status
     */
    private void resolveRequestCredentialResult(Status status) {
        // Try to resolve the read request, this lets the user pick a credential.
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            // The chooser result comes back through onActivityResult with RC_READ; if the intent
            // cannot be sent the read ends as failed.
            try {
                status.startResolutionForResult(getActivity(), RC_READ);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "STATUS: Failed to send resolution.", e);
                onCredentialRetrieveFailed();
            }
        } else {
            // Any status code other than RESOLUTION_REQUIRED ends the read without asking the
            // user.
            onCredentialRetrieveFailed();
        }
    }

    /**
     * Handles the result for the save credential task
     *
     * @param status result status
     */
    private void resolveSaveCredentialResult(Status status) {
        // Unlike the read path, any status that carries a resolution is started; the user's answer
        // arrives through onActivityResult on RC_SAVE, and a status without one ends the save as
        // failed.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(getActivity(), RC_SAVE);
            } catch (IntentSender.SendIntentException e) {
                onCredentialSaveFailed();
            }
        } else {
            onCredentialSaveFailed();
        }
    }

    /**
     * Lazy method for initializing the interface
     *
     * @return The implementation of this interface
     */
    private SmartLockSingleAccountDialogFragment.SmartLockDialogListener lazyGetSmartLockDialogListener() {
        // Created once and reused, so every single-account dialog shown by this interceptor
        // reports into the same retrieve finish methods.
        if (mSmartLockDialogListener == null) {
            mSmartLockDialogListener = new SmartLockSingleAccountDialogFragment.SmartLockDialogListener() {
                @Override
                public void onCredentialSelected(Credential credential) {
                    onCredentialRetrieved(credential);
                }

                @Override
                public void onNothingSelected() {
                    onCredentialRetrieveRejected();
                }
            };
        }
        return mSmartLockDialogListener;
    }

    /**
     * Cancels the current in progress request that we made to google play api services
     */
    private void cancelRequest() {
        // Clears all four pending markers so a later onConnected dispatches nothing, then reports
        // a cancel only for the first in-progress flag in the order read, save, remove, hint.
        disconnectFromCredentialsApi();
        mRequestCredentialOnConnect = false;
        mCredentialToSaveOnConnect = null;
        mRequestHintOnConnect = false;
        mCredentialToRemoveOnConnect = null;

        if (mRequestCredentialInProgress) {
            onCredentialRetrieveCancelled();
        } else if (mCredentialSaveInProgress) {
            onCredentialSaveCancelled();
        } else if (mCredentialRemoveInProgress) {
            onCredentialRemoveCancelled();
        } else if (mRequestHintInProgress) {
            onHintRequestCancelled();
        }

    }

    /**
     * Called when a credential is retrieved
     */
    private void onCredentialRetrieved(Credential credential) {
        Log.d(TAG, "onCredentialRetrieved");

        // Every non-cancel finish method keeps this order: unlock, clear the flag, disconnect and
        // hide the dialog, then notify the listener, so a listener that starts a new request gets
        // a fresh client and dialog.
        unlockProgressDialog();
        mRequestCredentialInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialRetrieveListener != null) {
            mCredentialRetrieveListener.onCredentialRetrieved(credential);
        }
    }

    /**
     * Called when a credential can not be retrieved
     */
    private void onCredentialRetrieveFailed() {
        Log.d(TAG, "onCredentialRetrieveFailed");

        unlockProgressDialog();
        mRequestCredentialInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialRetrieveListener != null) {
            mCredentialRetrieveListener.onCredentialRetrieveFailed();
        }
    }

    /**
     * Called when the request is rejected
     */
    private void onCredentialRetrieveRejected() {
        Log.d(TAG, "onCredentialRetrieveRejected");

        unlockProgressDialog();
        mRequestCredentialInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialRetrieveListener != null) {
            mCredentialRetrieveListener.onCredentialRetrieveRejected();
        }
    }

    /**
     * Called when the credential retrieve task is cancelled
     */
    private void onCredentialRetrieveCancelled() {
        Log.d(TAG, "onCredentialRetrieveCancelled");

        // No disconnect or dialog work here, because cancelRequest has already disconnected and
        // the dialog has cancelled itself.
        mRequestCredentialInProgress = false;

        if (mCredentialRetrieveListener != null) {
            mCredentialRetrieveListener.onCredentialRetrieveCancelled();
        }
    }

    /**
     * Called when we saved credential
     */
    private void onCredentialSaved(boolean retrieved) {
        Log.d(TAG, "onCredentialSaved");

        unlockProgressDialog();
        mCredentialSaveInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        // retrieved is false for a save that succeeded directly and true for one confirmed through
        // the RC_SAVE resolution.
        if (mCredentialSaveListener != null) {
            mCredentialSaveListener.onCredentialSaved(retrieved);
        }
    }

    /**
     * Called when we can't save credential
     */
    private void onCredentialSaveFailed() {
        Log.d(TAG, "onCredentialSaveFailed");

        unlockProgressDialog();
        mCredentialSaveInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialSaveListener != null) {
            mCredentialSaveListener.onCredentialSaveFailed();
        }
    }

    /**
     * Called when save credential request is rejected
     */
    private void onCredentialSaveRejected() {
        Log.d(TAG, "onCredentialSaveRejected");

        unlockProgressDialog();
        mCredentialSaveInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialSaveListener != null) {
            mCredentialSaveListener.onCredentialSaveRejected();
        }
    }

    /**
     * Called when the save credential task is cancelled
     */
    private void onCredentialSaveCancelled() {
        Log.d(TAG, "onCredentialSaveCancelled");

        // Only the flag and the listener, as in the other cancel methods.
        mCredentialSaveInProgress = false;

        if (mCredentialSaveListener != null) {
            mCredentialSaveListener.onCredentialSaveCancelled();
        }
    }

    /**
     * Called when we get hint
     */
    private void onHintReceived(Credential credential) {
        Log.d(TAG, "onHintReceived");

        // credential is the hint the user picked, read from the RC_HINT result.
        unlockProgressDialog();
        mRequestHintInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialHintListener != null) {
            mCredentialHintListener.onHintReceived(credential);
        }
    }

    /**
     * Called when we can't get hint
     */
    private void onHintRequestFailed() {
        Log.d(TAG, "onHintRequestFailed");

        unlockProgressDialog();
        mRequestHintInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialHintListener != null) {
            mCredentialHintListener.onHintRequestFailed();
        }
    }

    /**
     * Called when the hint request is rejected
     */
    private void onHintRequestRejected() {
        Log.d(TAG, "onHintRequestRejected");

        unlockProgressDialog();
        mRequestHintInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialHintListener != null) {
            mCredentialHintListener.onHintRequestRejected();
        }
    }

    /**
     * Called when the hint request is cancelled
     */
    private void onHintRequestCancelled() {
        Log.d(TAG, "onHintRequestCancelled");

        mRequestHintInProgress = false;

        if (mCredentialHintListener != null) {
            mCredentialHintListener.onHintRequestCancelled();
        }
    }

    /**
     * Called when the remove credential task gets a success
     */
    private void onCredentialRemoved() {
        Log.d(TAG, "onCredentialRemoved");

        unlockProgressDialog();
        mCredentialRemoveInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialRemoveListener != null) {
            mCredentialRemoveListener.onCredentialRemoved();
        }
    }

    /**
     * Called when the remove credential task fails
     */
    private void onCredentialRemoveFailed() {
        Log.d(TAG, "onCredentialRemoveFailed");

        unlockProgressDialog();
        mCredentialRemoveInProgress = false;
        disconnectFromCredentialsApi();
        hideProgressDialog();

        if (mCredentialRemoveListener != null) {
            mCredentialRemoveListener.onCredentialRemoveFailed();
        }
    }

    /**
     * Called when the remove credential task is cancelled
     */
    private void onCredentialRemoveCancelled() {
        Log.d(TAG, "onCredentialRemoveCancelled");

        // As with the other cancel methods, cancelRequest has already done the teardown.
        mCredentialRemoveInProgress = false;

        if (mCredentialRemoveListener != null) {
            mCredentialRemoveListener.onCredentialRemoveCancelled();
        }
    }

    /**
     * Shows the progress dialog
     */
    private void showProgressDialog() {
        // Only one dialog exists at a time; while one is showing, later calls keep it and its
        // cancelable setting.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getActivity().getString(R.string.loading));
            // When blocking, the user cannot cancel the dialog, so cancelRequest is not reached
            // from it.
            mProgressDialog.setCancelable(!mBlocking);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Log.d(TAG, "onCancel");

                    // The field is cleared before cancelRequest so that its hideProgressDialog
                    // call skips the dialog that is already cancelling.
                    mProgressDialog = null;
                    cancelRequest();
                }
            });
            mProgressDialog.show();
        }
    }

    /**
     * Hides the progress dialog
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            // Any exception from dismiss goes to the internal listener instead of propagating, and
            // the field is cleared either way.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                if (mSmartLockInternalListener != null) {
                    mSmartLockInternalListener.onNonFatalException(e);
                }
            }
            mProgressDialog = null;
        }
    }

    /**
     * Locks the progress dialog if needed, this is used for task like showing the single account dialog
     */
    private void lockProgressDialog() {
        // With mBlocking the dialog is non-cancelable from creation, so lock and unlock leave it
        // alone in that mode.
        if (mProgressDialog != null && !mBlocking) {
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Unlocks the progress dialog
     */
    private void unlockProgressDialog() {
        // Finish methods call this before hiding, restoring cancel for the non-blocking case.
        if (mProgressDialog != null && !mBlocking) {
            mProgressDialog.setCancelable(true);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");

        // Runs only the first pending operation in the order read, save, hint, remove and clears
        // its marker after starting it; any other marker stays set.
        if (mRequestCredentialOnConnect) {
            performRequestCredential();
            mRequestCredentialOnConnect = false;
        } else if (mCredentialToSaveOnConnect != null) {
            performSaveCredential(mCredentialToSaveOnConnect);
            mCredentialToSaveOnConnect = null;
        } else if (mRequestHintOnConnect) {
            performRequestHint();
            mRequestHintOnConnect = false;
        } else if (mCredentialToRemoveOnConnect != null) {
            performRemoveCredential(mCredentialToRemoveOnConnect);
            mCredentialToRemoveOnConnect = null;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; no state changes.
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed");

        // The internal listener hears of the failure first; then the first pending operation in
        // the order read, save, remove, hint is cleared and reported as failed, which also
        // disconnects and hides the dialog. With nothing pending, the dialog is hidden and the
        // client dropped directly.
        if (mSmartLockInternalListener != null) {
            mSmartLockInternalListener.onSmartLockConnectionFailed(result);
        }

        if (mRequestCredentialOnConnect) {
            mRequestCredentialOnConnect = false;
            onCredentialRetrieveFailed();
        } else if (mCredentialToSaveOnConnect != null) {
            mCredentialToSaveOnConnect = null;
            onCredentialSaveFailed();
        } else if (!TextUtils.isEmpty(mCredentialToRemoveOnConnect)) {
            mCredentialToRemoveOnConnect = null;
            onCredentialRemoveFailed();
        } else if (mRequestHintOnConnect) {
            mRequestHintOnConnect = false;
            onHintRequestFailed();
        } else {
            hideProgressDialog();
            disconnectFromCredentialsApi();
        }
    }

    /**
     * Interface for handling some internal events
     */
    public interface SmartLockInterceptorInternalListener {

        /**
         * Called with the connection result when the client fails to connect, before any pending
         * operation is failed.
         */
        void onSmartLockConnectionFailed(ConnectionResult result);

        /**
         * Receives exceptions thrown while dismissing the progress dialog.
         */
        void onNonFatalException(Exception e);

        /**
         * Receives each raw read result before it is handled.
         */
        void onCredentialRequestResult(CredentialRequestResult result);

        /**
         * Receives each raw save result before it is handled.
         */
        void onCredentialSaveResult(Result result);

        /**
         * Receives each delete status before it is handled.
         */
        void onCredentialRemoveResult(Status status);

    }

    /**
     * Interface given to the activity to receive the credential on success or failure
     */
    public interface SmartLockCredentialRetrieveListener {

        /**
         * Called with the credential chosen in the dialog or chooser, or the one returned directly
         * when auto sign-in is on.
         */
        void onCredentialRetrieved(Credential credential);

        /**
         * Called when the status has no usable resolution, the chooser cannot start, the dialog
         * fails to show or the client fails to connect.
         */
        void onCredentialRetrieveFailed();

        /**
         * Called when the user cancels the progress dialog during a read.
         */
        void onCredentialRetrieveCancelled();

        /**
         * Called when the chooser returns a non-OK result or nothing is selected in the
         * single-account dialog.
         */
        void onCredentialRetrieveRejected();

    }

    /**
     * Save credential listener
     */
    public interface SmartLockCredentialSaveListener {

        /**
         * retrieved is true only when the save went through the RC_SAVE confirmation.
         */
        void onCredentialSaved(boolean retrieved);

        /**
         * Called when the save status has no resolution, the resolution cannot start or the client
         * fails to connect.
         */
        void onCredentialSaveFailed();

        void onCredentialSaveCancelled();

        /**
         * Called when the RC_SAVE confirmation returns a non-OK result.
         */
        void onCredentialSaveRejected();

    }

    /**
     * Remove credential listener
     */
    public interface SmartLockCredentialRemoveListener {

        /**
         * Called when the delete status is a success.
         */
        void onCredentialRemoved();

        /**
         * Called when the delete status is not a success or the client fails to connect.
         */
        void onCredentialRemoveFailed();

        void onCredentialRemoveCancelled();

    }

    /**
     * Interface given to the activity to receive the hint on success or failure
     */
    public interface SmartLockCredentialHintListener {

        /**
         * Called with the hint the user picked in the picker.
         */
        void onHintReceived(Credential credential);

        /**
         * Called when the picker intent cannot be sent or the client fails to connect.
         */
        void onHintRequestFailed();

        /**
         * Called when the picker returns a non-OK result.
         */
        void onHintRequestRejected();

        void onHintRequestCancelled();

    }

    /**
     * SmartLockInterceptor Builder Class
     */
    public static class Builder {

        /**
         * Holds values until build copies them onto a new interceptor; listeners left unset stay
         * null, which the interceptor treats as no one to notify.
         */
        private final FragmentActivity mActivity;

        private SmartLockInterceptorInternalListener mSmartLockInternalListener;
        private SmartLockCredentialRetrieveListener mCredentialRetrieveListener;
        private SmartLockCredentialSaveListener mCredentialSaveListener;
        private SmartLockCredentialRemoveListener mCredentialRemoveListener;
        private SmartLockCredentialHintListener mCredentialHintListener;

        private boolean mAutoSignIn;
        private boolean mBlocking;
        private long mTimeout;

        /**
         * Builder constructor
         */
        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        /**
         * When true, a successful read skips the single-account dialog.
         */
        public Builder setAutoSignIn(boolean autoSignIn) {
            this.mAutoSignIn = autoSignIn;
            return this;
        }

        /**
         * Values of 0 or less, including the default, mean result callbacks wait without limit.
         */
        public Builder setTimeoutMs(long timeout) {
            this.mTimeout = timeout;
            return this;
        }

        /**
         * Blocking makes the progress dialog non-cancelable for its whole life.
         */
        public Builder setBlocking(boolean blocking) {
            this.mBlocking = blocking;
            return this;
        }

        public Builder setCredentialRetrieveListener(SmartLockCredentialRetrieveListener listener) {
            this.mCredentialRetrieveListener = listener;
            return this;
        }

        public Builder setCredentialSaveListener(SmartLockCredentialSaveListener listener) {
            this.mCredentialSaveListener = listener;
            return this;
        }

        public Builder setCredentialRemoveListener(SmartLockCredentialRemoveListener listener) {
            this.mCredentialRemoveListener = listener;
            return this;
        }

        public Builder setCredentialHintListener(SmartLockCredentialHintListener listener) {
            this.mCredentialHintListener = listener;
            return this;
        }

        public Builder setSmartLockInternalListener(SmartLockInterceptorInternalListener listener) {
            this.mSmartLockInternalListener = listener;
            return this;
        }

        /**
         * Creates the interceptor
         *
         * @return interceptor
         */
        public SmartLockInterceptor build() {

            // Fields are written directly since the constructor is private and takes only the
            // activity.
            SmartLockInterceptor interceptor = new SmartLockInterceptor(mActivity);
            interceptor.mAutoSignIn = mAutoSignIn;
            interceptor.mTimeout = mTimeout;
            interceptor.mBlocking = mBlocking;
            interceptor.mCredentialRetrieveListener = mCredentialRetrieveListener;
            interceptor.mCredentialSaveListener = mCredentialSaveListener;
            interceptor.mCredentialRemoveListener = mCredentialRemoveListener;
            interceptor.mCredentialHintListener = mCredentialHintListener;
            interceptor.mSmartLockInternalListener = mSmartLockInternalListener;
            return interceptor;
        }

    }

}
