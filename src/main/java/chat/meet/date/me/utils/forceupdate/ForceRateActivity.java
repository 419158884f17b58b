/*
 * Full-screen prompt to rate the app, launched only in Google Play builds. startActivity copies
 * fields of a JSON object into intent extras, and onExtractExtras reads them back into fields.
 * onCreate renders those fields, hides each part whose text is empty, and starts a countdown that
 * closes the screen when it runs out; it relies on the fields already being set when it runs. The
 * action button either opens the store listing directly or shows VLAppRater's dialog, whose result
 * arrives in forceRatingEnded. Back sends the task to the background instead of closing the
 * screen.
 */
package chat.meet.date.me.utils.forceupdate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.iab.subscription.SubscriptionActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.PublishedMarketOptions;
import pelmelin.core.util.VLAppRater;
import pelmelin.core.view.NetworkImageView;
import pelmelin.core.volley.VolleyProxy;

public class ForceRateActivity extends DateMeActivity implements VLAppRater.VLAppRaterListener {

    /**
     * Upper limit on the countdown, in seconds (600, ten minutes); longer durations are clamped in
     * onExtractExtras.
     */
    private static long MAX_DURATION = 10 * 60;

    /**
     * Each key names both the JSON field read in startActivity and the intent extra read in
     * onExtractExtras, so one name serves both sides.
     */
    private static String PARAM_HEADER = "header";
    private static String PARAM_DESCRIPTION = "description";
    private static String PARAM_BUTTON_TEXT = "button_text";
    private static String PARAM_IMAGE_URL = "image_url";
    private static String PARAM_DURATION = "duration";
    private static String PARAM_BECOME_VIP_LINK_TEXT = "become_vip_link_text";
    private static String PARAM_LINK_GOOGLEPLAY_DIRECTLY = "link_googleplay_directly";
    private static String PARAM_CLOSE_AFTER_RATE = "close_after_rate";
    private static String PARAM_RATE_DIALOG_CONFIG = "rate_dialog_config";

    @BindView(R.id.iv_photo)
    NetworkImageView mImageView;

    @BindView(R.id.tv_button)
    TextView mButton;

    @BindView(R.id.tv_header)
    TextView mHeader;

    @BindView(R.id.tv_description)
    TextView mDescription;

    @BindView(R.id.tv_countdown)
    TextView mCountdown;

    @BindView(R.id.tv_become_vip_link)
    TextView mBecomeVipLink;

    private String mHeaderText;
    private String mDescriptionText;
    private String mButtonText;
    private String mBecomeVipText;
    private String mImageUrl;

    private long mDuration;
    private boolean mLinkGoogleplayDirectly;
    private boolean mCloseAfterRate;
    private String mRateDialogConfig;

    private CountDownTimer mTimer;

    /**
     * Does nothing outside Google Play builds. Missing JSON fields become empty strings and a
     * duration of 0. The direct-store flag defaults to false and close-after-rate defaults to
     * true.
     */
    public static void startActivity(Context context, JSONObject data) {
        if (PublishedMarketOptions.getPublishedMarket() != PublishedMarketOptions.PublishMarket.GOOGLEPLAY)
            return;

        Intent intent = new Intent(context, ForceRateActivity.class);

        intent.putExtra(PARAM_HEADER, data.optString(PARAM_HEADER));
        intent.putExtra(PARAM_DESCRIPTION, data.optString(PARAM_DESCRIPTION));
        intent.putExtra(PARAM_BUTTON_TEXT, data.optString(PARAM_BUTTON_TEXT));
        intent.putExtra(PARAM_DURATION, data.optLong(PARAM_DURATION));
        intent.putExtra(PARAM_IMAGE_URL, data.optString(PARAM_IMAGE_URL));
        intent.putExtra(PARAM_BECOME_VIP_LINK_TEXT, data.optString(PARAM_BECOME_VIP_LINK_TEXT, ""));
        intent.putExtra(PARAM_LINK_GOOGLEPLAY_DIRECTLY, data.optBoolean(PARAM_LINK_GOOGLEPLAY_DIRECTLY, false));
        intent.putExtra(PARAM_CLOSE_AFTER_RATE, data.optBoolean(PARAM_CLOSE_AFTER_RATE, true));
        intent.putExtra(PARAM_RATE_DIALOG_CONFIG, data.optString(PARAM_RATE_DIALOG_CONFIG));

        context.startActivity(intent);
    }

