/*
 * Full-screen activity that shows, as an interstitial, the native ad reserved by the application's
 * native ad provider. startActivity packs the caller's tag, index and board address into the
 * intent. onCreate reads them back, stamps them on the reserved ad and renders the ad into the
 * window. An overlay can swallow taps for a configured delay, and the close button finishes the
 * activity. Pause, resume and destroy are forwarded to the ad, and the reservation is cleared on
 * destroy.
 */
package pelmelin.core.advertisement.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder;
import pelmelin.core.app.VLCoreActivity;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;

public class NativeInterstitialActivity extends VLCoreActivity implements View.OnClickListener {

    private static final String ARG_TAG = "tag";
    private static final String ARG_INDEX = "index";
    private static final String ARG_ADDRESS = "adBoardAddress";

    public static void startActivity(Context context, StaticAdBoardAddress fromWhere, String tag, int index) {
        Intent intent = new Intent(context, NativeInterstitialActivity.class);
        intent.putExtra(ARG_TAG, tag);
        intent.putExtra(ARG_INDEX, index);
        // The address travels as a Serializable extra and is read back with getSerializableExtra
        // in onCreate.
        intent.putExtra(ARG_ADDRESS, fromWhere);
        context.startActivity(intent);
    }

    private ScheduledNativeAd nativeAd;
    private View mInterstitialClickOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(VLCoreSDK.layout.activity_native_interstitial);

        String tag = getIntent().getStringExtra(ARG_TAG);
        // Is -1 when the caller supplied no index.
        int index = getIntent().getIntExtra(ARG_INDEX, -1);
        StaticAdBoardAddress fromWhere = (StaticAdBoardAddress) getIntent().getSerializableExtra(ARG_ADDRESS);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Block clicks on the interstitial until the configured delay has passed
        mInterstitialClickOverlay = findViewById(VLCoreSDK.id.interstitial_click_overlay);
        if (mInterstitialClickOverlay != null) {
            long clickDelay = VLCoreApplication.getInstance().getAdConfig().getInterstitialClickDelay();
            if (clickDelay > 0) {
                // The empty listener makes the overlay consume taps, so none pass through it until
                // it is hidden.
                mInterstitialClickOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });

                // The Handler is created in onCreate on the main thread, so hiding the overlay
                // runs there after clickDelay milliseconds; a delay of zero or less hides the
                // overlay at once instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialClickOverlay != null) {
                            mInterstitialClickOverlay.setVisibility(View.GONE);
                        }
                    }
                }, clickDelay);
            } else {
                mInterstitialClickOverlay.setVisibility(View.GONE);
            }
        }

        // Any failure here, including a missing reserved ad or a missing close button, finishes
        // the activity instead of leaving a partly set-up interstitial.
        try {
            nativeAd = VLCoreApplication.getInstance().getNativeAdProvider().getReservedNativeAd();
            nativeAd.addTag("Interstitial");
            nativeAd.addTag(tag);
            nativeAd.setIndex(index);
            nativeAd.setAdBoardAddress(fromWhere);
            // The holder is built on the window's root view so that it can reach every view set by
            // setContentView.
            NativeAdViewHolder holder = new NativeAdViewHolder(getWindow().getDecorView().getRootView());
            nativeAd.renderViewHolder(holder);
            holder.setUnsuccessfulClickListener(new Runnable() {
                @Override
                public void run() {
                    nativeAd.logUnsuccessfulClick();
                }
            });
            View closeButton = findViewById(VLCoreSDK.id.iv_native_ad_close);
            // The top padding grows by the status bar height so that the close button stays clear
            // of the status bar.
            closeButton.setPadding(closeButton.getPaddingLeft(), closeButton.getPaddingTop() + ContextUtils.getStatusBarHeight(this), closeButton.getPaddingRight(), closeButton.getPaddingBottom());
            closeButton.setOnClickListener(this);
            VLCoreApplication.getInstance().sendGAEvent("Ads", "InterstitialShown", "Native" + nativeAd.getType(), 1L);
            VLCoreApplication.getInstance().sendFlurryEvent("AdInterstitialShown", "From", "Native" + nativeAd.getType());
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The reservation is cleared even when onCreate failed and nativeAd stayed null.
        VLCoreApplication.getInstance().getNativeAdProvider().clearReservedNativeAd();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        // Reports EXCLUDE rather than the address the interstitial was launched from.
        return StaticAdBoardAddress.EXCLUDE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    @Override
    protected void onPause() {
        if (nativeAd != null) {
            nativeAd.pause();
        }
        super.onPause();
    }
}
