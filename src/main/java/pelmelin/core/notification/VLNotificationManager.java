/*
 * Builds and posts the app's system notifications from push payloads and routes the user's taps
 * and dismissals back to subclass handlers. A JSON push goes through pushNotification, which
 * appends its text to a per-group list in session preferences, then picks a single-item or an
 * inbox-like multi-item layout. It then builds action PendingIntents and optionally loads images
 * before showShowNotification posts under the group id and raises the badge count. Every
 * PendingIntent targets getListenerClass and carries the notification, an action and an
 * interaction type, which onNotificationInteraction reads back. Subclasses supply icons, texts,
 * colors and the per-action handlers.
 */
package pelmelin.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.launcherbadge.LauncherBadgeManager;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.util.BitmapUtils;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class VLNotificationManager {
	
	public static VLNotificationManager mInstance;
	
	// Used both to create the channel on Android O and above and by every builder, so posted
	// notifications always land in this one channel.
	public static final String NOTIFICATION_CHANNEL_ID = "1";
	
	private NotificationChannel mChannel;
	
	public Context mContext;
	
	// At most this many stored texts become inbox lines; the remainder is only counted in the
	// summary text.
	private static int INBOX_STYLE_MAX_LINE_COUNT = 4;
	
	// Joins a group's stored texts into one preference string, and is the split pattern when they
	// are read back.
	private static String NOTIFICATION_SEPERATOR = "&&&";
	
	// Caps the number of action buttons; extra non-default actions still get PendingIntents but no
	// button.
	private static int ACTION_BUTTON_LIMIT = 3;
	
	// Stored under INTERACTION_TYPE_TAG in each listener intent; onNotificationInteraction
	// branches on it, and a missing extra reads as -1, which matches neither value.
	private static int INTERACTION_TYPE_DISMISS = 0;
	private static int INTERACTION_TYPE_ACTION = 1;
	
	// Only the launcher badge is capped at this value; the stored count in preferences keeps
	// growing past it.
	private static int NOTIFICATION_BADGE_COUNT_LIMIT = 99;
	
	private static String NOTIFICATION_TAG = "notification";
	private static String ACTION_TAG = "action";
	
	private static String INTERACTION_TYPE_TAG = "type";
	
    public VLNotificationManager(Context context) {
    	// The application context is kept so the manager can outlive any activity that created it.
    	mContext = context.getApplicationContext();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// appTitle is an abstract call made from the constructor, so a subclass implementation
			// runs before that subclass's own fields are initialized and must not depend on them.
			mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,mContext.getString(appTitle()),NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription(mContext.getString(appTitle()));

			((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
		}
    }

	public boolean isAppNotificationEnabled() {
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }

    // Fills in a header, text and type when the payload lacks them, records the text for its
    // group, and then chooses a layout. The just-saved text guarantees at least one stored entry.
    // For example, a second push with groupId 7 reads back "A&&&B", which has length 2, so it goes
    // to prepareMultiStyle.
    public void pushNotification(final JSONObject jsonObject, String category, String firebaseDefaultNotificationTitle) {

    	final VLNotification notification = new VLNotification(jsonObject);
    	// categoryOld keeps the raw category argument, which is what the receive and interaction
    	// logs report, even when the payload supplies its own type.
    	notification.categoryOld = category;

		if (TextUtils.isEmpty(notification.header)){
			notification.header = mContext.getString(appTitle());
		}

		if (TextUtils.isEmpty(notification.text)){
			notification.text = firebaseDefaultNotificationTitle;
		}

		if (TextUtils.isEmpty(notification.type)){
			notification.type = category;
		}

    	// Saving must come before getNotificationData, because the count read back decides between
    	// the single and multi layouts.
    	saveNotificationData(notification.text, notification.groupId);

    	logGCMEvent(true,notification.categoryOld, null);

    	String [] notificationData = getNotificationData(notification.groupId);

    	if (notificationData == null || notificationData.length <= 1){
    		prepareStyle(notification);
    	} else {
    		prepareMultiStyle(notification);
    	}

		// This runs once the prepare call returns. For image styles, notify is reached from a
		// loader callback, so this hook is not tied to the moment the notification is posted.
		onNotificationPrepared(notification);
    }

	protected void onNotificationPrepared(VLNotification notification) {

	}

	// Turns the payload's style into a NotificationCompat style, then passes it on to
	// prepareActions; any style other than big_picture or big_text passes null, so the builder's
	// plain layout is used.
	private void prepareStyle(final VLNotification notification) {
		if (notification.style == VLNotification.NotificationStyle.big_picture){

			final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

			// The rest of the chain, including prepareActions and the final notify, runs inside
			// this callback with the loaded bitmap.
			BitmapUtils.loadImageFromUrl(notification.styleBigPicUrl, new BitmapUtils.OnTaskCompleted() {
				@Override
				public void onTaskCompleted(Bitmap profileBitmap) {
					bigPictureStyle.bigPicture(profileBitmap).setBigContentTitle(notification.header);
					if (!TextUtils.isEmpty(notification.styleSummaryText)){
						bigPictureStyle.setSummaryText(notification.styleSummaryText);
					}
					prepareActions(notification, bigPictureStyle);
				}
			});

		} else if (notification.style == VLNotification.NotificationStyle.big_text) {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(notification.text).setBigContentTitle(notification.header);
			if (!TextUtils.isEmpty(notification.styleSummaryText)){
				bigTextStyle.setSummaryText(notification.styleSummaryText);
			}
			prepareActions(notification, bigTextStyle);
		} else {
			prepareActions(notification, null);
		}
	}

	// Lays out a group that already holds several texts. The profile photo is blanked so
	// prepareNotification skips avatar loading, and the header becomes the app title because the
	// lines come from several pushes.
	private void prepareMultiStyle(final VLNotification notification) {

    	String [] notificationData = getNotificationData(notification.groupId);

    	notification.profilePhotoUrl = "";
		notification.header = mContext.getString(appTitle());

    	// The subclass gets the total stored count, e.g. 6, and turns it into the content info
    	// text.
    	notification.contentInfo = inboxStyleText(notificationData.length);

    	if (notification.useInboxStyle){

    		notification.style = VLNotification.NotificationStyle.inbox;

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle(notification.header);

			// Lines are added in stored order, oldest first. With 6 entries, indices 0 to 3 are
			// added and the loop stops at 4.
			for (int i=0; i<notificationData.length;i++){
				if (i < INBOX_STYLE_MAX_LINE_COUNT){
					inboxStyle.addLine(notificationData[i]);
				} else {
					break;
				}
			}

			if (notificationData.length > INBOX_STYLE_MAX_LINE_COUNT){
				// Receives only the overflow count, e.g. 6 - 4 = 2 for six stored texts.
				inboxStyle.setSummaryText(inboxStyleSummaryText(notificationData.length - INBOX_STYLE_MAX_LINE_COUNT));
			}

			prepareMultiAction(notification,inboxStyle);

		} else {
			// Without inbox style the group shows as one plain notification whose text is the
			// newest push, with the count in content info.
			notification.style = VLNotification.NotificationStyle.simple;
			prepareMultiAction(notification, null);
		}

	}

	private void prepareActions(final VLNotification notification, final NotificationCompat.Style style) {

		final List<NotificationCompat.Action> actionList = new ArrayList<>();

		// Reserves one request code per action so each action's PendingIntent gets the distinct
		// code i + requestCode. Intents to the same component that differ only in extras count as
		// equal, so with a shared code FLAG_UPDATE_CURRENT would make them overwrite each other's
		// extras.
		int requestCode = getUniqueRequestCode(notification.actions.size());

		PendingIntent defaultIntent = null;

		for (int i=0;i<notification.actions.size();i++){

			VLNotificationAction action = notification.actions.get(i);

			Intent intent = new Intent(mContext, getListenerClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(INTERACTION_TYPE_TAG, INTERACTION_TYPE_ACTION);
			intent.putExtra(NOTIFICATION_TAG, notification);
            intent.putExtra(ACTION_TAG, action);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, i + requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// A default action becomes the tap-on-body intent instead of a button; if several are
			// marked default, the last one wins.
			if (action.isDefault){
				defaultIntent = pendingIntent;
			} else {

				// With isIcon true, the handler only returns an icon resource. Unknown, "default"
				// and empty action names yield 0, so they get no button.
				int iconRes = actionHandler(true, action);

				// Example: five non-default actions that all have icons give buttons for the first
				// three; the last two are dropped.
				if (iconRes != 0 && actionList.size() < ACTION_BUTTON_LIMIT ){
					actionList.add(new NotificationCompat.Action(iconRes, notification.actions.get(i).text, pendingIntent));
				}
			}
		}

		// When the payload has no default action, a synthetic "default" action is built whose
		// parameters hold only the notification type under "category", so tapping the body still
		// reaches actionDefaultClicked.
		if (defaultIntent == null){

			Intent intent = new Intent(mContext, getListenerClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(INTERACTION_TYPE_TAG, INTERACTION_TYPE_ACTION);
			intent.putExtra(NOTIFICATION_TAG, notification);

			VLNotificationAction defaultAction = new VLNotificationAction();
			defaultAction.isDefault = true;
			defaultAction.action = "default";

            JSONObject jsonObject = new JSONObject();

			try {
                jsonObject.put("category", notification.type);
            } catch (JSONException e) {
                // Do nothing...
            }

            defaultAction.paramJson = jsonObject.toString();

            intent.putExtra(ACTION_TAG, defaultAction);

			// This takes its own fresh code rather than one from the range reserved above.
			defaultIntent = PendingIntent.getBroadcast(mContext, getUniqueRequestCode(1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		prepareNotification(notification, style, actionList, defaultIntent);
	}

	// Grouped notifications get no action buttons. Their only tap target is a synthetic "default"
	// action carrying the type as "category", built as in prepareActions.
	private void prepareMultiAction(final VLNotification notification, NotificationCompat.Style style) {

		Intent intent = new Intent(mContext, getListenerClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(INTERACTION_TYPE_TAG, INTERACTION_TYPE_ACTION);
		intent.putExtra(NOTIFICATION_TAG, notification);

		VLNotificationAction defaultAction = new VLNotificationAction();
		defaultAction.isDefault = true;
		defaultAction.action = "default";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("category",notification.type);
		} catch (JSONException e) {

		}
		defaultAction.paramJson = jsonObject.toString();

		intent.putExtra(ACTION_TAG, defaultAction);

		PendingIntent defaultIntent = PendingIntent.getBroadcast(mContext, getUniqueRequestCode(1), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		prepareNotification(notification, style, null, defaultIntent);
	}

	private void prepareNotification(final VLNotification notification, final NotificationCompat.Style style, final List<NotificationCompat.Action> actionList, final PendingIntent defaultIntent) {

		// profilePhotoUrl must be non-null here; an empty string skips image loading and posts at
		// once with no large icon.
		if (!notification.profilePhotoUrl.equals("")){
			BitmapUtils.loadImageFromUrl(notification.profilePhotoUrl, new BitmapUtils.OnTaskCompleted() {
				@Override
				public void onTaskCompleted(Bitmap profileBitmap) {
					showNotification(notification, style, actionList, defaultIntent, profileBitmap);
				}
			});
		} else {
			showNotification(notification, style, actionList, defaultIntent, null);
		}
	}

	// Assembles and posts the Android notification. Each post gets a fresh dismiss PendingIntent
	// so that a swipe-away reaches the listener with INTERACTION_TYPE_DISMISS.
	private void showNotification(final VLNotification notification, final NotificationCompat.Style style, final List<NotificationCompat.Action> actionList, final PendingIntent defaultIntent, Bitmap profileBitmap) {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent dismissIntent = new Intent(mContext, getListenerClass());
		dismissIntent.putExtra(INTERACTION_TYPE_TAG, INTERACTION_TYPE_DISMISS);
		dismissIntent.putExtra(NOTIFICATION_TAG, notification);

		PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(mContext, getUniqueRequestCode(1), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification appNotification;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(notificationSmallIcon())
				.setContentTitle(notification.header)
				.setContentText(notification.text)
                .setPriority(notification.priority)
				.setColor(backColor())
				.setWhen(System.currentTimeMillis())
				.setDeleteIntent(dismissPendingIntent);

		// defaultIntent is null only for the message-only pushNotification overload, where tapping
		// the body does nothing.
		if (defaultIntent != null){
			builder.setContentIntent(defaultIntent);
		}

		if (style != null){
			builder.setStyle(style);
		}

		if (!TextUtils.isEmpty(notification.contentInfo)){
			builder.setContentInfo(notification.contentInfo);
		}

		if (profileBitmap != null){
			// The bitmap is cropped to a circle before use as the large icon.
			builder.setLargeIcon(BitmapUtils.getCircleBitmap(profileBitmap));
		}

		if (actionList != null) {
			for (int i = 0; i < actionList.size(); i++) {
				builder.addAction(actionList.get(i));
			}
		}

		// notification.type must be non-null. "msg" and "social" are the string values of
		// Notification.CATEGORY_MESSAGE and CATEGORY_SOCIAL.
		if (notification.type.equals("message")) {
            builder.setCategory("msg");
        } else {
            builder.setCategory("social");
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			appNotification = builder.build();
		} else {
			//noinspection deprecation
			appNotification = builder.getNotification();
		}

		// These fields are set on the built object. FLAG_AUTO_CANCEL removes the notification when
		// it is tapped, and zeroing defaults drops any default sound, vibration or lights unless
		// playSound adds them back.
		appNotification.when = System.currentTimeMillis();
		appNotification.flags  |= Notification.FLAG_AUTO_CANCEL;
		appNotification.defaults = 0;

		if (playSound()) {
			appNotification.defaults |= Notification.DEFAULT_SOUND;
			appNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// White LED blinking 500 ms on, 3000 ms off, used only when playSound is true.
			appNotification.ledARGB = 0xFFFFFFFF;
			appNotification.ledOnMS = 500;
			appNotification.ledOffMS = 3000;
		}

		// The group id is the notification id, so each push to a group replaces the previous one;
		// that is why the multi layout rebuilds from all stored texts.
		notificationManager.notify(notification.groupId, appNotification);

		// The badge is raised for every post, including ones that replace an existing notification
		// of the same group.
		setNotificationBadgeCount(getNotificationBagdeCount() + 1);
	}

	// Posts a plain text notification directly. It skips the per-group storage, the receive log
	// and all actions, and it has no content intent. The id is whatever groupId a no-arg
	// VLNotification has.
	public void pushNotification(String message, String category) {
		VLNotification notification = new VLNotification();
		notification.header = mContext.getString(appTitle());
		notification.text = message;
		notification.type = category;
		notification.style = VLNotification.NotificationStyle.simple;

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);

		showNotification(notification, bigTextStyle, null, null, null);
	}

    public void pushNotification(String message, String category, Intent intent) {
        VLNotification notification = new VLNotification();
        notification.header = mContext.getString(appTitle());
        notification.text = message;
        notification.type = category;
        notification.style = VLNotification.NotificationStyle.simple;

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        // Every call uses request code 0, so with FLAG_UPDATE_CURRENT a later call with an equal
        // intent updates the extras of the earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        showNotification(notification, bigTextStyle, null, pendingIntent, null);
    }

	// Example: a count of 150 is stored as 150 while the launcher shows 99. Badge failures are
	// swallowed so that unsupported launchers do not break posting.
	public void setNotificationBadgeCount(int count) {
        VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putInt("notification_badge_count", count);

		try {
			LauncherBadgeManager.setBadge(mContext, Math.min(count, NOTIFICATION_BADGE_COUNT_LIMIT));
		} catch (Exception ex){
        }
	}

	public int getNotificationBagdeCount() {
        return VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt("notification_badge_count", 0);
	}

	// Maps an action name to a subclass method. isIcon true asks for the icon resource, and false
	// runs the click handler. Any exception, including a null action name in the switch, is
	// swallowed, leaving a result of 0.
	private int actionHandler(boolean isIcon, VLNotificationAction action ){

    	int result = 0;

    	try {

    		switch (action.action){
				case "go_to_profile": {
					if (isIcon){
						result = actionGotoProfileIcon();
					} else {
						actionGotoProfileClicked(action);
					}
					break;
				}
				case "go_to_wall": {
					if (isIcon){
						result = actionGotoWallIcon();
					} else {
						actionGotoWallClicked(action);
					}
					break;
				}
				case "go_to_chat": {
					if (isIcon){
						result = actionGotoChatIcon();
					} else {
						actionGotoChatClicked(action);
					}
					break;
				}
				case "go_to_activity": {
					if (isIcon){
						result = actionGotoActivityIcon();
					} else {
						actionGotoActivityClicked(action);
					}
					break;
				}
				case "go_to_photo": {
					if (isIcon){
						result = actionGotoPhotoIcon();
					} else {
						actionGotoPhotoClicked(action);
					}
					break;
				}
				case "go_to_navigation_screen": {
					if (isIcon){
						result = actionGotoNavigationIcon();
					} else {
						actionGotoNavigationClicked(action);
					}
					break;
				}
				case "go_to_edit_profile": {
					if (isIcon){
						result = actionGotoEditProfileIcon();
					} else {
						actionGotoEditProfileClicked(action);
					}
					break;
				}
				case "go_to_friend_request": {
					if (isIcon){
						result = actionGotoFriendRequestIcon();
					} else {
						actionGotoFriendRequestClicked(action);
					}
					break;
				}
				case "go_to_settings": {
					if (isIcon){
						result = actionGotoSettingsIcon();
					} else {
						actionGotoSettingsClicked(action);
					}
					break;
				}
				case "toggle_like_profile": {
					if (isIcon){
						result = actionToggleLikeProfileIcon();
					} else {
						actionToggleLikeProfileClicked(action);
					}
					break;
				}
				case "toggle_friendship": {
					if (isIcon){
						result = actionToggleFriendshipIcon();
					} else {
						actionToggleFriendshipClicked(action);
					}
					break;
				}
				case "go_to_video_chat": {
					actionGotoVideoChatClicked(action);
					break;
				}
				case "go_to_video_chat_history": {
					actionGotoVideoChatHistoryClicked(action);
					break;
				}

				case "go_to_coin_purchase": {
					actionGotoCoinPurchase(action);
					break;
				}
				case "default":
				case "":
				{
					if (isIcon){
						result = 0;
					} else {
						actionDefaultClicked(action);
					}
					break;
				}
			}

		} catch (Exception e){
			// Ignored;
		}

    	return result;
	}

    // Data Management --------------------------------------------------------------------------------------------------------

    private void notificationDismissed(int groupId) {
        clearNotificationData(groupId);
    }

    private void clearNotificationData(int groupId) {
        VLCoreApplication.getInstance().getSessionSharedPreferencesManager().remove("notification_list_" + groupId);
    }

    // Appends to the group's list, e.g. "A" then "B" gives "A&&&B".
    private void saveNotificationData(String notification, int groupId) {
    	if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().contains("notification_list_" + groupId)){
			String list = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getString("notification_list_" + groupId, "");
            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putString("notification_list_" + groupId, list + NOTIFICATION_SEPERATOR + notification);
        } else {
            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putString("notification_list_" + groupId, notification);
        }
    }

    // Returns null when the group has nothing stored, which pushNotification treats like a single
    // entry.
    private String [] getNotificationData(int groupId){
    	String [] notificationList = null;
    	if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().contains("notification_list_" + groupId)){
			notificationList = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getString("notification_list_" + groupId, "").split(NOTIFICATION_SEPERATOR);
        }
    	return notificationList;
    }

    // Reserves a range of request codes; the counter starts over once it reaches 10000
    private int getUniqueRequestCode(int requestCodeRange) {
        int requestCode = 0;
    	// Example: a counter at 9998 with a range of 3 returns 9998 and stores 10001. The next
    	// call sees 10001, returns 0 and stores its range from 0.
    	int lastId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt("notification_id_counter", 0);
    	if (lastId < 10000){
    		requestCode = lastId;
    	}
        VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putInt("notification_id_counter", requestCode + requestCodeRange);
        return requestCode;
	}

	// Handles a listener intent. Any interaction, dismiss or action, clears the group's stored
	// texts. An action also cancels the notification and closes the notification shade, and unless
	// logOnly is set it runs the click handler and logs the tap.
	public void onNotificationInteraction(Intent intent, boolean logOnly) {

		VLNotification notification = intent.getParcelableExtra(NOTIFICATION_TAG);

		if (notification != null){

			notificationDismissed(notification.groupId);

			int type = intent.getIntExtra(INTERACTION_TYPE_TAG, -1);

			if (type == INTERACTION_TYPE_DISMISS) {
				// Nothing to do here
			} else if (type == INTERACTION_TYPE_ACTION) {

				((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notification.groupId);
				// ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so that the screen
				// an action opens is visible.
				mContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

				if (logOnly){
					// Nothing to do here
				} else {
					VLNotificationAction action = intent.getParcelableExtra(ACTION_TAG);
					actionHandler(false, action);

					// The log uses categoryOld, the raw category given at receive time, together
					// with the action name.
					logGCMEvent(false,notification.categoryOld, action.action);

					FirebaseCrashlytics.getInstance().log("Rich Notification " + action.action);
				}
			}
		}
	}

	// Routes to the receive or the interaction logger; both take the action first and the category
	// second.
	public void logGCMEvent(boolean received, String category, String action) {
		VLCoreApplication.getInstance();
		if (received){
			VLEventLogger.onGCMReceived(action,category);
		} else {
			VLEventLogger.onGCMInteracted(action,category);
		}
	}

	// Hooks the subclass supplies; appTitle is a string resource id and is also read in the
	// constructor.
	public abstract int notificationSmallIcon();
	public abstract boolean playSound();
	public abstract int backColor();
	public abstract int appTitle();

	// The component for every broadcast PendingIntent built here; it must deliver the intents back
	// to onNotificationInteraction.
	public abstract Class getListenerClass();

	// Each Icon method returns a drawable resource id, and 0 means the action gets no button.
	public abstract int actionGotoProfileIcon();
	public abstract void actionGotoProfileClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionGotoWallIcon();
	public abstract void actionGotoWallClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionGotoChatIcon();
	public abstract void actionGotoChatClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionGotoActivityIcon();

	public abstract int actionGotoPhotoIcon();
	public abstract void actionGotoPhotoClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionGotoNavigationIcon();
	public abstract void actionGotoNavigationClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionGotoEditProfileIcon();
	public abstract void actionGotoEditProfileClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionGotoFriendRequestIcon();
	public abstract void actionGotoFriendRequestClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionGotoSettingsIcon();
	public abstract void actionGotoSettingsClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionToggleLikeProfileIcon();
	public abstract void actionToggleLikeProfileClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract int actionToggleFriendshipIcon();
	public abstract void actionToggleFriendshipClicked(VLNotificationAction notificationAction) throws Exception;

	public abstract void actionGotoVideoChatClicked(VLNotificationAction action) throws Exception;
	public abstract void actionGotoVideoChatHistoryClicked(VLNotificationAction action) throws Exception;

	public abstract void actionGotoCoinPurchase(VLNotificationAction notificationAction) throws Exception;

    public abstract void actionDefaultClicked(VLNotificationAction notificationAction) throws Exception;

	// inboxStyleText receives the total stored count, while inboxStyleSummaryText receives only
	// the count beyond the visible lines.
	public abstract String inboxStyleText(int count);
	public abstract String inboxStyleSummaryText(int count);

	// Opens an activity chosen by the action's parameters. "class" names the component inside
	// getPackageName, and each other key becomes an extra. Example:
	// {"class":"a.B","id":5,"ok":true} starts a.B with the int extra id=5 and the boolean extra
	// ok=true. Arrays, objects and JSON null values are skipped.
	public void actionGotoActivityClicked(VLNotificationAction action) throws Exception
	{
		String package_name = getPackageName();

		JSONObject params = action.getParamAsJsonObject();

		// optString returns an empty string when "class" is missing, which leaves the component
		// without a usable class name.
		String class_name = params.optString("class");

		Intent intent = new Intent();

		intent.setComponent(new ComponentName(package_name, class_name));

		Iterator<String> keys = params.keys();

		while (keys.hasNext())
		{
			String key = keys.next();

			if ("class".equals(key))
			{
				continue;
			}

			try
			{
				Object value = params.get(key);

				// org.json yields Integer, Long or Double for numbers depending on their size and
				// form, so each case keeps its own extra type.
				if (value instanceof Integer)
				{
					intent.putExtra(key, (int) value);
				}
				else if (value instanceof Long)
				{
					intent.putExtra(key, (long) value);
				}
				else if (value instanceof Double)
				{
					intent.putExtra(key, (Double) value);
				}
				else if (value instanceof String)
				{
					intent.putExtra(key, (String) value);
				}
				else if (value instanceof Boolean)
				{
					intent.putExtra(key, (boolean) value);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// NEW_TASK is required because the activity starts from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);
	}

	// The package that the "class" parameter is resolved against in actionGotoActivityClicked.
	public abstract String getPackageName();


}
