/*
 * Dialog fragment for changing the username, with the current name shown as the field's hint. Send
 * posts the new name to "profile/change_username". When the reply's success is "1", it reads the
 * previous name, saves the new one in the session preferences, and notifies a host activity that
 * implements ChangeUsernameListener. It then closes. Any other reply leaves the dialog open,
 * showing the server message if there is one.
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

public class DialogChangeUsername extends VLCorePreferenceDialogFragment {

    /**
     * Receives the name read before the update, the new name, the stored password, a display name
     * and the picture.
     */
    public interface ChangeUsernameListener{
        public void onUsernameChanged(String oldUsername,
                                      String username, String password, String nameSurname, String picture);
    }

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
        View view = inflater.inflate(R.layout.dialog_change_username, container, false);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvSend = (TextView) view.findViewById(R.id.tv_send);
        final EditText txtUsername = (EditText) view.findViewById(R.id.et_username);
        // The current name is used only as a hint; the field starts empty, so the user must type
        // before sending.
        String username = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
        txtUsername.setHint(username);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the response callback can store and report it. It shadows the
                // outer username read for the hint.
                final String username = txtUsername.getText().toString();
                if(!TextUtils.isEmpty(username)){
                    Map<String,String> params = new HashMap<String, String>(2);
                    params.put("username", username);
                    params.put("save", "1");
                    sendVolleyRequestToServer(Request.Method.POST, "profile/change_username", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject data, boolean cacheHit, boolean cacheSameFlag) {
                            String response = data.optString("flash");
                            String success = data.optString("success");
                            // A toast appears only when the reply carries a non-empty message.
                            if(!TextUtils.isEmpty(response))DateMeUtils.showToast(mCurrentActivity, response);
                            // optString returns "" when "success" is missing, so a missing value
                            // counts as failure without throwing.
                            if(success.equals("1")){
                                SessionSharedPreferencesManager manager =
                                        DateMeApplication.getInstance().getSessionSharedPreferencesManager();
                                // Must be read before setUsername, after which the manager returns
                                // the new name.
                                String oldUsername = manager.getUsername();
                                manager.setUsername(username);
                                if(mCurrentActivity instanceof ChangeUsernameListener){
                                    String nameSurname = manager.getNameSurname();
                                    // The username is already updated here, so the fallback
                                    // display name is the new username.
                                    nameSurname = TextUtils.isEmpty(nameSurname) ? manager.getUsername() : nameSurname;
                                    ((ChangeUsernameListener)mCurrentActivity).onUsernameChanged(oldUsername,
                                            username, manager.getPassword(), nameSurname, manager.getProfilePicture());
                                }
                                // The dialog closes only on success.
                                dismiss();
                            }
                        }
                    }, false, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Uses the captured activity's resources for the connection-error text
                            // and leaves the dialog open.
                            DateMeUtils.showToast(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.error_check_internet_connection));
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
