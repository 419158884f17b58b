/*
 * Runs the logged-in home screen. onExtractExtras picks the screen to show, from the one-shot
 * static choice or from a notification's category. onCreate then wires the drawer and shows that
 * screen, unless the activity is being restored, in which case it only reads the saved screen
 * number back. Drawer taps and the friend-search result all go through showScreen, which either
 * swaps the content fragment or starts another activity. Panel responses are written to the
 * session and persistent preferences that other screens read. The selection count reported by the
 * message and friend lists lets Back cancel a selection before leaving.
 */
package chat.meet.date.me.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeNotificationManager;
import chat.meet.date.me.app.DateMePhotoUploadActivity;
import chat.meet.date.me.core.dialog.DialogDeleteMessage;
import chat.meet.date.me.core.dialog.GenderSelectorDialog;
import chat.meet.date.me.core.utils.CrashUtils;
import chat.meet.date.me.iab.DateMeIabLifecycleListener;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.iab.core.InAppBillingTransactionManager;
import chat.meet.date.me.iab.subscription.SubscriptionActivity;
import chat.meet.date.me.photogallery.MiniProfileActivity;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.settings.ActivityGeneralPreference;
import chat.meet.date.me.utils.DeviceUtils;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallEntryFragment;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.util.VLAppRater;

/**
 * The logged-in home: a drawer over one content screen. Screens are numbered 0 profile, 1 VIP,
 * 2 video chat, 3 meet new friends, 4 popular photos, 5 suggestions, 6 messages, 7 friends,
 * 8 visitors, 9 favorites, 10 notifications, 11 coins, 12 settings, 13 feedback; 0, 1, 5, 11 and
 * 12 open their own activities.
 */
