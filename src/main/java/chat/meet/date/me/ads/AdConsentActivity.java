/*
 * Shows a server-supplied ad consent prompt and reports the user's answer. startActivity copies
 * fields from a JSON object into intent extras, onExtractExtras reads them back into fields, and
 * onCreate puts those fields into the views. Either button saves the answer locally through
 * ServerConfiguredSwitch, posts it with the token to the server and closes the screen; back is
 * ignored, so a button is the way out.
 */
package chat.meet.date.me.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.view.NetworkImageView;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class AdConsentActivity extends DateMeActivity implements View.OnClickListener {
    /**
     * Extra keys, each spelled the same as the JSON key whose value it carries.
     */
    private static String PARAM_TITLE = "title";
    private static String PARAM_ICON_URL = "icon";
    private static String PARAM_BOLD_DESCRIPTION = "bold_description";
    private static String PARAM_DESCRIPTION = "description";
    private static String PARAM_BUTTON_NEGATIVE_TEXT = "button_negative_text";
    private static String PARAM_BUTTON_POSITIVE_TEXT = "button_positive_text";
    private static String PARAM_TOKEN = "token";

    private TextView mTvTitle;
    private NetworkImageView mIvTitle;
    private TextView mTvDescription;
    private TextView mTvBoldDescription;
    private TextView mTvNegativeButton;
    private TextView mTvPositiveButton;

    private String mTitleText;
    private String mTitleImageUrl;
    private String mDescriptionText;
    private String mBoldDescriptionText;
    private String mNegativeText;
    private String mPositiveText;
    private String mToken;

    /**
     * optString turns a missing JSON key into an empty string rather than an exception, so each
     * extra is always a non-null string; any exception, for example from a null data or context,
     * is swallowed and no screen opens.
     */
    public static void startActivity(Context context, JSONObject data) {
        try {
            Intent intent = new Intent(context, AdConsentActivity.class);
            intent.putExtra(PARAM_TITLE, data.optString("title"));
            intent.putExtra(PARAM_ICON_URL, data.optString("icon"));
            intent.putExtra(PARAM_DESCRIPTION, data.optString("description"));
            intent.putExtra(PARAM_BOLD_DESCRIPTION, data.optString("bold_description"));
            intent.putExtra(PARAM_BUTTON_NEGATIVE_TEXT, data.optString("button_negative_text"));
            intent.putExtra(PARAM_BUTTON_POSITIVE_TEXT, data.optString("button_positive_text"));
            intent.putExtra(PARAM_TOKEN, data.optString("token"));
            context.startActivity(intent);
        } catch (Exception ignored) {}
    }

    @Override
    public void onExtractExtras(Intent intent) {
        super.onExtractExtras(intent);
        mTitleText = intent.getStringExtra(PARAM_TITLE);
        mTitleImageUrl = intent.getStringExtra(PARAM_ICON_URL);
        mDescriptionText = intent.getStringExtra(PARAM_DESCRIPTION);
        mBoldDescriptionText = intent.getStringExtra(PARAM_BOLD_DESCRIPTION);
        mNegativeText = intent.getStringExtra(PARAM_BUTTON_NEGATIVE_TEXT);
        mPositiveText = intent.getStringExtra(PARAM_BUTTON_POSITIVE_TEXT);
        mToken = intent.getStringExtra(PARAM_TOKEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_consent);

        mTvTitle = findViewById(R.id.tv_title);
        mIvTitle = findViewById(R.id.iv_title);
        mTvBoldDescription = findViewById(R.id.tv_bold_description);
        mTvDescription = findViewById(R.id.tv_description);
        mTvNegativeButton = findViewById(R.id.tv_negative_button);
        mTvPositiveButton = findViewById(R.id.tv_positive_button);

        mTvNegativeButton.setOnClickListener(this);
        mTvPositiveButton.setOnClickListener(this);

        // The action bar is hidden so only the prompt's own views are shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mTvTitle.setText(mTitleText);
        mTvDescription.setText(mDescriptionText);
        mTvBoldDescription.setText(mBoldDescriptionText);
        mTvNegativeButton.setText(mNegativeText);
        mTvPositiveButton.setText(mPositiveText);
        // The icon is fetched from the given URL through the application's shared image loader.
        mIvTitle.setImageUrl(mTitleImageUrl, DateMeApplication.getInstance().getImageLoader());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the user has to pick one of the two answers
    }

    /**
     * The request is handed off and the screen closes without waiting for the server's reply.
     */
    private void onNegativeClicked() {
        postAnswer(false);
        finish();
    }

    private void onPositiveClicked() {
        postAnswer(true);
        finish();
    }

    /**
     * The local save comes first, so it holds even if the request later fails. The POST to
     * home/adnetwork_consent carries the token and consent_result as the text "true" or "false";
     * the map is sized for exactly these two entries.
     */
    private void postAnswer(boolean answer) {
        ServerConfiguredSwitch.saveRelatedAdsStatus(answer);
        Map<String, String> params = new HashMap<>(2);
        params.put("token", mToken);
        params.put("consent_result", String.valueOf(answer));
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "home/adnetwork_consent", params, urlRequestCallback, null );
    }

    @Override
    public void onClick(View v) {
        // Only the two button views register this listener; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_negative_button: {
                onNegativeClicked();
                break;
            }
            case R.id.tv_positive_button: {
                onPositiveClicked();
                break;
            }
        }
    }

    /**
     * The server's reply is not used.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> urlRequestCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result, boolean cacheHit, boolean cacheSameFlag) {

        }
    };
}
