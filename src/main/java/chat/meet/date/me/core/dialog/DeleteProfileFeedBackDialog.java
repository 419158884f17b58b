/*
 * Shows a dialog where the user ticks reasons for deleting the profile and/or types their own
 * reason, then posts them to "deleteprofile/dateme_request" through the shared Volley proxy. The
 * constructor wires every view and both buttons. The positive button joins the tags of the checked
 * boxes into one space-separated string. It refuses to send when no box is ticked and the text
 * field is empty; otherwise it sends and closes at once. Replies carrying a "flash" message appear
 * as an alert on success or as a toast otherwise, and network errors become a toast.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class DeleteProfileFeedBackDialog extends Dialog {
    private CheckBox[] checkBoxViews;
    private EditText et_ownReason;
    private TextView tv_ownReason;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Must equal the number of array slots filled below, because the click loop reads every index
     * up to this bound.
     */
    private static final int CHECK_BOX_NUMBER = 12;
    private Context mContext;
    public DeleteProfileFeedBackDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_for_delete_profile_feedback);
        setTitle(R.string.delete_profile);
        // The index order is the order in which the tags are joined into the "selected" string.
        checkBoxViews = new CheckBox[CHECK_BOX_NUMBER];
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);

        // The token sent to the server is each box's tag, set in the layout, not its visible
        // label.
        checkBoxViews[0] = (CheckBox) findViewById(R.id.technical_problems);
        checkBoxViews[1] = (CheckBox) findViewById(R.id.bad_usability);
        checkBoxViews[2] = (CheckBox) findViewById(R.id.many_messages);
        checkBoxViews[3] = (CheckBox) findViewById(R.id.many_notifications);
        checkBoxViews[4] = (CheckBox) findViewById(R.id.few_response);
        checkBoxViews[5] = (CheckBox) findViewById(R.id.fake_profiles);
        checkBoxViews[6] = (CheckBox) findViewById(R.id.expensive_credits);
        checkBoxViews[7] = (CheckBox) findViewById(R.id.pay_premium_account);
        checkBoxViews[8] = (CheckBox) findViewById(R.id.having_relationship);
        checkBoxViews[9] = (CheckBox) findViewById(R.id.not_interesting);
        checkBoxViews[10] = (CheckBox) findViewById(R.id.not_helpful);
        checkBoxViews[11] = (CheckBox) findViewById(R.id.prefer_other_apps);

        et_ownReason = (EditText) findViewById(R.id.txt_own_reason);
        tv_ownReason = (TextView) findViewById(R.id.tv_own_reason);
        // Appends a colon to the label text that comes from the layout.
        tv_ownReason.setText(tv_ownReason.getText()+":");
        // Makes the window resize when the keyboard opens, so the layout shrinks instead of being
        // covered.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Space-separated tags of the checked reasons
                String selected = "";
                // Example: if boxes 0 and 5 are checked with tags "a" and "b", the loop leaves "a
                // b " with one trailing space.
                for(int i = 0 ; i < CHECK_BOX_NUMBER ; i++){
                    if(checkBoxViews[i].isChecked()) {
                        String tmpStr = selected + checkBoxViews[i].getTag().toString();
                        selected =  tmpStr + " ";
                    }
                }
                // Strips that single trailing space, giving "a b". The check skips the substring
                // when nothing was checked, so the end index is never -1.
                if(selected.length() != 0)
                    selected = selected.substring(0, selected.length() - 1);
                // At least one reason is required, either a ticked box or typed text; otherwise a
                // toast asks for a choice and the dialog stays open.
                if(selected.length() == 0 && et_ownReason.getText().toString().length()==0){
                    DateMeUtils.showToast(mContext,mContext.getResources().getString(R.string.delete_profile_choose_one));
                }else{
                    Map<String,String> params =new HashMap<>();
                    // Both keys are always sent, and either may be an empty string.
                    params.put("reason", et_ownReason.getText().toString());
                    params.put("selected", selected);
                    VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,"deleteprofile/dateme_request",params , new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject data, boolean cacheHit, boolean cacheSameFlag) {
                            // A reply without a "flash" message is ignored, whatever its success
                            // value.
                            if (data.isNull("flash"))
                                return;
                            else if (data.optBoolean("success", false)){
                                // A true "success" shows the message in an alert, while a missing
                                // or false "success" shows it as a toast.
                                displayFlashDialog(data.optString("flash"));
                            }
                            else
                                DateMeUtils.showToast(getContext(), data.optString("flash"));
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            DateMeUtils.showToast(getContext(), getContext().getResources().getString(R.string.error_check_internet_connection));
                        }
                    });

                    // The dialog closes right after the request is queued, so the callbacks above
                    // run after it has been dismissed.
                    dismiss();
                }
            }
        });



        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Posts to the same endpoint with no parameters and handles the reply exactly as the positive
     * button does.
     */
    private void deleteProfileRequest(){
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,"deleteprofile/dateme_request",null , new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data, boolean cacheHit, boolean cacheSameFlag) {
                if (data.isNull("flash"))
                    return;
                else if (data.optBoolean("success", false)){
                    displayFlashDialog(data.optString("flash"));
                }
                else
                    DateMeUtils.showToast(getContext(), data.optString("flash"));
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DateMeUtils.showToast(getContext(), getContext().getResources().getString(R.string.error_check_internet_connection));
            }
        });
    }

    private void displayFlashDialog(String responseString) {
        // mContext is cast to Activity, so this dialog must be built with an Activity context. The
        // alert appears only while that activity is not finishing.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(responseString)
                    .setPositiveButton("OK", null)
                    .setTitle(R.string.delete_profile)
                    .show();
        }
    }
}
