package chat.meet.date.me.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import chat.meet.date.me.R;
import chat.meet.date.me.utils.EventHelper;
import chat.meet.date.me.utils.RegisterEvent;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;

/**
 * Registration in four steps (name, email, password, gender) sharing one continue button. Each
 * step keeps its value in its arguments, which are collected on continue. After a social sign-up
 * ("facebookRegister") only the gender step is shown, and its answer completes that account.
 */
public class SteppedRegisterActivity extends DateMeAuthenticationActivity {
    private static final String STATE_VALUES = "values";
    private static final int LAST_STEP = 3;

    private TextView mContinueButton;
    private boolean mFacebookRegister;
    /**
     * Values of the steps passed so far: name, email, password, gender.
     */
    private Bundle mValues = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepped_register);
        mFacebookRegister = getIntent().getBooleanExtra("facebookRegister", false);
        mContinueButton = (TextView) findViewById(R.id.button);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });
        TextView continueWithFb = (TextView) findViewById(R.id.continueWithFb);
        if (mFacebookRegister) {
            continueWithFb.setVisibility(View.GONE);
        } else {
            continueWithFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFacebookLoginClicked();
                }
            });
        }
        if (savedInstanceState != null) {
            mValues = savedInstanceState.getBundle(STATE_VALUES);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newStep(mFacebookRegister ? LAST_STEP : 0)).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(STATE_VALUES, mValues);
    }

    private Fragment newStep(int step) {
        Fragment fragment;
        switch (step) {
            case 0:
                fragment = SteppedRegisterUserNameFragment.newInstance();
                break;
            case 1:
                fragment = SteppedRegisterEmailFragment.newInstance();
                break;
            case 2:
                fragment = SteppedRegisterPasswordFragment.newInstance();
                break;
            default:
                fragment = SteppedRegisterGenderFragment.newInstance();
        }
        // The gender step stores its choice only into existing arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Steps after the first are on the back stack, so its size is the current step and back returns
     * to the previous one.
     */
    private void onContinueClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle args = fragmentManager.findFragmentById(R.id.fragment_container).getArguments();
        if (args != null) {
            mValues.putAll(args);
        }
        int step = mFacebookRegister ? LAST_STEP : fragmentManager.getBackStackEntryCount();
        if (step < LAST_STEP) {
            mContinueButton.setEnabled(false);
            mContinueButton.setBackgroundResource(R.drawable.background_gradient_disabled);
            fragmentManager.beginTransaction().replace(R.id.fragment_container, newStep(step + 1))
                    .addToBackStack(null).commit();
        } else if (mFacebookRegister) {
            updateGender(mValues.getString("gender"));
        } else {
            mSmartLockProvider = PROVIDER_WAPLOG;
            // No step asks for a birth date.
            handleSteppedRegister(mValues.getString("name"), mValues.getString("password"),
                    mValues.getString("email"), mValues.getString("gender"), "", mRandomKey);
        }
    }

    private void updateGender(String gender) {
        Map<String, String> params = new HashMap<>(1);
        params.put("gender", gender);
        sendVolleyRequestToServer(Request.Method.POST, "socialconnect/update_gender", params,
                (response, cacheHit, cacheSameFlag) -> {
                    VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putBoolean("IsSteppedRegister", true);
                    EventHelper.Companion.sendServerEvent(RegisterEvent.STEP_REGISTER_DONE);
                    setResult(RESULT_OK);
                    finish();
                },
                error -> defaultNetworkError());
    }

    @Override
    protected void onAuthenticationSuccessful(JSONObject result, boolean register) {
        // Social logins started from continueWithFb also land here.
        if (register && PROVIDER_WAPLOG.equals(mSmartLockProvider)) {
            // Every step is done, so a failed Smart Lock save does not ask for the gender again.
            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putBoolean("IsSteppedRegister", true);
            EventHelper.Companion.sendServerEvent(RegisterEvent.STEP_REGISTER_DONE);
        }
        super.onAuthenticationSuccessful(result, register);
    }

    @Override
    protected void onAuthenticationFailed(JSONObject result) {
        super.onAuthenticationFailed(result);
        // A failed register answers with a fresh key for the next attempt.
        if (result != null && result.has("random_key")) {
            mRandomKey = result.optString("random_key");
        }
    }
}