public class NavigationDrawerActivity extends DateMePhotoUploadActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        MessageBoxFragment.OnMessageInteractionFragment,
        FriendsFragment.OnFriendInteractionListener,
        DialogDeleteMessage.OnDeleteMessageDialogInteraction {

    /**
     * Meet new friends, which is also where any unknown screen number ends up.
     */
    private static final int DEFAULT_SCREEN = 3;
    /**
     * SearchFriendActivity, started by FriendsFragment, answers with the screen to open.
     */
    private static final int REQUEST_SEARCH_FRIEND = 108;
    /**
     * Bundle key that keeps the current screen number across recreation.
     */
    private static final String STATE_SCREEN = "screen";
    /** The drawer row titles of the screens shown here, by screen (0: opens its own activity). */
    private static final int[] TITLES = {0, 0, R.string.video_chat_title, R.string.meet_new_friends, R.string.popular_photos, 0,
            R.string.messages, R.string.friends, R.string.visitors, R.string.favorites, R.string.notifications, 0, 0, R.string.feedback};

    /**
     * Screen of the next creation; used once, then back to the default.
     */
    private static int sNextScreen = DEFAULT_SCREEN;

    DrawerLayout mDrawerLayout;
    FrameLayout mContainer;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Current screen number: set from extras, restored from the bundle, and updated by showScreen
     * only for fragment screens.
     */
    private int mScreen;
    /**
     * Messages or friends currently selected for deletion; Back clears the selection first.
     */
    private int mSelectedCount;
    private boolean mAddPhoto;
    private boolean mOpenDrawer;
    private String mGcmCategoryToLog;

    /**
     * Call this before starting the activity, because onExtractExtras reads the value and resets
     * it. For example, setScreen(6) followed by a start opens messages, and a later start without
     * setScreen opens screen 3.
     */
    public static void setScreen(int screen) {
        sNextScreen = screen;
    }

    @Override
    public void onExtractExtras(Intent intent) {
        super.onExtractExtras(intent);
        // Consumes the one-shot choice so that later creations get the default again.
        mScreen = sNextScreen;
        sNextScreen = DEFAULT_SCREEN;
        // A notification's category overrides that choice only when "gcm" is true. A category
        // without that flag is ignored.
        if (intent.getBooleanExtra("gcm", false) && intent.hasExtra("gcm_category")) {
            mScreen = intent.getIntExtra("gcm_category", mScreen);
            mTabIndex = intent.getIntExtra("gcm_category_tab", 0);
        }
        // Non-null only when the notification asks for its opening to be logged; onCreate logs it
        // once on a fresh creation.
        mGcmCategoryToLog = intent.getStringExtra("gcm_needs_logging");
        mAddPhoto = intent.getBooleanExtra("add_photo", false);
        mOpenDrawer = intent.getBooleanExtra("drawer_state", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        ButterKnife.bind(this);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        // On restore, the fragment manager brings back the content fragment itself, so only the
        // number is read back. The one-time work below (purchase recovery, logging, opening the
        // drawer, dialogs) is not repeated. If the key is missing, the screen from the extras
        // stays.
        if (savedInstanceState != null) {
            mScreen = savedInstanceState.getInt(STATE_SCREEN, mScreen);
            return;
        }
        showScreen(mScreen, mTabIndex);
        // Store purchases the server never confirmed are posted again at each app opening.
        InAppBillingTransactionManager.recover(this, mIabInterceptor, new DateMeIabLifecycleListener());
        if (mGcmCategoryToLog != null) {
            DateMeNotificationManager.getInstance(this).logGCMEvent(false, mGcmCategoryToLog, null);
        }
        if (mOpenDrawer) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
        SessionSharedPreferencesManager session = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        if (session.getBoolean("showGenderSelector", false)) {
            // A stored gender of "0" passes 0; anything else, including the empty default, passes
            // 1. When this dialog is shown, the add-photo dialog is skipped.
            GenderSelectorDialog.newInstance("0".equals(session.getString("gender", "")) ? 0 : 1).showDialog(this);
        } else if (mAddPhoto) {
            // Shown only after DELAY_ADD_PHOTO_DIALOG. The catch drops the dialog if the activity
            // can no longer show it by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAddPhotoDialog();
                    } catch (IllegalStateException e) {
                        // The activity is gone.
                    }
                }
            }, DELAY_ADD_PHOTO_DIALOG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNavigationDrawerFragment.checkAppOfTheDayVisibility();
        mNavigationDrawerFragment.panelRequest();
        VLAppRater.countPageView(this);
        DeviceUtils.sendNotificationSettingsToServer(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SCREEN, mScreen);
    }

    /**
     * Fragment screens replace the content; the others start their activity and leave the
     * current screen.
     */
    private void showScreen(int screen, int tab) {
        // Each fragment case leaves through the break to the shared tail. Each activity case
        // returns first, so the title, highlight and selection count stay as they were.
        Fragment fragment;
        switch (screen) {
            case 0:
                SessionSharedPreferencesManager session = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
                ProfileActivity.startActivity(this, session.getUsername(), session.getUserId());
                return;
            case 1:
                SubscriptionActivity.startActivity(this);
                return;
            case 5:
                MiniProfileActivity.startSuggestions(this);
                return;
            case 2:
                fragment = VideoChatRandomCallEntryFragment.newInstance();
                break;
            case 4:
                fragment = PhotoStreamViewPagerFragment.newInstance(ViewPagerFragment.TAB_PHOTO_STREAM);
                break;
            case 6:
                fragment = ViewPagerFragment.newInstance(ViewPagerFragment.TAB_MESSAGES, tab);
                break;
            case 7:
                fragment = ViewPagerFragment.newInstance(ViewPagerFragment.TAB_FRIENDS, tab);
                break;
            case 8:
                fragment = VisitorsFragment.newInstance();
                break;
            case 9:
                fragment = ViewPagerFragment.newInstance(ViewPagerFragment.TAB_FAVORITES, tab);
                break;
            case 10:
                fragment = new NotificationFragment();
                break;
            case 11:
                NdInAppBillingCoinActivity.start(this);
                return;
            case 12:
                startActivity(new Intent(this, ActivityGeneralPreference.class));
                return;
            case 13:
                fragment = FeedbackFragment.newInstance();
                break;
            // Any other number, for example 3, 99 or -1, shows meet new friends and records 3.
            // This keeps the TITLES lookup below in range: showScreen(99, 0) ends with screen 3
            // and the title meet_new_friends.
            default:
                screen = DEFAULT_SCREEN;
                fragment = MeetNewFriendsFragment.newInstance();
                break;
        }
        mScreen = screen;
        // Only fragment screens reach this lookup, and their TITLES entries are the non-zero ones.
        setTitle(TITLES[screen]); // a fragment that sets its own title does so once shown
        // The new content starts with nothing selected, so Back must not try to cancel a
        // selection.
        mSelectedCount = 0;
        // commitAllowingStateLoss lets this run after the state was saved, for example from
        // onActivityResult, where a plain commit throws.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        // The drawer's selected index is the screen's array position plus one.
        mNavigationDrawerFragment.setItemAsSelected(mNavigationDrawerFragment.getArrayPosition(screen) + 1);
        CrashUtils.updateCrashlyticsLogsAndKeys(fragment);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Closes the drawer first; the navigated variant below switches screens without touching
        // the drawer.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        showScreen(position, 0);
    }

    @Override
    public void onNavigationDrawerItemNavigated(int position) {
        showScreen(position, 0);
    }

    /**
     * Stores the panel switches that the rest of the app reads; a key the response lacks keeps
     * its stored value.
     */
    @Override
    public void panelRequestCallback(JSONObject response) {
        // The stepped-register switch and the force-update code go to the session store. The other
        // keys go to the persistent store. For example, {"FACEBOOK_BUTTON_ENABLED":false} hides
        // the Facebook button on the welcome screen at its next creation.
        SessionSharedPreferencesManager session = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        VLCoreSharedPrefManager persistent = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        if (response.has("IsSteppedRegisterOn")) {
            session.putBoolean("IsSteppedRegisterOn", response.optBoolean("IsSteppedRegisterOn"));
        }
        if (response.has("forceUpdateVersionCode")) {
            session.putInt("forceUpdateVersionCode", response.optInt("forceUpdateVersionCode"));
        }
        for (String key : new String[]{"updateMethod", "updateUrl"}) {
            if (response.has(key)) {
                persistent.putString(key, response.optString(key));
            }
        }
        for (String key : new String[]{"show_online_users_dialog", "video_chat_event_all_enabled",
                "video_chat_event_all_disabled", "FACEBOOK_BUTTON_ENABLED"}) {
            if (response.has(key)) {
                persistent.putBoolean(key, response.optBoolean(key));
            }
        }
        // Kept as the JSON array's text.
        if (response.has("disabled_video_chat_events")) {
            // optJSONArray gives null when the value is not an array, and String.valueOf then
            // stores the text "null".
            persistent.putString("disabled_video_chat_events", String.valueOf(response.optJSONArray("disabled_video_chat_events")));
        }
        // Runs on every response; when the response has no "app_rater_config", the argument is
        // null.
        VLAppRater.updateAppRaterConfig(response.optJSONObject("app_rater_config"));
        mNavigationDrawerFragment.updateUI(response);
    }

    /**
     * The messages and friends lists share this one counter, so the latest report wins.
     */
    @Override
    public void onRemovingMessageNumberChanged(int messages) {
        mSelectedCount = messages;
    }

    @Override
    public void onDeletingFriendNumberChanged(int deletingNumber) {
        mSelectedCount = deletingNumber;
    }

    @Override
    public void deleteMessages() {
        DateMeApplication.getInstance().getMessageBoxWarehouseFactory().deleteSelectedMessages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen screen comes in the "callback" extra; without that extra, screen 3 is shown.
        if (requestCode == REQUEST_SEARCH_FRIEND && resultCode == RESULT_OK && data != null) {
            showScreen(data.getIntExtra("callback", DEFAULT_SCREEN), 0);
        }
        // Location settings screens are started on this activity; their result goes to the screen's proxy.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Forwarding happens for every result, the friend-search one included, but only when one
        // of these two screens is shown.
        if (fragment instanceof MeetNewFriendsFragment) {
            ((MeetNewFriendsFragment) fragment).onLocationSettingsResult(requestCode, resultCode, data);
        } else if (fragment instanceof PhotoStreamViewPagerFragment) {
            ((PhotoStreamViewPagerFragment) fragment).onLocationSettingsResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close the drawer, then close the photo stream's FAB menu,
        // then clear a selection, and only then the default Back.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof PhotoStreamViewPagerFragment && ((PhotoStreamViewPagerFragment) fragment).closeFABMenu()) {
            return;
        }
        // Messages, friends and favorites are all ViewPagerFragment screens. The counter is reset
        // here so that the next Back leaves the activity.
        if (fragment instanceof ViewPagerFragment && mSelectedCount > 0) {
            mSelectedCount = 0;
            ((ViewPagerFragment) fragment).cancelAction();
            return;
        }
        super.onBackPressed();
    }
}
