/*
 * Shows the web page given as the url extra, with JavaScript on and media allowed to play without
 * a tap. The WebView follows the activity's pause and resume and is destroyed along with it. The
 * action bar's up arrow behaves like back.
 */
package chat.meet.date.me.chat.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

/**
 * Plays a chat video message page (its mobile url) inside the app.
 */
public class VideoWebViewActivity extends DateMeActivity {
    /**
     * Extra key written by start and read in onCreate.
     */
    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    /**
     * Starting through this method guarantees the url extra is set under the key onCreate reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VideoWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mWebView = (WebView) findViewById(R.id.wv_video);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Video pages start playback without a tap.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity so page work stops first.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops playback that would otherwise go on after the screen is closed.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, returning to whichever screen opened this one rather than to a
            // fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
