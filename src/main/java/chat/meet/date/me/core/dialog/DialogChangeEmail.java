/*
 * Dialog fragment that shows the account's current email and, while the address is unconfirmed, a
 * form to change it. It also has a view that asks the server to resend the confirmation mail.
 * newInstance packs the confirmed flag and address into arguments, onCreate reads them back, and
 * onCreateView fills the views and wires three click handlers. Both requests go through the
 * inherited sendVolleyRequestToServer and share errorListener, which toasts a connection error and
 * closes the dialog. The activity captured in onAttach supplies the context for toasts raised in
 * callbacks.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCorePreferenceDialogFragment;
import pelmelin.core.volley.CustomJsonRequest;

public class DialogChangeEmail extends VLCorePreferenceDialogFragment {
    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String PARAM_CONFIRMED = "confirmed";
    private static final String PARAM_EMAIL = "email";

    private boolean mConfirmed;
    private String mEmail;

    /**
     * Captured in onAttach so that response callbacks have a context for their toasts.
     */
    private Activity mCurrentActivity;

    /**
     * Values go into the arguments Bundle rather than fields, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static DialogChangeEmail newInstance(boolean confirmed, String email) {
        DialogChangeEmail fragment = new DialogChangeEmail();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_CONFIRMED, confirmed);
        args.putString(PARAM_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar.
        setStyle(STYLE_NO_TITLE, 0);
        // Without arguments the fields stay false and null, so the dialog shows an empty,
        // unconfirmed address.
        if (getArguments() != null) {
            mConfirmed = getArguments().getBoolean(PARAM_CONFIRMED);
            mEmail = getArguments().getString(PARAM_EMAIL);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        mCurrentActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_email, container, false);

        TextView tvCurrentEmailContent       = (TextView) view.findViewById(R.id.tv_email);
        TextView warningEmailMessage = (TextView) view.findViewById(R.id.tv_email_warning);
        TextView tvInsertEmailTitle    = (TextView) view.findViewById(R.id.tv_email_confirm);
        final EditText etEmail = (EditText) view.findViewById(R.id.et_email);

        // The click handler of this view requests the confirmation mail again.
        TextView signOut = (TextView) view.findViewById(R.id.tv_resend_email);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvChange = (TextView) view.findViewById(R.id.tv_change);
        final LinearLayout changeEmailAddressLayout = (LinearLayout)view.findViewById(R.id.change_email_visible_container);

        tvCurrentEmailContent.setText(mEmail);
        // For a confirmed address the change form is hidden and the warning text is replaced by
        // the confirmation message.
        if (mConfirmed){
            changeEmailAddressLayout.setVisibility(View.GONE);
            warningEmailMessage.setText(R.string.email_address_confirmed_message);
        }


        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmail.getText().toString();
                // An empty field does nothing: no request is sent, no feedback is shown, and the
                // dialog stays open.
                if(!email.equals("")) {
                    Map<String, String> parameters = new HashMap<String, String>(2);
                    parameters.put("email", email);
                    // Sends "change"="1" alongside the new address.
                    parameters.put("change","1");
                    sendVolleyRequestToServer(Request.Method.POST, "profile/change_email", parameters, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject data, boolean cacheHit, boolean cacheSameFlag) {
                            // The dialog closes on every reply, whether or not a message came
                            // back.
                            if(!(data.isNull("flash")))DateMeUtils.showToast(mCurrentActivity, data.optString("flash"));
                            dismiss();
                        }
                    }, false, errorListener);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GET request. The dialog closes when the answer arrives (closing first would
                // cancel the request), and the result appears only as a toast.
                sendVolleyRequestToServer(Request.Method.GET, "mail/resend_confirmation", null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data, boolean cacheHit, boolean cacheSameFlag) {
                        if(!(data.isNull("flash"))){
                            DateMeUtils.showToast(mCurrentActivity, data.optString("flash"));
                        }else{
                            DateMeUtils.showToast(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.error));
                        }
                        dismiss();
                    }
                }, false, errorListener);
            }
        });

        return view;
    }

    /**
     * A field initializer shared by both requests, so it exists before onCreateView wires the
     * handlers. It reads resources through getActivity(), so it needs the fragment to still be
     * attached when an error arrives.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            DateMeUtils.showToast(mCurrentActivity, getActivity().getResources().getString(R.string.error_check_internet_connection));
            dismiss();
        }
    };
}
