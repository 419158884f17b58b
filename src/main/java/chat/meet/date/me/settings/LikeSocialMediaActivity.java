/*
 * Shows a button that opens a social media page, with a like count fetched in the background, and
 * hides a tap pattern on the logo. The button opens the page in the native app when one can handle
 * the page link and otherwise in a browser. AsyncWebTask fetches the count off the main thread and
 * posts the label text back through handler. Logo clicks and long clicks are recorded into a
 * nine-slot sliding window; when it matches PATTERN_SUCCESS, the ad configuration is shown in a
 * dialog and the ad logger is turned on.
 */
package chat.meet.date.me.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.core.utils.DateMeUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pelmelin.core.advertisement.config.GlobalAdConfig;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;

public class LikeSocialMediaActivity extends DateMeActivity {
    private Handler handler;

    private static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    private static final String FACEBOOK_PAGE_USERNAME = "examplepage";

    /**
     * Number of events now in mLogPattern; after each event it stays at most
     * PATTERN_SUCCESS.length minus one, so the next write index is always in range.
     */
    private int mPatternCount;
    private static final char EVENT_CLICK = '0';
    private static final char EVENT_LONG_CLICK = '1';
    private final char[] PATTERN_SUCCESS = {EVENT_CLICK,EVENT_CLICK,EVENT_CLICK,EVENT_LONG_CLICK,EVENT_LONG_CLICK,EVENT_LONG_CLICK,EVENT_CLICK,EVENT_CLICK,EVENT_CLICK};
    /**
     * Unfilled slots hold char 0, which matches neither event code, so the pattern cannot match
     * before nine events are recorded.
     */
    private char[] mLogPattern = new char[PATTERN_SUCCESS.length];

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_social_media);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle("");

        final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("fb://page/" + FACEBOOK_PAGE_ID));
                // When no installed activity resolves the page link, the web address is used
                // instead so startActivity still has a target.
                if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                    intent.setData(Uri.parse("https://www.facebook.com/" + FACEBOOK_PAGE_USERNAME));
                }
                startActivity(intent);
            }
        };

        findViewById(R.id.facebook_like_button).setOnClickListener(onClickListener);
        handler = new Handler();
        String url = "https://graph.facebook.com/?id=" + FACEBOOK_PAGE_ID;
        // Needs handler to be set first, because the task reports its result through
        // setFbLikeCount.
        new AsyncWebTask().execute(url);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setFbLikeCount(int count) {
        // Counts above 1000 are divided by 1000 with integer division and then 1 is added, so 1500
        // gives 2k and 2000 gives 3k; 1000 or less is shown as is.
        final String countStr = (count > 1000) ? (count / 1000 + 1) + "k" : String.valueOf(count);
        // Called from the background thread, so the label is updated on the main thread via
        // handler.
        handler.post(new Runnable() {
            public void run() {
                TextView tvFacebookLike = (TextView) findViewById(R.id.facebook_like_button);
                tvFacebookLike.setText(countStr);
            }
        });
    }

    private class AsyncWebTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... params) {
            try {
                // Runs on a worker thread; any failure to fetch or parse falls into the catch,
                // which shows 100.
                String jsonString = DateMeUtils.openUrl(params[0], "GET", new HashMap<String, String>());
                JSONObject json = new JSONObject(jsonString);
                int count = json.optInt("likes");
                setFbLikeCount(count);
            } catch (Exception e) {
                e.printStackTrace();
                setFbLikeCount(100);
            }
            return null;
        }
    }

    @SuppressWarnings("serial")
    private class DebugException extends Exception {
        public DebugException(String msg) {
            super(msg);
        }
    }

    @OnClick(R.id.iv_dateme_logo)
    void processClick() {
        // Records the event at the next free slot and then checks the window, which also keeps the
        // count from running past the array.
        mLogPattern[mPatternCount++] = EVENT_CLICK;
        decideEnablingLogger();
    }

    @OnLongClick(R.id.iv_dateme_logo)
    boolean processLongClick() {
        mLogPattern[mPatternCount++] = EVENT_LONG_CLICK;
        decideEnablingLogger();
        return true;
    }

    /**
     * Compares all nine slots; a match clears the window and shows the config, and a full window
     * that does not match drops its oldest event.
     */
    private void decideEnablingLogger() {
        boolean isValidPattern = true;
        for (int i = 0; i < mLogPattern.length; i++) {
            if (mLogPattern[i] != PATTERN_SUCCESS[i]) isValidPattern = false;
        }

        if (isValidPattern) {
            for (int i = 0; i < mLogPattern.length; i++) {
                mLogPattern[i] = 0;
            }
            mPatternCount = 0;

            GlobalAdConfig config2 = VLCoreApplication.getInstance().getAdConfig();
            String version = config2.getVersion();
            if(TextUtils.isEmpty(version)) {
                version = "";
            } else {
                // Keeps at most the last 10 characters, so a 14-character version keeps characters
                // 4 through 13.
                version = version.substring(Math.max(0, version.length() - 10), version.length());
            }
            String message = version + "\n" + config2.getInterstitialFrequency() + "@" + config2.getInterstitialIntervalMs();
            new AlertDialog.Builder(LikeSocialMediaActivity.this).setMessage(message)
                    .show();
            AdLogger.enableLogger();
        } else {
            if (mPatternCount == PATTERN_SUCCESS.length) {
                // Shifts the window one step left and frees the last slot, so a matching run can
                // start at any point in a longer sequence of taps.
                System.arraycopy(mLogPattern, 1, mLogPattern, 0, mLogPattern.length - 1);
                mPatternCount--;
            }
        }
    }
}
