/*
 * Shared activity behaviour built on VLCoreWarehouseActivity. It reads a tab index and a
 * from-notification flag from the start intent. Its lifecycle hooks check the language, show a
 * one-time online users dialog, apply any stored forced update, and listen for local video call
 * check broadcasts while the screen is resumed. setContentView also wires up a toolbar and pads
 * its parent below the status bar. The block and unblock hooks are left empty, and
 * restartOnLanguageChanged returns false here.
 */
package chat.meet.date.me.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.CrashUtils;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.core.utils.SystemBarTintManager;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.utils.UIUtils;
import chat.meet.date.me.utils.forceupdate.HardUpdateActivity;
import chat.meet.date.me.utils.forceupdate.UpdateForcer;
import chat.meet.date.me.videochat.dialogs.VideoChatOnlineUsersDialog;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;

import org.json.JSONObject;

import tr.com.pelmelin.support.iab.IabActivityInterceptor;

import pelmelin.core.app.ScreenName;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLCoreWarehouseActivity;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.volley.CustomJsonRequest;

public class DateMeActivity extends VLCoreWarehouseActivity {

    private static final String TAG = "DateMeActivity";

    public static final String EXTRA_TAB_NAME = "tab";
    public static final String CHECK_VIDEO_CALL_INTENT_FILTER = "com.waplog.social.CHECK_VIDEO_CALL";
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    protected IabActivityInterceptor mIabInterceptor;
    protected Toolbar mToolbar;
    protected boolean fromNotification;
    protected int mTabIndex;
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while this screen is
     * in front. A broadcast that arrives while a video chat is running is ignored.
     */
    BroadcastReceiver checkVideoCallBroadcastReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            if (!DateMeApplication.getInstance().isUserInVideoChat()) {
                VideoChatHelper.checkCall(context);
            }
        }
    };

    /**
     * A missing isUserBlocked counts as false and goes to onUserUnblocked; a missing flash value
     * arrives as an empty string.
     */
    public CustomJsonRequest.JsonRequestListener<JSONObject> mNdReportUserCallback = (jsonObject, cacheHit, cacheSameFlag) -> {
        final String flash = jsonObject.optString("flash");
        if (jsonObject.optBoolean("isUserBlocked")) {
            onUserBlocked(flash);
        } else {
            onUserUnblocked(flash);
        }
    };

    public void onUserBlocked(String blockReason) {

    }

    public void onUserUnblocked(String blockReason) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the interceptor already exists while the superclass
        // sets up.
        mIabInterceptor = new IabActivityInterceptor(this);
        super.onCreate(savedInstanceState);

        CrashUtils.updateOrientationChange(getResources().getConfiguration().orientation);
    }

    /**
     * The tab index stored here is read back into mTabIndex by onExtractExtras, which uses 0 when
     * it is absent.
     */
    public static Intent getStartIntent(Context context, Class clazz, int tabIndex) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(EXTRA_TAB_NAME, tabIndex);
        return intent;
    }

    @Override
    public void onExtractExtras(Intent intent) {
        // Read before the superclass extracts its own extras; when the extra is absent the flag
        // defaults to false.
        fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        super.onExtractExtras(intent);
        mTabIndex = intent.getIntExtra(EXTRA_TAB_NAME, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DateMeUtils.checkLanguage(this, restartOnLanguageChanged());
        // The flag is removed right after the dialog is shown, so the dialog appears once for each
        // time the flag is set.
        if (VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("show_online_users_dialog", false)) {
            VideoChatOnlineUsersDialog.showDialog(getSupportFragmentManager());
            VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().remove("show_online_users_dialog");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(checkVideoCallBroadcastReceiver, new IntentFilter(CHECK_VIDEO_CALL_INTENT_FILTER));
    }

    @Override
    protected void onDestroy() {
        // Nothing else calls the interceptor back: it releases its billing client here.
        mIabInterceptor.onDestroy();
        super.onDestroy();
    }

    protected boolean restartOnLanguageChanged() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, NavigationDrawerActivity is started
        // first and the normal back handling still runs afterwards.
        if (fromNotification) {
            handleBackStackFromNotification();
        }
        // An IllegalStateException from the superclass is swallowed, so a failed back press leaves
        // the screen as it is.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any touch listener left on the root view while the screen is paused.
        getWindow().getDecorView().getRootView().setOnTouchListener(null);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkVideoCallBroadcastReceiver);
    }

    @Override
    public ScreenName getScreenName() {
        return ScreenName.ANY;
    }

    @Override
    protected void onStart() {
        super.onStart();

        DateMeApplication.getInstance().sendCustomDimensions(this);
        final VLCoreSharedPrefManager pref = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        // When no update info is stored, "none" and an empty URL are passed. The hard update
        // screen itself must not start itself again.
        UpdateForcer.handleUpdate(this, pref.getString("updateMethod", "none"), pref.getString("updateUrl", ""), this instanceof HardUpdateActivity);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Layouts set through this overload get their toolbar wired up; the two-argument overload
        // skips setUpToolbar.
        super.setContentView(layoutResID);
        setUpToolbar();
    }

    public void setContentView(int layoutResId, boolean shouldApplyThemeBackground) {
        super.setContentView(layoutResId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CrashUtils.logRestoreInstanceState(this);
    }

    public void handleBackStackFromNotification() {
        // Started from the application context rather than from this activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added.
        VLCoreApplication.getInstance().startActivity(getHomeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private Intent getHomeIntent() {
        return new Intent(this, NavigationDrawerActivity.class);
    }

    protected void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            // On the first layout, the listener sets the top padding of the toolbar's parent to
            // the status bar height when they differ, zeroing the other sides. It then removes
            // itself so later layouts do not repeat this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int statusBarHeight = UIUtils.getStatusBarHeight(getResources());
                        if (((View) mToolbar.getParent()).getPaddingTop() != statusBarHeight) {
                            ((View) mToolbar.getParent()).setPadding(0, statusBarHeight, 0, 0);
                        }
                        mToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Enables tinting on both the status bar and the navigation bar, but colors only the status
     * bar.
     */
    protected void setUpToolbarTintManually(int color) {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    @Override
    public void setShadowVisibility(boolean visible) {
        // Does nothing when the current layout has no drop shadow view; hiding uses GONE, so the
        // view takes no space.
        View dropShadowView = findViewById(R.id.vl_drop_shadow);
        if (dropShadowView != null) {
            dropShadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The all-enabled preference wins over all-disabled, so with both true the result is false.
     * With neither stored, both default to false and nothing is disabled.
     */
    public boolean isEventDisabled(String eventName) {
        if (VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("video_chat_event_all_enabled", false)) {
            return false;
        } else {
            return VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("video_chat_event_all_disabled", false);
        }
    }
}
