/*
 * Sets up the app process and acts as its shared registry of warehouse factories. onCreate runs in
 * a fixed order: SDK ids, the base class, crash keys, the notification channel, then the launch
 * count used by the app rater. Each factory getter builds its factory on first call with the
 * builder for its item type and keeps it in a field, so every later call returns that same
 * instance until the process ends. Four getters return null instead of a factory. A few session
 * values (page views, orientation changes, the video chat flag) live only in fields and are lost
 * when the process restarts.
 */
package chat.meet.date.me.app;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import chat.meet.date.me.blockedusers.BlockedUserItem;
import chat.meet.date.me.blockedusers.BlockedUserItemBuilder;
import chat.meet.date.me.core.dialog.DialogForceRateApp;
import chat.meet.date.me.core.utils.CrashUtils;
import chat.meet.date.me.core.fcm.VLGCMWrapper;
import chat.meet.date.me.iab.subscription.SubscriptionManager;
import chat.meet.date.me.login.WelcomeActivity;
import chat.meet.date.me.pojos.Comment;
import chat.meet.date.me.pojos.FriendItem;
import chat.meet.date.me.pojos.FriendRequestItem;
import chat.meet.date.me.pojos.MessageBoxItem;
import chat.meet.date.me.pojos.MiniProfileUser;
import chat.meet.date.me.pojos.PhotoStreamPhoto;
import chat.meet.date.me.pojos.UpdateItem;
import chat.meet.date.me.pojos.UserItemWithMessage;
import chat.meet.date.me.pojos.UserPhoto;
import chat.meet.date.me.pojos.UserProfile;
import chat.meet.date.me.pojos.VisitorItem;
import chat.meet.date.me.pojos.builder.CommentBuilder;
import chat.meet.date.me.pojos.builder.FriendItemBuilder;
import chat.meet.date.me.pojos.builder.FriendRequestItemBuilder;
import chat.meet.date.me.pojos.builder.MessageBoxItemBuilder;
import chat.meet.date.me.pojos.builder.MiniProfileUserBuilder;
import chat.meet.date.me.pojos.builder.PhotoStreamPhotoBuilder;
import chat.meet.date.me.pojos.builder.UpdateItemBuilder;
import chat.meet.date.me.pojos.builder.UserItemWithMessageBuilder;
import chat.meet.date.me.pojos.builder.UserPhotoBuilder;
import chat.meet.date.me.pojos.builder.UserProfileBuilder;
import chat.meet.date.me.pojos.builder.VisitorItemBuilder;
import chat.meet.date.me.videochat.pojos.builder.VideoChatCallHistoryItemBuilder;
import chat.meet.date.me.videochat.warehouses.factory.VideoChatCallHistoryWarehouseFactory;
import chat.meet.date.me.videochat.warehouses.factory.VideoChatOnlineUsersWarehouseFactory;
import chat.meet.date.me.warehouse.ChatWarehouse;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.util.VLAppRater;
import pelmelin.core.warehouse.CommentsWarehouse;
import pelmelin.core.warehouse.factory.BlockedUsersWarehouseFactory;
import pelmelin.core.warehouse.factory.CommentWarehouseFactory;
import pelmelin.core.warehouse.factory.FavoritePeopleWarehouseFactory;
import pelmelin.core.warehouse.factory.FavoritePhotosWarehouseFactory;
import pelmelin.core.warehouse.factory.FriendRequestsWarehouseFactory;
import pelmelin.core.warehouse.factory.FriendsWarehouseFactory;
import pelmelin.core.warehouse.factory.LikesWarehouseFactory;
import pelmelin.core.warehouse.factory.MeetNewFriendsWarehouseFactory;
import pelmelin.core.warehouse.factory.MessageBoxWarehouseFactory;
import pelmelin.core.warehouse.factory.NewsFeedWarehouseFactory;
import pelmelin.core.warehouse.factory.NotificationWarehouseFactory;
import pelmelin.core.warehouse.factory.PhotoStreamWarehouseFactory;
import pelmelin.core.warehouse.factory.PhotosWarehouseFactory;
import pelmelin.core.warehouse.factory.ProfileWarehouseFactory;
import pelmelin.core.warehouse.factory.SearchFriendWarehouseFactory;
import pelmelin.core.warehouse.factory.SuggestionWarehouseFactory;
import pelmelin.core.warehouse.factory.TrendingPhotosWarehouseFactory;
import pelmelin.core.warehouse.factory.VisitorsWarehouseFactory;
import pelmelin.core.warehouse.factory.WallWarehouseFactory;

