/*
 * Checks an email address typed during sign-up, first against the platform email pattern and then,
 * after a pause in typing, against the server. The host activity's shared continue button is
 * enabled only once the server accepts the address. The text watcher cancels any pending check and
 * disables the button on every edit, and the delayed runnable calls validateEmail, which keeps at
 * most one request in flight. Both response paths clear the in-flight flag and, if the text
 * changed meanwhile, schedule a fresh check instead of using the stale answer. An accepted address
 * is stored in the fragment's arguments under "email".
 */
package chat.meet.date.me.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;

public class SteppedRegisterEmailFragment extends DateMeFragment {
    private TextView continueButton;
    private EditText emailField;
    private TextView emailErrorText;
    private static int RC_HINT_REQUEST_CODE = 12;

    public static SteppedRegisterEmailFragment newInstance() {
        return new SteppedRegisterEmailFragment();
    }

    /**
     * Created without a looper argument, so it posts to the thread that constructs the fragment;
     * the text watcher and rescheduleIfTextChanged post emailValidator here and cancel it with
     * removeCallbacks.
     */
    private Handler validator = new Handler();
    /**
     * Milliseconds of quiet after the last edit before the server check runs; each edit restarts
     * the wait.
     */
    private long validate_interval = 2000;
    private ProgressBar mProgressBar;

    public SteppedRegisterEmailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_email, container, false);
        mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar2);

        emailField = v.findViewById(R.id.et_loginEmail);
        // The continue button belongs to the host activity rather than this layout, so every
        // registration step toggles the same view.
        continueButton = getActivity().findViewById(R.id.button);
        emailErrorText = v.findViewById(R.id.emailErrorTxt);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = emailField.getText().toString();
                // Every edit first cancels a pending check and disables the button, so an address
                // accepted earlier stops counting as accepted once it is changed.
                validator.removeCallbacks(emailValidator);
                continueButton.setEnabled(false);
                continueButton.setBackgroundResource(R.drawable.background_gradient_disabled);
                mProgressBar.setVisibility(View.GONE);
                // Non-empty text that fails the pattern gets neither an error nor a scheduled
                // check; the button just stays disabled.
                if (str.length() == 0) {
                    emailField.setError(null);
                } else
                if (Patterns.EMAIL_ADDRESS.matcher(str).matches() ) {
                    emailField.setError(null);
                    mProgressBar.setVisibility(View.VISIBLE);
                    validator.postDelayed(emailValidator, validate_interval);
                }
            }
        });

        return v;
    }

    /**
     * True while a request is in flight; validateEmail returns early while it is set, and only the
     * two response listeners clear it.
     */
    private boolean isValidatingEmail = false;
    /**
     * The exact text sent in the current request, compared with the field when the answer arrives.
     */
    private String validatingEmailText;

    final Runnable emailValidator = new Runnable() {
        public void run() {
            validateEmail();
        }
    };

    private void validateEmail() {
        // A check that fires while a request is running is dropped here; the response listeners
        // pick up the newer text through rescheduleIfTextChanged.
        if (isValidatingEmail)
            return;
        isValidatingEmail = true;
        Map<String, String> data = new HashMap<>(2);
        data.put("action", "check_email");
        validatingEmailText = emailField.getText().toString();
        data.put("email", validatingEmailText);
        sendVolleyRequestToServer(Request.Method.GET, "ajax/validation/email", data, ajaxEmailValidationCallback, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // allow a later retry after a failed request
                isValidatingEmail = false;
                if (!rescheduleIfTextChanged())
                    mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * If the text changed while a request was running, schedules a check of the current text.
     */
    private boolean rescheduleIfTextChanged() {
        String current = emailField.getText().toString();
        if (current.equals(validatingEmailText))
            return false;
        if (Patterns.EMAIL_ADDRESS.matcher(current).matches()) {
            mProgressBar.setVisibility(View.VISIBLE);
            validator.removeCallbacks(emailValidator);
            validator.postDelayed(emailValidator, validate_interval);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // emailField is null until the view exists. A non-empty field is sent at once, skipping
        // the pattern check and the delay.
        if (emailField != null && ! emailField.getText().toString().isEmpty()) {
            validateEmail();
        }
    }

    public void changeEmail(String newEmail) {
        // Setting the text fires the text watcher, so the usual pattern check and delayed server
        // check follow.
        emailField.setText(newEmail);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> ajaxEmailValidationCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            isValidatingEmail = false;
            // A stale answer is discarded; the spinner stays as rescheduleIfTextChanged left it.
            if (rescheduleIfTextChanged())
                return;
            mProgressBar.setVisibility(View.GONE);
            handleAjaxValidation(response);

        }
    };

    private void handleAjaxValidation(JSONObject data) {
        // A reply without "result" changes nothing and leaves the button disabled. A "result" of 1
        // accepts; any other value rejects.
        if (data.has("result")) {
            boolean isValid = data.optInt("result") == 1;
            if (isValid) {
                emailField.setError(null);
                emailField.setBackgroundResource(R.drawable.background_grey_underlined_blue_edittext);
                continueButton.setEnabled(true);
                continueButton.setBackgroundResource(R.drawable.background_gradient);
                emailErrorText.setVisibility(View.INVISIBLE);
                // setArguments is not allowed after the fragment's state is saved, so the email is
                // recorded only before that.
                if (!isStateSaved()) {
                    Bundle args = getArguments();
                    if (args == null)
                        args = new Bundle();
                    else
                        args.remove("email");
                    args.putString("email", emailField.getText().toString());
                    setArguments(args);
                }
            }
            else {
                if (data.has("flash")) {
                    emailField.setBackgroundResource(R.drawable.background_grey_underlined_pink_edittext);
                    emailErrorText.setVisibility(View.VISIBLE);
                    emailErrorText.setText(data.optString("flash"));
                } else {
                    // With no server message, the field gets an empty error, which shows the error
                    // state without text.
                    emailField.setError("");
                }
            }
        }
    }

}
