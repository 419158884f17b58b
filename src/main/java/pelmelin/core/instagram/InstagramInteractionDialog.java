/*
 * Shows a two-button dialog built from a JSON object and, when a button is pressed, POSTs to the
 * callback URL for that button. Subclasses supply the content view, optional request parameters
 * and a hook that runs after the dialog is shown. When "verified" is false, a positive press first
 * runs Instagram verification, and the positive URL is posted only if verification succeeds. A
 * static weak reference to the shown dialog is shared by all instances, so starting a new flow
 * dismisses any dialog still open from an earlier one.
 */
package pelmelin.core.instagram;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.util.ContextUtils;
import pelmelin.core.verification.VerificationCallback;
import pelmelin.core.verification.VerificationHandler;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.VolleyProxy;

public abstract class InstagramInteractionDialog {

    /**
     * Held weakly so this object does not keep the activity alive; once the activity is collected,
     * getActivity() returns null.
     */
    private WeakReference<FragmentActivity> mActivity;
    private JSONObject mJsonObject;
    /**
     * Static, so it is shared across every instance, not just this one.
     */
    private static WeakReference<AlertDialog> sAlertDialog;

    public InstagramInteractionDialog(FragmentActivity activity, JSONObject jsonObject) {
        mActivity = new WeakReference<>(activity);
        mJsonObject = jsonObject;
    }

    public void displayDialogFlow() {
        if (mActivity.get() == null) {
            return;
        }

        // With "check_instagram" set and the Instagram app not installed, no dialog appears; a
        // missing key reads as false and does not block it.
        if (mJsonObject.optBoolean("check_instagram") && !ContextUtils.isPackageInstalled("com.instagram.android")) {
            return;
        }

        final String positiveUrl = mJsonObject.optString("positive_callback_url");
        final String negativeUrl = mJsonObject.optString("negative_callback_url");
        // A missing "verified" key reads as false, so the positive button then goes through
        // verification.
        final boolean verified = mJsonObject.optBoolean("verified");

        View dialogView = getDialogView();

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                IVolleyProxy volleyProxy;

                // The activity is read again at click time; if it has been collected, null fails
                // instanceof and the default proxy is used.
                if (mActivity.get() instanceof IVolleyProxy) {
                    volleyProxy = (IVolleyProxy) mActivity.get();
                } else {
                    volleyProxy = VolleyProxy.getDefaultVolleyProxy();
                }

                // Only an unverified positive press is routed through verification; a negative
                // press always posts straight to its URL.
                if (!verified && which == DialogInterface.BUTTON_POSITIVE) {
                    VerificationHandler.getInstance(volleyProxy).verifyByInstagram((Context) mActivity.get(), new VerificationCallback() {
                        @Override
                        public void onSuccess(final int verificationType, final JSONObject jsonObject) {
                            // The verification type and result object are not used; success only
                            // triggers the positive callback POST.
                            volleyProxy.sendVolleyRequestToServer(Request.Method.POST, positiveUrl, getRequestParams(), new CustomJsonRequest.JsonRequestListener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                                    // A toast appears only when the response has success true and
                                    // a non-empty "flash" text.
                                    if (response.optBoolean("success") && !TextUtils.isEmpty(response.optString("flash"))) {
                                        Toast.makeText(getActivity(), response.optString("flash"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(int verificationType, String message) {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    // Both buttons share this listener, so the which value decides the URL, e.g.
                    // BUTTON_NEGATIVE posts to negative_callback_url.
                    String url = null;
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            url = negativeUrl;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            url = positiveUrl;
                            break;
                    }

                    volleyProxy.sendVolleyRequestToServer(Request.Method.POST, url, getRequestParams(), new CustomJsonRequest.JsonRequestListener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                            if (response.optBoolean("success") && !TextUtils.isEmpty(response.optString("flash"))) {
                                Toast.makeText(getActivity(), response.optString("flash"), Toast.LENGTH_LONG).show();

                            }
                        }
                    });
                }
            }
        };

        // A dialog still shown by an earlier call is dismissed before the new one replaces the
        // static reference.
        if (sAlertDialog != null && sAlertDialog.get() != null) {
            sAlertDialog.get().dismiss();
        }

        // Button labels come from "positive_text" and "negative_text"; show() returns the dialog,
        // which is kept only weakly.
        sAlertDialog = new WeakReference<>(new AlertDialog.Builder(mActivity.get())
                .setPositiveButton(mJsonObject.optString("positive_text"), buttonListener)
                .setNegativeButton(mJsonObject.optString("negative_text"), buttonListener)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clears the shared reference, if it still points to this dialog, so the
                        // next call has no dialog to dismiss.
                        if (sAlertDialog != null && sAlertDialog.get() == dialogInterface) {
                            sAlertDialog = null;
                        }
                    }
                }).setView(dialogView).show());

        // Runs after show(), so subclasses receive a dialog that is already displayed.
        onDialogShown(sAlertDialog.get());
    }

    /**
     * Default sends no extra POST parameters; subclasses override this to add them to both
     * callback requests.
     */
    protected Map<String, String> getRequestParams() {
        return null;
    }

    /**
     * Called once per displayDialogFlow, before the dialog is built, to supply its content view.
     */
    public abstract View getDialogView();

    public void onDialogShown(final AlertDialog dialog) {
    }

    public FragmentActivity getActivity() {
        return mActivity.get();
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