/**
 * The app's application: fills the SDK resource ids, starts crash keys and the notification
 * channel, and creates each warehouse factory on first use.
 */
public class DateMeApplication extends VLCoreApplication {

    /**
     * Handed to the base class through getSharedPreferencesName; changing it makes the app read a
     * different preferences file, so values stored under the old name would no longer be found.
     */
    private static final String SHARED_PREFERENCES_NAME = "DateMePreferences";

    /**
     * Each factory field stays null until its getter first runs and then holds that instance for
     * the life of the application object.
     */
    private MessageBoxWarehouseFactory<MessageBoxItem> mMessageBoxWarehouseFactory;
    private FriendsWarehouseFactory<FriendItem> mFriendWarehouseFactory;
    private FriendRequestsWarehouseFactory<FriendRequestItem> mFriendRequestsWarehouseFactory;
    private FavoritePeopleWarehouseFactory<UserItemWithMessage> mFavoritePeopleWarehouseFactory;
    private VisitorsWarehouseFactory<VisitorItem> mVisitorsWarehouseFactory;
    private NotificationWarehouseFactory<UpdateItem> mNotificationWarehouseFactory;
    private MeetNewFriendsWarehouseFactory<MiniProfileUser> mMeetNewFriendsWarehouseFactory;
    private SuggestionWarehouseFactory<MiniProfileUser> mSuggestionWarehouseFactory;
    private PhotosWarehouseFactory<UserPhoto> mPhotosWarehouseFactory;
    private ProfileWarehouseFactory<UserProfile> mProfileWarehouseFactory;
    private CommentWarehouseFactory<Comment> mCommentWarehouseFactory;
    private SearchFriendWarehouseFactory<UserItemWithMessage> mSearchFriendWarehouseFactory;
    private LikesWarehouseFactory<UserItemWithMessage> mLikesWarehouseFactory;
    private PhotoStreamWarehouseFactory<PhotoStreamPhoto> mPhotoStreamWarehouseFactory;
    /**
     * Same type as mCommentWarehouseFactory but a separate instance: this one is built with
     * TARGET_POPULAR_PHOTOS, the other with TARGET_PHOTOS.
     */
    private CommentWarehouseFactory<Comment> mPhotoStreamCommentWarehouseFactory;
    private BlockedUsersWarehouseFactory<BlockedUserItem> mBlockedUserWarehouseFactory;
    /**
     * The two video chat factories are not overrides, so they are reached only through
     * DateMeApplication.getInstance().
     */
    private VideoChatOnlineUsersWarehouseFactory mVideoChatOnlineUsersWarehouseFactory;
    private VideoChatCallHistoryWarehouseFactory mVideoChatCallHistoryWarehouseFactory;

    /**
     * Only kept in memory: it is false again after a process restart, whatever it was before.
     */
    private boolean mUserInVideoChat;
    // In-process counters for the crash keys of this session.
    private int mPageViewCount;
    private int mOrientationChangeCount;

    /**
     * The cast holds only while the instance registered with VLCoreApplication is a
     * DateMeApplication; any other instance makes this throw ClassCastException.
     */
    public static DateMeApplication getInstance() {
        return (DateMeApplication) VLCoreApplication.getInstance();
    }

