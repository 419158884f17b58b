/*
 * Shows a captcha page in a JavaScript-enabled web view and closes itself when a page finishes
 * loading at the success or fail URL, or when loading fails. The JSON start method reads the
 * server's snake_case keys and forwards to the string start method. That method packs the values
 * into intent extras under the PARAM_ keys, and onExtractExtras reads them back into the fields
 * that onCreate uses. The cancellable flag decides both whether the up arrow is shown and whether
 * back closes the screen.
 */
package chat.meet.date.me.captcha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

import org.json.JSONObject;

/**
 * Call {@link #start(Context, JSONObject)} and pass captcha credentials to start {@link CaptchaActivity}.
 * Captcha activity opens the captcha page in a web view
 * and the user has to solve the captcha.
 * The activity finishes when the success or fail url is reached or loading fails.
 */
public class CaptchaActivity extends DateMeActivity
{
    private static final String PARAM_CANCELLABLE = "cancellable";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_FAIL_URL = "failUrl";
    private static final String PARAM_SUCCESS_URL = "successUrl";
    private static final String PARAM_URL = "url";

    private String mUrl;
    private String  mSuccessUrl;
    private String mFailUrl;
    private String mTitle;

    private boolean mCancellable;

    public static void start(Context context, JSONObject captchaJson)
    {
        // The JSON keys for the two result URLs differ from the extra keys used below. A missing
        // key becomes an empty string through optString, and a missing cancellable flag defaults
        // to true.
        start(context, captchaJson.optString(PARAM_URL),
                captchaJson.optString("success_url"),
                captchaJson.optString("fail_url"),
                captchaJson.optString(PARAM_TITLE),
                captchaJson.optBoolean(PARAM_CANCELLABLE, true));
    }

    public static void start(Context context, String url, String successUrl, String failUrl, String title, boolean cancellable)
    {
        Intent intent = new Intent(context, CaptchaActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_SUCCESS_URL, successUrl);
        intent.putExtra(PARAM_FAIL_URL, failUrl);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_CANCELLABLE, cancellable);
        context.startActivity(intent);
    }

    @Override
    public void onExtractExtras(Intent intent)
    {
        super.onExtractExtras(intent);
        mUrl = intent.getStringExtra(PARAM_URL);
        mSuccessUrl = intent.getStringExtra(PARAM_SUCCESS_URL);
        mFailUrl = intent.getStringExtra(PARAM_FAIL_URL);
        mTitle = intent.getStringExtra(PARAM_TITLE);
        // The false default matters only for intents built without start, because start always
        // puts this extra.
        mCancellable = intent.getBooleanExtra(PARAM_CANCELLABLE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(mTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(mCancellable);
            getSupportActionBar().setDisplayShowHomeEnabled(mCancellable);
        }
        WebView wvCaptcha = (WebView) findViewById(R.id.wv_captcha);
        wvCaptcha.getSettings().setJavaScriptEnabled(true);
        wvCaptcha.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Matching is exact string equality, so a success page loaded with an extra query
                // or fragment does not finish the activity.
                if (url.equals(mSuccessUrl) || url.equals(mFailUrl))
                    finish();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error closes the captcha, whatever the error code.
                finish();
            }
        });
        wvCaptcha.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed()
    {
        // When the captcha is not cancellable, back is swallowed and the user can leave only by
        // reaching one of the two URLs or by a load error.
        if (mCancellable)
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow goes through onBackPressed, so it obeys the same cancellable rule as
            // the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
