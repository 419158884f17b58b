/*
 * Shows the current app-of-the-day native ad on its own screen. onCreate enables the up arrow,
 * tells the native ad provider the ad was displayed, tags the ad with the app-of-the-day board
 * address and renders it into the layout's ad container. If any of these steps throws
 * NullPointerException, for example when getAppOfTheDay returns null, the screen closes at once.
 */
package chat.meet.date.me.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.nativead.NativeAdProvider;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder;
import pelmelin.core.app.VLCoreApplication;

public class AppOfTheDayActivity extends DateMeActivity implements View.OnClickListener {

    /**
     * A null activity throws NullPointerException, which is swallowed so the caller gets no screen
     * and no error.
     */
    public static void startActivity(Activity activity) {
        try {
            activity.startActivity(new Intent(activity, AppOfTheDayActivity.class));
        } catch (NullPointerException ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_of_the_day);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar's navigation icon is the only view using this listener, so onClick treats
        // every click as back.
        mToolbar.setNavigationOnClickListener(this);
        try {
            NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
            // The display is reported before the ad is fetched and rendered, so it is recorded
            // even when rendering then fails.
            nativeAdProvider.onAppOfTheDayDisplayed();
            ScheduledNativeAd appOfTheDay = nativeAdProvider.getAppOfTheDay();
            appOfTheDay.setAdBoardAddress(StaticAdBoardAddress.SCREEN_APP_OF_THE_DAY);
            appOfTheDay.renderViewHolder(new NativeAdViewHolder(findViewById(R.id.vg_native_ad_fb)));
        } catch (NullPointerException ignored) {
            finish();
        }
    }

    /**
     * The screen itself reports EXCLUDE, while the ad shown on it carries SCREEN_APP_OF_THE_DAY.
     */
    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.EXCLUDE;
    }

    @Override
    public void onClick(View v) {
        this.onBackPressed();
    }
}