    @Override
    public void onExtractExtras(Intent intent) {
        super.onExtractExtras(intent);

        mHeaderText = intent.getStringExtra(PARAM_HEADER);
        mDescriptionText = intent.getStringExtra(PARAM_DESCRIPTION);
        mButtonText = intent.getStringExtra(PARAM_BUTTON_TEXT);
        // The duration is clamped to MAX_DURATION, so 3600 becomes 600. A duration of 0 or less
        // makes CountDownTimer call onFinish as soon as it is started, and the screen closes
        // immediately.
        mDuration = Math.min(intent.getLongExtra(PARAM_DURATION, 0), MAX_DURATION);
        mImageUrl = intent.getStringExtra(PARAM_IMAGE_URL);
        mBecomeVipText = intent.getStringExtra(PARAM_BECOME_VIP_LINK_TEXT);
        mLinkGoogleplayDirectly = intent.getBooleanExtra(PARAM_LINK_GOOGLEPLAY_DIRECTLY, false);
        mCloseAfterRate = intent.getBooleanExtra(PARAM_CLOSE_AFTER_RATE, true);
        mRateDialogConfig = intent.getStringExtra(PARAM_RATE_DIALOG_CONFIG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_rate);
        ButterKnife.bind(this);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mHeader.setText(mHeaderText);
        mDescription.setText(mDescriptionText);
        if (TextUtils.isEmpty(mButtonText)) {
            mButton.setVisibility(View.GONE);
        } else {
            mButton.setText(mButtonText);
        }

        if (TextUtils.isEmpty(mImageUrl)) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setImageUrl(mImageUrl, VLCoreApplication.getInstance().getImageLoader());
        }

        if (TextUtils.isEmpty(mBecomeVipText)) {
            mBecomeVipLink.setVisibility(View.GONE);
        } else {
            mBecomeVipLink.setPaintFlags(mBecomeVipLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mBecomeVipLink.setText(mBecomeVipText);
        }

        // The seconds value is turned into milliseconds, with one tick per second.
        mTimer = new CountDownTimer(mDuration * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Each unit is the total in that unit minus what the larger unit already covers.
                // For example, 605000 ms gives 0 days, 0 hours, 10 minutes and 5 seconds, shown as
                // "10:05". Because of the 600-second cap, days and hours are always 0, so the text
                // is always mm:ss.
                int days = (int) TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - (days * 24);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) * 60);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) * 60);

                String duration = "";
                if (days > 0) {
                    duration += (String.format("%02d", days) + ":");
                }

                if (hours > 0) {
                    duration += (String.format("%02d", hours) + ":");
                }

                duration += (String.format("%02d", minutes) + ":");

                duration += String.format("%02d", seconds);

                mCountdown.setText(duration);
            }

            // When the time runs out the screen closes whether or not the user rated.
            public void onFinish() {
                finish();
            }

        }.start();

        // Registers for forceRatingEnded; the matching removeListener call is in onDestroy.
        VLAppRater.addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any remaining ticks and a later onFinish call from running after the
        // screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        VLAppRater.removeListener(this);
        super.onDestroy();
    }

    @OnClick(R.id.tv_button)
    public void actionButtonClicked() {

        // In direct mode the user's rating is not observed, so a fixed "forcerate_closed"
        // selection is reported and closing depends only on the flag. In dialog mode, closing is
        // left to forceRatingEnded.
        if (mLinkGoogleplayDirectly) {
            forwardGooglePlay();
            VLAppRater.sendSelectionToServer(VolleyProxy.getDefaultVolleyProxy(), "forcerate_closed", 0);
            if (mCloseAfterRate) {
                finish();
            }
        } else {
            VLAppRater.showRateDialog(ForceRateActivity.this, mRateDialogConfig);
        }

    }

    @OnClick(R.id.tv_become_vip_link)
    public void linkClicked() {
        SubscriptionActivity.startActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity, so the prompt is still on top when the task returns
        // to the foreground.
        moveTaskToBack(true);
    }

    @Override
    public void forceRatingEnded(boolean rated) {
        if (rated && mCloseAfterRate) {
            finish();
        }
    }

    private void forwardGooglePlay() {
        String packageName = DateMeUtils.getPackageName(this);
        ContextUtils.openStoreListing(this, packageName);
    }
}
