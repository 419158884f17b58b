/*
 * Supplies the app-specific parts of the shared VLNotificationManager: icons, title, colors, inbox
 * texts and the sound setting. It also turns notification actions into activity launches.
 * NotificationInteractionListener receives interaction broadcasts, gets the singleton through
 * getInstance and hands over the intent together with the current video chat state. Many click
 * handlers first restart NavigationDrawerActivity in a cleared task and then start the target
 * screen. Navigation keys are mapped to a category and tab pair, which travel as extras on the
 * drawer intent.
 */
package chat.meet.date.me.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.meet.date.me.R;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.photogallery.PhotoGalleryActivity;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.settings.ActivityGeneralPreference;
import chat.meet.date.me.videochat.activities.VideoChatCallHistoryActivity;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;

import pelmelin.core.notification.VLNotification;
import pelmelin.core.notification.VLNotificationAction;
import pelmelin.core.notification.VLNotificationManager;

public class DateMeNotificationManager extends VLNotificationManager {

    /**
     * Lazily creates the shared instance in the static mInstance field. The method is synchronized
     * so that concurrent first calls create only one instance. Later calls return that same
     * instance and ignore their context argument.
     */
    public static synchronized VLNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DateMeNotificationManager(context);
        }
        return mInstance;
    }

    /**
     * These are the navigation keys handled by startIntentForNavigation. FRIEND_REQUEST is also
     * used directly by actionGotoFriendRequestClicked. DIRECT_VIDEO_CALL is compared with
     * notification types instead.
     */
    private static final String MEET_NEW_FRIENDS = "meet_new_friends";
    private static final String SUGGESTIONS = "suggestions";
    private static final String MESSAGES_ACTIVE = "messages_active";
    private static final String MESSAGES_ALL = "messages_all";
    private static final String MESSAGES_UNREAD = "messages_unread";
    private static final String FRIENDS = "friends";
    private static final String FRIEND_REQUEST = "friend_request";
    private static final String VISITORS = "visitors";
    private static final String NOTIFICATIONS = "notifications";
    private static final String SETTINGS = "settings";
    private static final String PEOPLE_LIKE_ME = "people_like_me";
    private static final String PEOPLE_I_LIKE = "people_i_like";
    private static final String FEEDBACK = "feedback";
    private static final String BECOME_VIP = "become_vip";
    private static final String DIRECT_VIDEO_CALL = "direct_video_call";

    public DateMeNotificationManager(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Returns the receiver declared at the end of this class, which routes interactions back into
     * this manager.
     */
    @Override
    public Class getListenerClass() {
        return NotificationInteractionListener.class;
    }

    @Override
    public String getPackageName() {
        return DateMeUtils.getPackageName(mContext);
    }

    /**
     * Sound plays only when the session preference notification_sound_on is true. A missing value
     * counts as off.
     */
    @Override
    public boolean playSound() {
        return DateMeApplication.getInstance().getSessionSharedPreferencesManager().getBoolean(
                "notification_sound_on", false);
    }

    @Override
    public int actionGotoProfileIcon() {
        return R.drawable.ic_go_profile;
    }

    /**
     * 0 is not a valid resource id, so the wall action has no icon. Its click handler below does
     * nothing.
     */
    @Override
    public int actionGotoWallIcon() {
        return 0;
    }

    @Override
    public int actionGotoChatIcon() {
        return R.drawable.ic_reply;
    }

    @Override
    public int actionGotoPhotoIcon() {
        return R.drawable.ic_like_photo;
    }

    @Override
    public int actionGotoNavigationIcon() {
        return R.drawable.ic_general;
    }

    @Override
    public int actionGotoActivityIcon() {
        return R.drawable.ic_general;
    }

    @Override
    public int actionGotoFriendRequestIcon() {
        return R.drawable.ic_go_friend_request;
    }

    @Override
    public int actionGotoEditProfileIcon() {
        return R.drawable.ic_edit;
    }

    @Override
    public int actionGotoSettingsIcon() {
        return R.drawable.ic_settings;
    }

    @Override
    public int actionToggleLikeProfileIcon() {
        return R.drawable.ic_like_profile;
    }

    @Override
    public int actionToggleFriendshipIcon() {
        return R.drawable.ic_accept_friend;
    }

    @Override
    public int appTitle() {
        return R.string.app_title;
    }

    @Override
    public int notificationSmallIcon() {
        return R.drawable.ic_notification;
    }

    @Override
    public int backColor() {
        return mContext.getResources().getColor(android.R.color.white);
    }

    @Override
    public String inboxStyleSummaryText(int number) {
        return mContext.getString(R.string.more_notification, number);
    }

    @Override
    public String inboxStyleText(int count) {
        return String.valueOf(count);
    }

    /**
     * The base preparation runs first. After that, a direct video call notification also sends an
     * in-process local broadcast asking in-app receivers to check for a video call.
     */
    @Override
    protected void onNotificationPrepared(VLNotification notification) {
        super.onNotificationPrepared(notification);
        if (notification.type.equals(DIRECT_VIDEO_CALL)) {
            LocalBroadcastManager.getInstance(mContext)
                    .sendBroadcast(new Intent("com.waplog.social.CHECK_VIDEO_CALL"));
        }
    }

    /**
     * The drawer starts first with CLEAR_TASK, and the profile then opens on top of the fresh main
     * screen. A null command opens the profile with no extra command.
     */
    @Override
    public void actionGotoProfileClicked(VLNotificationAction action) throws Exception {
        openNavigationDrawer();
        openProfile(action, null);
    }

    /**
     * Wall actions do nothing here.
     */
    @Override
    public void actionGotoWallClicked(VLNotificationAction action) throws Exception {

    }

    @Override
    public void actionGotoChatClicked(VLNotificationAction action) throws Exception {
        openNavigationDrawer();
        String userId = action.getUserId();
        String userName = action.getUsername();
        long cid = action.getConversationId();
        Intent intent = ChatActivity.getStartIntent(mContext, cid, userName, userId);
        // NEW_TASK lets the launch work even when mContext is not an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void actionGotoPhotoClicked(VLNotificationAction action) throws Exception {
        openNavigationDrawer();
        String userId = action.getUserId();
        String userName = action.getUsername();
        // The category is fixed at 0, and the action's position is converted to a string for the
        // gallery's photo argument.
        int category = 0;
        int pid = action.getPosition();
        Intent intent = PhotoGalleryActivity.getStartIntent(mContext, userName, userId, category, String.valueOf(pid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void actionGotoNavigationClicked(VLNotificationAction action) throws Exception {
        // The drawer intent already carries CLEAR_TASK and NEW_TASK, so no flags are added here.
        // The action's key selects the category and tab extras.
        Intent intent = startIntentForNavigation(action.getKey());
        mContext.startActivity(intent);
    }

    @Override
    public void actionGotoEditProfileClicked(VLNotificationAction action) throws Exception {
        // Edit profile uses the signed-in user's id and name from the session preferences, not the
        // user named in the action.
        String userId = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
        String userName = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
        openNavigationDrawer();
        openProfile(userName, userId, "command_edit_profile");
    }

    @Override
    public void actionGotoFriendRequestClicked(VLNotificationAction action) throws Exception {
        // The action's key is ignored here, so this always opens category 7, tab 1.
        Intent intent = startIntentForNavigation(FRIEND_REQUEST);
        mContext.startActivity(intent);
    }

    @Override
    public void actionGotoSettingsClicked(VLNotificationAction action) throws Exception {
        openNavigationDrawer();
        Intent intent = new Intent(mContext, ActivityGeneralPreference.class);
        // The action's key is forwarded to the settings screen as the key extra.
        intent.putExtra("key", action.getKey());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void actionToggleLikeProfileClicked(VLNotificationAction action) throws Exception {
        openNavigationDrawer();
        openProfile(action, "command_toggle_like");
    }

    @Override
    public void actionToggleFriendshipClicked(VLNotificationAction action) throws Exception {
        openNavigationDrawer();
        openProfile(action, "command_toggle_friendship");
    }

    @Override
    public void actionDefaultClicked(VLNotificationAction action) throws Exception {
        // Any other action only restarts the main drawer screen.
        openNavigationDrawer();
    }

    @Override
    public void actionGotoVideoChatClicked(VLNotificationAction action) throws Exception {
        // The video chat, call history and coin purchase handlers go through the private
        // startActivity. That helper clears the current task and does not open the drawer first.
        Intent intent = VideoChatRandomCallActivity.getStartIntent(mContext, "notification");
        intent.putExtra("from_notification", true);
        startActivity(intent);
    }

    @Override
    public void actionGotoVideoChatHistoryClicked(VLNotificationAction action) throws Exception {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

            // If the top activity's class name contains VideoChatDirectCallActivity, nothing is
            // started, so the direct call stays in front. Any exception ends in the catch block,
            // which opens the history anyway; this includes an empty task list, where get(0)
            // throws.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (!cn.getClassName().contains("VideoChatDirectCallActivity")) {
                Intent intent = VideoChatCallHistoryActivity.getStartIntent(mContext, VideoChatCallHistoryActivity.class, action.getTab());
                intent.putExtra("from_notification", true);
                startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = VideoChatCallHistoryActivity.getStartIntent(mContext, VideoChatCallHistoryActivity.class, action.getTab());
            intent.putExtra("from_notification", true);
            startActivity(intent);
        }
    }

    @Override
    public void actionGotoCoinPurchase(VLNotificationAction action) throws Exception {
        Intent intent = NdInAppBillingCoinActivity.getStartIntent(mContext);
        intent.putExtra("from_notification", true);
        startActivity(intent);
    }

    private void startActivity(Intent intent) {
        // CLEAR_TASK only works together with NEW_TASK. Combined, they finish every activity in
        // the target task before the new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private Intent getNavigationDrawerIntent() {
        Intent intent = new Intent(mContext, NavigationDrawerActivity.class);
        // Every drawer launch built here carries gcm=true and clears the existing task.
        intent.putExtra("gcm", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void openNavigationDrawer() {
        Intent intent = getNavigationDrawerIntent();
        mContext.startActivity(intent);
    }

    private void openProfile(VLNotificationAction action, String command) throws Exception {
        String userId = action.getUserId();
        openProfile(action.getUsername(), userId, command);
    }

    private void openProfile(String userName, String userId, String command) {
        Intent intent = ProfileActivity.getStartIntent(mContext, userName, userId, command);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Maps a navigation key to category and tab extras on a fresh drawer intent. For example,
     * messages_unread gives category 6, tab 2, and people_i_like gives 9, 1. An unknown key falls
     * to the default of category 3, tab 0, the same as meet_new_friends. The key must not be null,
     * because switching on a null String throws NullPointerException.
     */
    private Intent startIntentForNavigation(String key) {
        Intent intent = getNavigationDrawerIntent();
        int category;
        int tab;
        switch (key) {
            case MEET_NEW_FRIENDS:
                category = 3;
                tab = 0;
                break;
            case SUGGESTIONS:
                category = 5;
                tab = 0;
                break;
            case MESSAGES_ACTIVE:
                category = 6;
                tab = 1;
                break;
            case MESSAGES_ALL:
                category = 6;
                tab = 0;
                break;
            case MESSAGES_UNREAD:
                category = 6;
                tab = 2;
                break;
            case FRIENDS:
                category = 7;
                tab = 0;
                break;
            case FRIEND_REQUEST:
                category = 7;
                tab = 1;
                break;
            case VISITORS:
                category = 8;
                tab = 0;
                break;
            case NOTIFICATIONS:
                category = 10;
                tab = 0;
                break;
            case SETTINGS:
                category = 12;
                tab = 0;
                break;
            case PEOPLE_LIKE_ME:
                category = 9;
                tab = 0;
                break;
            case PEOPLE_I_LIKE:
                category = 9;
                tab = 1;
                break;
            case FEEDBACK:
                category = 13;
                tab = 0;
                break;
            case BECOME_VIP:
                category = 1;
                tab = 0;
                break;
            default:
                category = 3;
                tab = 0;
                break;
        }
        intent.putExtra("gcm_category", category);
        intent.putExtra("gcm_category_tab", tab);
        return intent;
    }

    /**
     * Handles notification interaction broadcasts. Because getInstance creates the manager when
     * none exists yet, this receiver also works when nothing else has touched the manager.
     */
    public static class NotificationInteractionListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VLNotificationManager notificationManager = DateMeNotificationManager.getInstance(context);
            // Whether the user is in a video chat is read when the broadcast arrives and is passed
            // along with the intent.
            boolean isVideoChatInProgress = DateMeApplication.getInstance().isUserInVideoChat();
            notificationManager.onNotificationInteraction(intent, isVideoChatInProgress);
        }
    }
}
