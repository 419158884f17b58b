/*
 * Shows a full-screen consent screen whose texts, terms link and token all come from a server JSON
 * object. startActivity copies seven string fields from that JSON into Intent extras,
 * onExtractExtras reads them back into fields, and onCreate puts them on the views. Tapping the
 * read button opens the terms URL in another app. Tapping agree POSTs the token to
 * "home/gdpr_consent" and swaps the buttons for a spinner. When the server answers, the screen may
 * open ForceMailActivity and then finishes itself, and the back key never closes it.
 */
package chat.meet.date.me.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class ForceTermsActivity extends DateMeActivity implements View.OnClickListener {
    /**
     * Intent extra keys. They read the same as the JSON keys, but startActivity uses literal
     * strings for the JSON side, so renaming a constant changes only the extra key.
     */
    private static String PARAM_HEADER = "header";
    private static String PARAM_FOOTER = "footer";
    private static String PARAM_DESCRIPTION = "description";
    private static String PARAM_BUTTON_READ_TERMS_TEXT = "button_read_terms_text";
    private static String PARAM_BUTTON_AGREE_TEXT = "button_agree_text";
    private static String PARAM_LINK_TERMS = "link_terms";
    private static String PARAM_TOKEN = "token";

    private String mHeaderText;
    private String mFooterText;
    private String mDescriptionText;
    private String mReadTermsText;
    private String mAgreeText;
    private String mTermsUrl;
    private String mToken;

    private TextView mTvHeader;
    private TextView mTvFooter;
    private TextView mTvDescription;
    private TextView mTvReadTermsButton;
    private TextView mTvAgreeButton;
    private ProgressBar mPbLoading;

    /**
     * optString returns "" for a missing key, so every extra is a non-null string. The catch
     * swallows any failure, for example a null jsonObject, and then no screen opens.
     */
    public static void startActivity(Context context, JSONObject jsonObject) {
        try {
            final Intent intent = new Intent(context, ForceTermsActivity.class);
            intent.putExtra(PARAM_HEADER, jsonObject.optString("header"));
            intent.putExtra(PARAM_FOOTER, jsonObject.optString("footer"));
            intent.putExtra(PARAM_DESCRIPTION, jsonObject.optString("description"));
            intent.putExtra(PARAM_BUTTON_READ_TERMS_TEXT, jsonObject.optString("button_read_terms_text"));
            intent.putExtra(PARAM_BUTTON_AGREE_TEXT, jsonObject.optString("button_agree_text"));
            intent.putExtra(PARAM_LINK_TERMS, jsonObject.optString("link_terms"));
            intent.putExtra(PARAM_TOKEN, jsonObject.optString("token"));
            context.startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * A field becomes null if its extra is absent. setText(null) then shows an empty view, and a
     * null token is still sent on agree.
     */
    @Override
    public void onExtractExtras(Intent intent) {
        super.onExtractExtras(intent);
        mHeaderText = intent.getStringExtra(PARAM_HEADER);
        mFooterText = intent.getStringExtra(PARAM_FOOTER);
        mDescriptionText = intent.getStringExtra(PARAM_DESCRIPTION);
        mReadTermsText = intent.getStringExtra(PARAM_BUTTON_READ_TERMS_TEXT);
        mAgreeText = intent.getStringExtra(PARAM_BUTTON_AGREE_TEXT);
        mTermsUrl = intent.getStringExtra(PARAM_LINK_TERMS);
        mToken = intent.getStringExtra(PARAM_TOKEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_terms);
        mTvHeader = findViewById(R.id.tv_header);
        mTvFooter = findViewById(R.id.tv_footer);
        mTvDescription = findViewById(R.id.tv_description);
        mTvReadTermsButton = findViewById(R.id.tv_read_terms_button);
        mTvAgreeButton = findViewById(R.id.tv_agree_button);
        mPbLoading = findViewById(R.id.pb_loading);

        // One listener serves both buttons, and onClick tells them apart by view id.
        mTvReadTermsButton.setOnClickListener(this);
        mTvAgreeButton.setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // These fields must already be filled from the Intent when onCreate runs, or the views
        // stay empty.
        mTvHeader.setText(mHeaderText);
        mTvFooter.setText(mFooterText);
        mTvDescription.setText(mDescriptionText);
        mTvReadTermsButton.setText(mReadTermsText);
        mTvAgreeButton.setText(mAgreeText);
    }

    /**
     * The body is empty and super is not called, so the back key neither finishes the activity nor
     * navigates back.
     */
    @Override
    public void onBackPressed() {
        // disabled!
    }

    private void onTermsClicked() {
        // resolveActivity returns null when no installed app handles the VIEW intent. In that case
        // startActivity would throw ActivityNotFoundException, so an error toast is shown instead.
        final Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTermsUrl));
        if (termsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(termsIntent);
        } else {
            ContextUtils.showToast(this, getResources().getString(R.string.error));
        }
    }

    private void onAgreeClicked() {
        // Capacity 1 because the token is the only POST parameter.
        final Map<String, String> postParams = new HashMap<>(1);
        postParams.put("token", mToken);
        // Success goes to the urlRequestCallback field. On a network error, the buttons come back
        // and the spinner hides so the user can retry.
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "home/gdpr_consent", postParams, urlRequestCallback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The buttons come back, so the user can agree again.
                mTvAgreeButton.setVisibility(View.VISIBLE);
                mTvReadTermsButton.setVisibility(View.VISIBLE);
                mPbLoading.setVisibility(View.GONE);
            }
        });

        // show loading view.
        mTvAgreeButton.setVisibility(View.GONE);
        mTvReadTermsButton.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_read_terms_button:
                onTermsClicked();
                break;
            case R.id.tv_agree_button:
                onAgreeClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Handles a successful response. If it carries "force_mail", that object goes to
     * ForceMailActivity, which starts on top of this screen as it closes. finish() runs whether or
     * not force_mail is present.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> urlRequestCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject parsedJson, final boolean cacheHit, final boolean cacheSameFlag) {
            if (parsedJson.has("force_mail")) {
                ForceMailActivity.startActivity(ForceTermsActivity.this, parsedJson.optJSONObject("force_mail"));
            }

            finish();
        }
    };
}
