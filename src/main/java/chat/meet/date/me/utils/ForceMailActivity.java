/*
 * Shows a full-screen marketing-mail consent prompt whose header, text, button labels and result
 * values all come from a server JSON object. startActivity copies the JSON into intent extras,
 * onExtractExtras reads them back into fields, and onCreate puts them on the views. A tap on
 * either button posts the token with that button's result value and closes the screen without
 * waiting for the response; back does not close it.
 */
package chat.meet.date.me.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class ForceMailActivity extends DateMeActivity implements View.OnClickListener {
    private TextView mTvHeader;
    private TextView mTvDescription;
    private TextView mTvNegativeButton;
    private TextView mTvPositiveButton;

    private String mHeaderText;
    private String mDescriptionText;
    private String mNegativeText;
    private String mPositiveText;
    /**
     * Integers from the server, sent back unchanged as marketing_mail_result depending on which
     * button was tapped.
     */
    private int mPositiveResult;
    private int mNegativeResult;
    /**
     * Server-supplied token echoed back in postAnswer.
     */
    private String mToken;

    private static String PARAM_HEADER = "header";
    private static String PARAM_DESCRIPTION = "description";
    private static String PARAM_BUTTON_NEGATIVE_TEXT = "button_negative_text";
    private static String PARAM_BUTTON_POSITIVE_TEXT = "button_positive_text";
    private static String PARAM_POSITIVE_RESULT = "positive_result";
    private static String PARAM_NEGATIVE_RESULT = "negative_result";
    private static String PARAM_TOKEN = "token";

    /**
     * Missing JSON keys become empty strings or 0 through optString and optInt, and the result
     * extras are always put, so the defaults in onExtractExtras don't apply to intents built here.
     * The JSON keys button_positive_result and button_negative_result map to the extras
     * positive_result and negative_result. Any exception, such as a null parameters object, is
     * swallowed and nothing is shown.
     */
    public static void startActivity(Context context, JSONObject parameters) {
        try {
            Intent intent = new Intent(context, ForceMailActivity.class);

            intent.putExtra(PARAM_HEADER, parameters.optString("header"));
            intent.putExtra(PARAM_DESCRIPTION, parameters.optString("description"));
            intent.putExtra(PARAM_BUTTON_NEGATIVE_TEXT, parameters.optString("button_negative_text"));
            intent.putExtra(PARAM_BUTTON_POSITIVE_TEXT, parameters.optString("button_positive_text"));
            intent.putExtra(PARAM_POSITIVE_RESULT, parameters.optInt("button_positive_result"));
            intent.putExtra(PARAM_NEGATIVE_RESULT, parameters.optInt("button_negative_result"));
            intent.putExtra(PARAM_TOKEN, parameters.optString("token"));

            context.startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * onCreate reads these fields, so they must be filled before its setText calls. Intents built
     * elsewhere without result extras get 0 for negative and 1 for positive.
     */
    @Override
    public void onExtractExtras(Intent extras) {
        super.onExtractExtras(extras);
        mHeaderText = extras.getStringExtra(PARAM_HEADER);
        mDescriptionText = extras.getStringExtra(PARAM_DESCRIPTION);
        mNegativeText = extras.getStringExtra(PARAM_BUTTON_NEGATIVE_TEXT);
        mPositiveText = extras.getStringExtra(PARAM_BUTTON_POSITIVE_TEXT);
        mNegativeResult = extras.getIntExtra(PARAM_NEGATIVE_RESULT, 0);
        mPositiveResult = extras.getIntExtra(PARAM_POSITIVE_RESULT, 1);
        mToken = extras.getStringExtra(PARAM_TOKEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_mail);

        mTvHeader = findViewById(R.id.tv_header);
        mTvDescription = findViewById(R.id.tv_description);
        mTvNegativeButton = findViewById(R.id.tv_negative_button);
        mTvPositiveButton = findViewById(R.id.tv_positive_button);

        mTvNegativeButton.setOnClickListener(this);
        mTvPositiveButton.setOnClickListener(this);

        // The support action bar, if any, is hidden so only the prompt's own header shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mTvHeader.setText(mHeaderText);
        mTvDescription.setText(mDescriptionText);
        mTvNegativeButton.setText(mNegativeText);
        mTvPositiveButton.setText(mPositiveText);
    }

    // Back is disabled so the user has to pick one of the buttons
    @Override
    public void onBackPressed() {

    }

    private void onNegativeClicked() {
        postAnswer(false);
        finish();
    }

    private void onPositiveClicked() {
        postAnswer(true);
        finish();
    }

    /**
     * The request is fired and finish runs right after it, so the response arrives after the
     * screen is gone, and urlRequestCallback ignores it.
     */
    private void postAnswer(boolean positive) {
        Map<String, String> params = new HashMap<>(2);
        params.put("token", mToken);
        params.put("marketing_mail_result",  Integer.toString(positive ? mPositiveResult : mNegativeResult));

        // 1 = POST
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "home/marketing_mail_consent", params, urlRequestCallback, null);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> urlRequestCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()  {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the two button views are registered with this listener.
        switch (v.getId()) {
            case R.id.tv_positive_button:
                onPositiveClicked();
                break;

            case R.id.tv_negative_button:
                onNegativeClicked();
                break;
        }
    }
}