    @Override
    public void onCreate() {
        // The SDK ids must be set before the base class sends its first request.
        VLCoreSDK.initialize(this);
        // SDKUnifier is also set up before super.onCreate, in the same window as VLCoreSDK.
        SDKUnifier.initialize();
        super.onCreate();
        CrashUtils.initialize(this);
        // Creates notification channel "1".
        DateMeNotificationManager.getInstance(this);
        // Application.onCreate runs once per process, so each cold start counts as one launch, not
        // each time an activity opens.
        VLAppRater.countAppLaunch();
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    @Override
    public DialogFragment getAppRaterDialog(String mode) {
        // The mode string is passed through unchanged to the dialog.
        return DialogForceRateApp.newInstance(mode);
    }

    /**
     * Clears the session, then opens the launcher on a fresh task.
     */
    @Override
    public void logout() {
        // The base logout runs first; only after it does this class tear down its own chat and
        // push state.
        super.logout();
        ChatWarehouse.destroy();
        VLGCMWrapper.clearInstance(); // a token send the logout cut off no longer blocks the next user's
        Intent intent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // removes the signed-in screens so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Dimension 1 is the user's gender, 2 whether the user is subscribed; sent only with a
     * session.
     */
    public void sendCustomDimensions(Activity activity) {
        SessionSharedPreferencesManager session = getSessionSharedPreferencesManager();
        // With no session nothing is sent, so a logged-out user leaves both dimensions untouched.
        if (session.isUserLoggedIn()) {
            // A session with no stored gender sends an empty string.
            setGADimension(1, session.getString("gender", ""));
            // String.valueOf turns the flag into "true" or "false".
            setGADimension(2, String.valueOf(SubscriptionManager.isUserSubscribed()));
        }
    }

    public int incrementAndGetPageView() {
        // Pre-increment, so the first call returns 1, the second 2, and so on.
        return ++mPageViewCount;
    }

    /**
     * Same pattern as the page view counter: the first call returns 1.
     */
    public int incrementOrientationChange() {
        return ++mOrientationChangeCount;
    }

    public boolean isUserInVideoChat() {
        return mUserInVideoChat;
    }

    public void setUserInVideoChat(boolean userInVideoChat) {
        mUserInVideoChat = userInVideoChat;
    }

    @Override
    public MessageBoxWarehouseFactory<MessageBoxItem> getMessageBoxWarehouseFactory() {
        // Lazy creation: the first call builds the factory with a MessageBoxItemBuilder, and later
        // calls skip this block and return the stored one.
        if (mMessageBoxWarehouseFactory == null) {
            mMessageBoxWarehouseFactory = new MessageBoxWarehouseFactory<>(new MessageBoxItemBuilder());
        }
        return mMessageBoxWarehouseFactory;
    }

    @Override
    public FriendsWarehouseFactory<FriendItem> getFriendWarehouseFactory() {
        if (mFriendWarehouseFactory == null) {
            mFriendWarehouseFactory = new FriendsWarehouseFactory<>(new FriendItemBuilder());
        }
        return mFriendWarehouseFactory;
    }

    @Override
    public FriendRequestsWarehouseFactory<FriendRequestItem> getFriendRequestsWarehouseFactory() {
        if (mFriendRequestsWarehouseFactory == null) {
            mFriendRequestsWarehouseFactory = new FriendRequestsWarehouseFactory<>(new FriendRequestItemBuilder());
        }
        return mFriendRequestsWarehouseFactory;
    }

    @Override
    public FavoritePeopleWarehouseFactory<UserItemWithMessage> getFavoritePeopleWarehouseFactory() {
        if (mFavoritePeopleWarehouseFactory == null) {
            // Favorites, search and likes all use UserItemWithMessage items, but each factory gets
            // its own builder instance.
            mFavoritePeopleWarehouseFactory = new FavoritePeopleWarehouseFactory<>(new UserItemWithMessageBuilder());
        }
        return mFavoritePeopleWarehouseFactory;
    }

    @Override
    public VisitorsWarehouseFactory<VisitorItem> getVisitorsWarehouseFactory() {
        if (mVisitorsWarehouseFactory == null) {
            mVisitorsWarehouseFactory = new VisitorsWarehouseFactory<>(new VisitorItemBuilder());
        }
        return mVisitorsWarehouseFactory;
    }

    @Override
    public NotificationWarehouseFactory<UpdateItem> getNotificationWarehouseFactory() {
        if (mNotificationWarehouseFactory == null) {
            mNotificationWarehouseFactory = new NotificationWarehouseFactory<>(new UpdateItemBuilder());
        }
        return mNotificationWarehouseFactory;
    }

    @Override
    public MeetNewFriendsWarehouseFactory<MiniProfileUser> getMeetNewFriendsWarehouseFactory() {
        if (mMeetNewFriendsWarehouseFactory == null) {
            // Meet-new-friends and suggestions share the MiniProfileUser item type, each with its
            // own builder.
            mMeetNewFriendsWarehouseFactory = new MeetNewFriendsWarehouseFactory<>(new MiniProfileUserBuilder());
        }
        return mMeetNewFriendsWarehouseFactory;
    }

    @Override
    public SuggestionWarehouseFactory<MiniProfileUser> getSuggestionWarehouseFactory() {
        if (mSuggestionWarehouseFactory == null) {
            mSuggestionWarehouseFactory = new SuggestionWarehouseFactory<>(new MiniProfileUserBuilder());
        }
        return mSuggestionWarehouseFactory;
    }

    @Override
    public PhotosWarehouseFactory<UserPhoto> getPhotosWarehouseFactory() {
        if (mPhotosWarehouseFactory == null) {
            mPhotosWarehouseFactory = new PhotosWarehouseFactory<>(new UserPhotoBuilder());
        }
        return mPhotosWarehouseFactory;
    }

    @Override
    public ProfileWarehouseFactory<UserProfile> getProfileWarehouseFactory() {
        if (mProfileWarehouseFactory == null) {
            mProfileWarehouseFactory = new ProfileWarehouseFactory<>(new UserProfileBuilder());
        }
        return mProfileWarehouseFactory;
    }

    @Override
    public CommentWarehouseFactory<Comment> getCommentWarehouseFactory() {
        if (mCommentWarehouseFactory == null) {
            // TARGET_PHOTOS is what tells this comment factory apart from the photo stream one
            // below.
            mCommentWarehouseFactory = new CommentWarehouseFactory<>(CommentsWarehouse.TARGET_PHOTOS, new CommentBuilder());
        }
        return mCommentWarehouseFactory;
    }

    @Override
    public SearchFriendWarehouseFactory<UserItemWithMessage> getSearchFriendWarehouseFactory() {
        if (mSearchFriendWarehouseFactory == null) {
            mSearchFriendWarehouseFactory = new SearchFriendWarehouseFactory<>(new UserItemWithMessageBuilder());
        }
        return mSearchFriendWarehouseFactory;
    }

    @Override
    public LikesWarehouseFactory<UserItemWithMessage> getLikesWarehouseFactory() {
        if (mLikesWarehouseFactory == null) {
            mLikesWarehouseFactory = new LikesWarehouseFactory<>(new UserItemWithMessageBuilder());
        }
        return mLikesWarehouseFactory;
    }

    @Override
    public PhotoStreamWarehouseFactory<PhotoStreamPhoto> getPhotoStreamWarehouseFactory() {
        if (mPhotoStreamWarehouseFactory == null) {
            mPhotoStreamWarehouseFactory = new PhotoStreamWarehouseFactory<>(new PhotoStreamPhotoBuilder());
        }
        return mPhotoStreamWarehouseFactory;
    }

    @Override
    public CommentWarehouseFactory<Comment> getPhotoStreamCommentWarehouseFactory() {
        if (mPhotoStreamCommentWarehouseFactory == null) {
            // Built with TARGET_POPULAR_PHOTOS, so photo stream comments go through a separate
            // factory from ordinary photo comments.
            mPhotoStreamCommentWarehouseFactory = new CommentWarehouseFactory<>(CommentsWarehouse.TARGET_POPULAR_PHOTOS, new CommentBuilder());
        }
        return mPhotoStreamCommentWarehouseFactory;
    }

    @Override
    public BlockedUsersWarehouseFactory<BlockedUserItem> getBlockedUserWarehouseFactory() {
        if (mBlockedUserWarehouseFactory == null) {
            mBlockedUserWarehouseFactory = new BlockedUsersWarehouseFactory<>(new BlockedUserItemBuilder());
        }
        return mBlockedUserWarehouseFactory;
    }

    public VideoChatOnlineUsersWarehouseFactory getVideoChatOnlineUsersWarehouseFactory() {
        if (mVideoChatOnlineUsersWarehouseFactory == null) {
            // Unlike the other factories, this one takes no item builder.
            mVideoChatOnlineUsersWarehouseFactory = new VideoChatOnlineUsersWarehouseFactory();
        }
        return mVideoChatOnlineUsersWarehouseFactory;
    }

    public VideoChatCallHistoryWarehouseFactory getVideoChatCallHistoryWarehouseFactory() {
        if (mVideoChatCallHistoryWarehouseFactory == null) {
            mVideoChatCallHistoryWarehouseFactory = new VideoChatCallHistoryWarehouseFactory(new VideoChatCallHistoryItemBuilder());
        }
        return mVideoChatCallHistoryWarehouseFactory;
    }

    // The app has no news feed, wall, favorite photos or trending photos screens.
    @Override
    public NewsFeedWarehouseFactory getNewsFeedWarehouseFactory() {
        // Callers get null rather than a factory and must check for it before use.
        return null;
    }

    @Override
    public WallWarehouseFactory getWallWarehouseFactory() {
        return null;
    }

    @Override
    public FavoritePhotosWarehouseFactory getFavoritePhotosWarehouseFactory() {
        return null;
    }

    @Override
    public TrendingPhotosWarehouseFactory getTrendingPhotosWarehouseFactory() {
        return null;
    }
}
