/*
 * Dialog fragment for changing the password by entering the old password and the new one twice.
 * Send posts all three values to "profile/change_password", where the server decides whether they
 * are acceptable. On success it stores the new password in the session preferences, clears Volley
 * state, notifies the host activity if it implements ChangePasswordListener, and closes. On
 * failure only the server's message is shown and the dialog stays open.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCorePreferenceDialogFragment;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.volley.CustomJsonRequest;

public class DialogChangePassword extends VLCorePreferenceDialogFragment {

    /**
     * Optional callback for the host activity. It receives the username, the new password, a
     * display name that falls back to the username, and the profile picture.
     */
    public interface ChangePasswordListener{
        public void onPasswordChanged(String username, String newPassword, String nameSurname, String picture);
    }

    /**
     * Set in onAttach. It gives the context for toasts and is the object checked for the listener
     * interface.
     */
    private Activity mCurrentActivity  ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        mCurrentActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_password, container, false);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvSend = (TextView) view.findViewById(R.id.tv_send);
        final EditText txtPassOld = (EditText) view.findViewById(R.id.tv_passOld);
        final EditText txtPassNew = (EditText) view.findViewById(R.id.tv_passNew);
        final EditText txtPassNew2 = (EditText) view.findViewById(R.id.tv_passNew2);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = txtPassOld.getText().toString();
                // Declared final because the response callback reads it to store and report the
                // new password.
                final String passNew = txtPassNew.getText().toString();
                String passNew2 = txtPassNew2.getText().toString();
                // All three fields must be non-empty, or the click is ignored. The two new entries
                // are not compared here; both go to the server.
                if(!TextUtils.isEmpty(oldPassword)  && !TextUtils.isEmpty(passNew) && !TextUtils.isEmpty(passNew2) ){
                    Map<String,String> params = new HashMap<String, String>(2);
                    params.put("oldpassword", oldPassword);
                    params.put("password", passNew);
                    params.put("passwordagain", passNew2);
                    params.put("save", "1");
                    sendVolleyRequestToServer(Request.Method.POST, "profile/change_password", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject data, boolean cacheHit, boolean cacheSameFlag) {
                            // The flash text is toasted on every reply, success or not.
                            String response = data.optString("flash");
                            DateMeUtils.showToast(mCurrentActivity, response);
                            String success = data.optString("success");
                            // Success is only the string "1"; a JSON boolean true would read as
                            // "true" through optString and count as failure.
                            if(success!=null && success.equals("1")){
                                SessionSharedPreferencesManager manager =
                                        DateMeApplication.getInstance().getSessionSharedPreferencesManager();
                                // The new password is saved before Volley is cleared and before
                                // the listener runs, and the listener reads other values back from
                                // the same manager.
                                manager.setPassword(passNew);
                                // Later requests are signed with the new password.
                                DateMeApplication.getInstance().clearVolley();
                                if(mCurrentActivity instanceof ChangePasswordListener){
                                    String nameSurname = manager.getNameSurname();
                                    // An empty display name falls back to the username; for
                                    // example, name "" with username "u1" passes "u1".
                                    nameSurname = TextUtils.isEmpty(nameSurname) ? manager.getUsername() : nameSurname;
                                    ((ChangePasswordListener)mCurrentActivity).onPasswordChanged(manager.getUsername(), passNew, nameSurname, manager.getProfilePicture());
                                }
                                // The dialog closes only on success, so on failure the fields stay
                                // filled for correction.
                                dismiss();
                            }
                        }
                    }, false, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error shows a toast and keeps the dialog open.
                            DateMeUtils.showToast(mCurrentActivity, getActivity().getResources().getString(R.string.error_check_internet_connection));
                        }
                    });
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        return view;
    }
}
