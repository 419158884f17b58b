/*
 * Base bottom sheet dialog fragment. It opens the sheet at full display height, gives the window a
 * bottom transition animation, and routes IVolleyProxy calls to its own VolleyProxy. Pending
 * requests are cancelled in onStop, and the keyboard is hidden when the view is destroyed. Errors
 * reaching the default listener show a connection toast. dismiss falls back to
 * dismissAllowingStateLoss when a normal dismiss throws, and records only a failure of that
 * fallback.
 */
package pelmelin.core.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.VolleyProxy;

public class VLCoreBottomSheetDialogFragment extends BottomSheetDialogFragment implements IVolleyProxy {

    private IVolleyProxy mVolleyProxy;

    private Response.ErrorListener mVolleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            defaultNetworkError();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The proxy is built without JSON key checkers, unlike the activity's.
        mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog d = super.onCreateDialog(savedInstanceState);
        // The sheet view is looked up when the dialog is shown, after its content has been set.
        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(d.findViewById(R.id.design_bottom_sheet));
                // The peek height equals the full display height, so the sheet opens at full
                // height rather than partly collapsed. For example, a 1920-pixel-tall display
                // gives a peek of 1920.
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            }
        });

        return d;
    }

    @Override public void onStop() {
        //Cancel pending Volley requests
        getVolleyProxy().cancelVolleyRequests();
        super.onStop();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        ContextUtils.hideKeyboard(getActivity());
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets DialogBottomTransition as the window's enter and exit animation style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBottomTransition;
    }

    @Override
    public void dismiss() {
        //Fall back to dismissing with state loss if a normal dismiss fails
        try {
            // A plain dismiss can throw, for example when state has already been saved, so the
            // fallback below is needed.
            super.dismiss();
        } catch (Exception e) {
            try {
                dismissAllowingStateLoss();
            } catch (Throwable error) {
                // A failure of the fallback is recorded as a non-fatal error instead of crashing.
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }
    }

    @Override
    public void cancelVolleyRequests() {
        getVolleyProxy().cancelVolleyRequests();
    }

    @Override
    public void removeCacheFromVolley(String url) {
        getVolleyProxy().removeCacheFromVolley(url);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, Response.ErrorListener errorListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, errorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, boolean shouldCache) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, shouldCache);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, boolean shouldCache, Response.ErrorListener errorListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, shouldCache, errorListener);
    }

    /**
     * It is executed if an error occurs when a volley request is executed
     */
    protected void defaultNetworkError() {
        Toast.makeText(getActivity(), this.getResources().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
    }

    public IVolleyProxy getVolleyProxy() {
        // A proxy is built here only if this runs before onCreate. That case is recorded to
        // Crashlytics as a non-fatal NullPointerException carrying the current stack trace, and
        // nothing is thrown to the caller.
        if (mVolleyProxy == null) {
            mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
            NullPointerException e = new NullPointerException();
            e.setStackTrace(Thread.currentThread().getStackTrace());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return mVolleyProxy;
    }
}
