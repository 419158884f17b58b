/*
 * Abstract Application base that sets up the third-party SDKs when the process starts and then
 * acts as a process-wide hub, reached through the static getInstance, for networking, preferences,
 * analytics and advertising. onCreate runs the setup in a fixed order: Twitter (only with both
 * metadata credentials), Firebase Analytics and Remote Config, the Facebook SDK, Branch, Flurry,
 * the advertising-ID fetch, a report about the previous session, and the verification handler.
 * Most collaborators are built lazily by their getters and cached in fields, so logout,
 * restartApplication and clearAdvertisement can set them to null and let the next getter call
 * rebuild them. Subclasses supply the preferences name, the app-rater dialog and the warehouse
 * factories that logout and restartApplication destroy. The two ad managers are parsed from JSON
 * assets and fall back to hardcoded placements when reading or parsing throws.
 */
package pelmelin.core.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.firebase.ui.auth.AuthUI;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.branch.referral.Branch;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

import tr.com.pelmelin.ads.AdProcessor;
import tr.com.pelmelin.ads.AdStorageConfigurationBuilder;
import tr.com.pelmelin.ads.CachedAdStorage;
import tr.com.pelmelin.ads.CachedAdStorageConfiguration;
import tr.com.pelmelin.ads.GenericEmbeddableAdPresenter;
import tr.com.pelmelin.ads.IPresenterConditionEvaluator;
import tr.com.pelmelin.ads.IPublishingMethodologyFactory;
import tr.com.pelmelin.ads.LoadingConditionManager;
import tr.com.pelmelin.ads.adstats.AdvertisementStatisticsLogger;
import tr.com.pelmelin.ads.adstats.PostAdState;
import tr.com.pelmelin.ads.admob.AdmobBannerAdDefinition;
import tr.com.pelmelin.ads.admob.AdmobBannerLoader;
import tr.com.pelmelin.ads.admob.AdmobInterstitialAdDefinition;
import tr.com.pelmelin.ads.admob.AdmobInterstitialLoader;
import tr.com.pelmelin.ads.admob.config.AdmobBannerAdDefinitionConfigParser;
import tr.com.pelmelin.ads.admob.config.AdmobInterstitialAdDefinitionConfigParser;
import tr.com.pelmelin.ads.config.ParserContext;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManager;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManagerListener;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOption;
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd;
import tr.com.pelmelin.ads.embeddable.config.EmbeddableAdManagerParser;
import tr.com.pelmelin.ads.embeddable.config.EmbeddableAdPublishingOptionConfigParser;
import tr.com.pelmelin.ads.facebook.FacebookInterstitialAdDefinition;
import tr.com.pelmelin.ads.facebook.FacebookInterstitialAdLoader;
import tr.com.pelmelin.ads.facebook.config.FacebookInterstitialAdDefinitionConfigParser;
import tr.com.pelmelin.ads.interstitial.InterstitialAdDefinition;
import tr.com.pelmelin.ads.interstitial.InterstitialManager;
import tr.com.pelmelin.ads.interstitial.InterstitialManagerListener;
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOption;
import tr.com.pelmelin.ads.interstitial.VLInterstitial;
import tr.com.pelmelin.ads.interstitial.config.InterstitialManagerConfigParser;
import tr.com.pelmelin.ads.interstitial.config.InterstitialPublishingOptionConfigParser;
import tr.com.pelmelin.ads.interstitial.internal.InterstitialProcessor;
import tr.com.pelmelin.ads.methodology.PublishingMethodology;
import tr.com.pelmelin.ads.methodology.WeightedRandomPublishingMethodology;
import tr.com.pelmelin.ads.methodology.config.WeightedRandomPublishingMethodologyFactoryParser;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.board.InterstitialAdBoard;
import pelmelin.core.advertisement.config.GlobalAdConfig;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.nativead.NativeAdProvider;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.statistics.NativeAdStatisticsProxy;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.FirebaseRemoteConfigUtils;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.verification.VerificationHandler;
import pelmelin.core.volley.VolleyProxy;
import pelmelin.core.volley.VolleyWrapper;
import pelmelin.core.warehouse.factory.BlockedUsersWarehouseFactory;
import pelmelin.core.warehouse.factory.CommentWarehouseFactory;
import pelmelin.core.warehouse.factory.FacebookPhotosWarehouseFactory;
import pelmelin.core.warehouse.factory.FavoritePeopleWarehouseFactory;
import pelmelin.core.warehouse.factory.FavoritePhotosWarehouseFactory;
import pelmelin.core.warehouse.factory.FriendRequestsWarehouseFactory;
import pelmelin.core.warehouse.factory.FriendsWarehouseFactory;
import pelmelin.core.warehouse.factory.InstagramPhotosWarehouseFactory;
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
 * Any application using VLCore library must extend this application class
 * instead of {@link android.app.Application}
 */
public abstract class VLCoreApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null for any caller that runs before the application
     * object has been created.
     */
    private static VLCoreApplication mInstance;

    /**
     * Ad-related fields below are created on first use by their getters; clearAdvertisement and
     * clearWarehouses reset some of them to null to force a rebuild.
     */
    private NativeAdProvider mNativeAdProvider;
    private InterstitialAdBoard mInterstitialAdBoard;
    private EmbeddableAdManager mEmbeddableAdManager;
    private InterstitialManager mInterstitialManager;
    private NativeAdStatisticsProxy mNativeAdStatisticsProxy;
    /**
     * Created on the first postNewSdkStat call and kept for the life of the process; nothing in
     * this class resets it.
     */
    private AdvertisementStatisticsLogger mAdStatisticsLogger;

    private GlobalAdConfig mAdConfig;
    private VolleyWrapper mVolleyWrapper;
    /**
     * Protected so subclasses can reach it directly, but code here always goes through getTracker,
     * which creates it lazily.
     */
    protected Tracker mTracker;
    private SessionSharedPreferencesManager mSessionSharedPreferencesManager;
    /**
     * Backed by the preferences file named getSharedPreferencesName() + "Persistent"; logout does
     * not clear it, so values such as the cached advertising ID survive a sign-out.
     */
    private VLCoreSharedPrefManager mPersistentSharedPrefManager;
    /**
     * Starts as the value cached in persistent preferences and is replaced on the main thread once
     * the background fetch in initializeGoogleAdvertisingId finishes.
     */
    private String mGoogleAdvertisingId;
    private FacebookPhotosWarehouseFactory mFacebookPhotosWarehouseFactory;
    private InstagramPhotosWarehouseFactory mInstagramPhotosWarehouseFactory;
    private FirebaseAnalytics mFirebaseAnalytics;

    private AppEventsLogger mFacebookLogger;

    /**
     * True from onCreate until logout sets it false; it is exposed through isSmartLockAutoSignIn
     * and is not reset to true anywhere in this class.
     */
    private boolean mSmartLockAutoSignIn;

    /**
     * Returned by getAdwordsConversionReporterId; the shown code assigns it only here.
     */
    private String mAdwordsConversionReporterId = "0000000000";

    /**
     * Synchronized on the class object, so reads are ordered with other static synchronized calls;
     * the value is still null before onCreate runs.
     */
    public static synchronized VLCoreApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so that code called later in onCreate, and the listeners built by the ad
        // managers, can reach this object through getInstance.
        mInstance = this;

        mSmartLockAutoSignIn = true;

        // Both values come from the manifest metadata; Twitter is initialized only when both are
        // non-empty, so an app without these entries skips it silently.
        String key = ContextUtils.getStringFromMetadata("com.twitter.ConsumerKey");
        String secret = ContextUtils.getStringFromMetadata("com.twitter.ConsumerSecret");
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)) {
            // The logger is built at ERROR level, so the Twitter SDK reports only errors.
            TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
                    .logger(new DefaultLogger(Log.ERROR))
                    .twitterAuthConfig(new TwitterAuthConfig(key, secret))
                    .build();
            Twitter.initialize(twitterConfig);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // When the server switch blocks auto-collected events, collection stays off by default;
        // sendFirebaseEvent and setFirebaseUserProperties switch it on only for the duration of
        // their own call.
        if (ServerConfiguredSwitch.isFirebaseAutoCollectedEventsBlocked()) {
            setFirebaseAnalyticsCollectionEnabled(false);
        }
        // Remote Config is initialized after Analytics and before the Facebook SDK; the switch on
        // the line above is read before this call runs.
        FirebaseRemoteConfigUtils.initialize();
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        // The first call creates the Branch singleton for this context; the second fetches that
        // same instance to enable the Facebook app-link check.
        Branch.getAutoInstance(this);
        Branch.getAutoInstance(this).enableFacebookAppLinkCheck();

        // Flurry
        FlurryAgent.setLogEnabled(false);
        // The API key is read from manifest metadata; Flurry's own logging is turned off on the
        // line above, before init.
        FlurryAgent.init(this, ContextUtils.getStringFromMetadata("com.flurry.ApiKey"));

        // Runs before the session-kill report so the persistent preferences manager, and through
        // it the subclass's getSharedPreferencesName, is already in use at this point; subclasses
        // must return a valid name during super.onCreate.
        initializeGoogleAdvertisingId();

        // Report how long the previous session stayed on a loading screen before it was killed
        int loadingKilled = getPersistentSharedPreferencesManager().getInt("LoadingKilled", 0);
        // The report is sent only when a screen name was stored; a null name means the previous
        // session left no loading-screen record, and the count is then ignored.
        String loadingKilledScreen = getPersistentSharedPreferencesManager().getString("LoadingKilledScreen", null);
        if (loadingKilledScreen != null) {
            // The stored count is rounded down to the largest threshold it reaches, and the
            // threshold goes out as the Duration parameter: 400 is reported as "360", 45 as "30",
            // and anything below 30 sends no event. Neither stored value is cleared here.
            if (loadingKilled >= 600) {
                sendFlurryEvent("SessionKilled", "ScreenName", loadingKilledScreen, "Duration", "600");
            } else if (loadingKilled >= 360) {
                sendFlurryEvent("SessionKilled", "ScreenName", loadingKilledScreen, "Duration", "360");
            } else if (loadingKilled >= 240) {
                sendFlurryEvent("SessionKilled", "ScreenName", loadingKilledScreen, "Duration", "240");
            } else if (loadingKilled >= 120) {
                sendFlurryEvent("SessionKilled", "ScreenName", loadingKilledScreen, "Duration", "120");
            } else if (loadingKilled >= 60) {
                sendFlurryEvent("SessionKilled", "ScreenName", loadingKilledScreen, "Duration", "60");
            } else if (loadingKilled >= 30) {
                sendFlurryEvent("SessionKilled", "ScreenName", loadingKilledScreen, "Duration", "30");
            }
        }

        // Uses the default Volley proxy rather than this class's VolleyWrapper; it is the last
        // initialization step before the metadata read below.
        VerificationHandler.getInstance(VolleyProxy.getDefaultVolleyProxy()).initialize();

        ContextUtils.getStringFromMetadata("adwords.conversion.reporter.label");
    }

    /**
     * Returns the queue owned by the lazily created VolleyWrapper, so the first call also builds
     * that wrapper.
     */
    public RequestQueue getRequestQueue() {
        return getVolleyWrapper().getRequestQueue();
    }

    public ImageLoader getImageLoader() {
        return getVolleyWrapper().getImageLoader();
    }

    /**
     * Tags the request with the caller's tag and adds it straight to the queue, bypassing the
     * wrapper's own addToRequestQueue; cancelRequests with the same tag can then cancel it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Without a tag the request gets the wrapper's default tag for this context and is added
     * through the wrapper rather than the raw queue.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(VolleyWrapper.getVolleyTag(this));
        getVolleyWrapper().addToRequestQueue(req);
    }

    /**
     * Cancels every queued or in-flight request carrying this tag; requests with other tags are
     * untouched.
     */
    public void cancelRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Delegates fully to the VolleyWrapper, passing the parameters and socket timeout through
     * unchanged.
     */
    public String getSecureUrl(String url, Map<String, String> params, int socketTimeout) {
        return getVolleyWrapper().getSecureUrl(url, params, socketTimeout);
    }

    /**
     * Called by logout, so anything the wrapper holds is dropped when the user signs out.
     */
    public void clearVolley() {
        getVolleyWrapper().clear();
    }

    public Cache.Entry getRequestCache(String url) {
        return getVolleyWrapper().getCache(url);
    }

    public void removeRequestCache(String url) {
        getVolleyWrapper().removeCache(url);
    }

    /**
     * Base name for both preference files; the session file uses it as is and the persistent file
     * appends "Persistent". It is first called from onCreate, so the implementation must not rely
     * on subclass state set up after super.onCreate.
     */
    protected abstract String getSharedPreferencesName();

    /**
     * Lazily creates the session preferences manager; logout clears its contents but keeps the
     * instance.
     */
    public SessionSharedPreferencesManager getSessionSharedPreferencesManager() {
        if (mSessionSharedPreferencesManager == null) {
            mSessionSharedPreferencesManager = new SessionSharedPreferencesManager(this, getSharedPreferencesName());
        }

        return mSessionSharedPreferencesManager;
    }

    /**
     * Lazily created; for a name "MyApp" the backing file is "MyAppPersistent".
     */
    public VLCoreSharedPrefManager getPersistentSharedPreferencesManager() {
        if (mPersistentSharedPrefManager == null) {
            mPersistentSharedPrefManager = new VLCoreSharedPrefManager(this, getSharedPreferencesName() + "Persistent");
        }

        return mPersistentSharedPrefManager;
    }

    /**
     * Lazily creates the Google Analytics tracker from the SDK's tracker configuration and enables
     * advertising-ID collection once, on creation.
     */
    public Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(VLCoreSDK.xml.ga_tracker);

            mTracker.enableAdvertisingIdCollection(true);
        }

        return mTracker;
    }

    /**
     * Flurry overloads: the timed variants pass true so the event stays open until
     * endTimedFlurryEvent is called with the same name.
     */
    public void sendFlurryEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    /**
     * Builds a one-entry parameter map and logs it as a timed event.
     */
    public void sendTimedFlurryEvent(String eventName, String paramName, String paramValue) {
        Map<String, String> articleParams = new HashMap<String, String>();

        articleParams.put(paramName,paramValue);
        FlurryAgent.logEvent(eventName, articleParams, true);
    }

    public void sendTimedFlurryEvent(String eventName) {
        FlurryAgent.logEvent(eventName, true);
    }

    /**
     * Closes a timed event started by either sendTimedFlurryEvent overload; the name must match
     * exactly.
     */
    public void endTimedFlurryEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }

    /**
     * Sends one parameter pair as an untimed event.
     */
    public void sendFlurryEvent(String eventName, String paramName, String paramValue) {
        Map<String, String> articleParams = new HashMap<String, String>();

        articleParams.put(paramName,paramValue);
        FlurryAgent.logEvent(eventName, articleParams);
    }

    /**
     * The arguments are read as alternating key and value: ("ScreenName", "Home", "Duration",
     * "60") becomes two entries. An odd count makes the last params[i + 1] go past the end of the
     * array and throw; a repeated key keeps its last value.
     */
    public void sendFlurryEvent(String eventName, String ... params) {
        Map<String, String> articleParams = new HashMap<String, String>();

        for(int i=0;i<params.length;i+=2) {
            articleParams.put(params[i],params[i+1]);
        }
        FlurryAgent.logEvent(eventName, articleParams);
    }

    /**
     * Sends one event hit through the lazily created tracker, with all four fields set.
     */
    public void sendGAEvent(String category, String action, String label, long value) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }


    /**
     * Sends the event only for the given percentage of calls.
     * Samples are given as percent. 100 = 100% all the time, 10 = 10% 10 of 100, 1 = 1% 1 of 100.
     */
    public void sendGAEventWithSample(String category, String action, String label, long value, int sample) {
        // nextInt(100) yields 0 to 99, so a sample of 10 passes for ten of the hundred values; 100
        // or more always sends and 0 or less never does.
        Random rand = new Random();
        int n = rand.nextInt(100);
        if (n < sample) {
            // The sample rate is appended to the label, so label "Open" with sample 10 is sent as
            // "Open_S_10", which keeps sampled hits apart from full-rate ones.
            sendGAEvent(category, action, label + "_S_" + sample, value);
        }
    }

    /**
     * Same as sendGAEvent plus one custom metric at the given index; synchronized on this
     * application object like the other tracker senders.
     */
    public synchronized void sendGAEventWithMetric(String category, String action, String label, long value, int metricNumber, float metricValue) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .setCustomMetric(metricNumber, metricValue)
                .build());
    }

    /**
     * Sends an event hit that carries only the custom dimension, since Google Analytics attaches
     * dimensions to hits rather than storing them by themselves.
     */
    public synchronized void setGADimension(int dimensionIndex, String dimensionValue) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCustomDimension(dimensionIndex, dimensionValue)
                .build());
    }

    /**
     * Order matters: collection is enabled, the event logged, then collection disabled again, so
     * the explicit event goes through even when the server switch blocks auto-collected events.
     */
    public void sendFirebaseEvent(String name, Bundle params) {
        if (ServerConfiguredSwitch.isFirebaseAutoCollectedEventsBlocked()) {
            setFirebaseAnalyticsCollectionEnabled(true);
        }

        mFirebaseAnalytics.logEvent(name, params);

        // The switch is read again rather than reused from the first check, so if it changed in
        // between, collection is left as the new value dictates.
        if (ServerConfiguredSwitch.isFirebaseAutoCollectedEventsBlocked()) {
            setFirebaseAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * Uses the same enable, act, disable sequence as sendFirebaseEvent so user properties are
     * recorded while auto-collection stays blocked.
     */
    public void setFirebaseUserProperties(String name, String value) {
        if (ServerConfiguredSwitch.isFirebaseAutoCollectedEventsBlocked()) {
            setFirebaseAnalyticsCollectionEnabled(true);
        }

        mFirebaseAnalytics.setUserProperty(name, value);

        if (ServerConfiguredSwitch.isFirebaseAutoCollectedEventsBlocked()) {
            setFirebaseAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * Passes the screen name as both the screen name and the class override.
     */
    public void setFirebaseScreenEvent(Activity activity, String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenName);
    }

    /**
     * Called directly by onCreate and by the two methods above; the flag stays as set until the
     * next call.
     */
    public void setFirebaseAnalyticsCollectionEnabled(boolean enabled) {
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    /**
     * Both shorter overloads default valueToSum to 1; the one-argument form also passes null
     * parameters.
     */
    public synchronized void sendFacebookAnalyticsEvent(String eventName) {
        sendFacebookAnalyticsEvent(eventName, null, 1);
    }

    public synchronized void sendFacebookAnalyticsEvent(String eventName, Bundle parameters) {
        sendFacebookAnalyticsEvent(eventName, parameters, 1);
    }

    /**
     * Creates the Facebook logger on first use; being synchronized on this object, two threads
     * cannot both create it.
     */
    public synchronized void sendFacebookAnalyticsEvent(String eventName, Bundle parameters, double valueToSum) {

        if (mFacebookLogger == null) {
            mFacebookLogger = AppEventsLogger.newLogger(this);
        }

        mFacebookLogger.logEvent(
                eventName,
                valueToSum,
                parameters);
    }

    /**
     * Same lazy creation as the sender above, exposed for callers that need the logger itself.
     */
    public synchronized AppEventsLogger getFacebookLogger() {
        if (mFacebookLogger == null) {
            mFacebookLogger = AppEventsLogger.newLogger(this);
        }
        return mFacebookLogger;
    }

    /**
     * Lazily creates the native ad provider; clearAdvertisement destroys it and clearWarehouses
     * drops it, after which this getter builds a fresh one.
     */
    public NativeAdProvider getNativeAdProvider() {
        if (mNativeAdProvider == null) {
            mNativeAdProvider = new NativeAdProvider();
            getAdConfig().isNativeAdEnabled();
        }

        return mNativeAdProvider;
    }

    public abstract DialogFragment getAppRaterDialog(String screenName);

    /**
     * The wrapper is named after the runtime class, so a subclass MyApp gets "MyApp"; every Volley
     * method in this class goes through this getter.
     */
    private VolleyWrapper getVolleyWrapper() {
        if (mVolleyWrapper == null) {
            mVolleyWrapper = new VolleyWrapper(this, getClass().getSimpleName());
        }

        return mVolleyWrapper;
    }

    /**
     * The screen name is the simple class name of the object passed in, so an instance of
     * ProfileFragment is logged as "ProfileFragment". Setting it on the tracker also applies it to
     * later hits from the same tracker.
     */
    public void logNavigation(Object screen) {
        Tracker tracker = getInstance().getTracker();

        tracker.setScreenName(screen.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Lazily created; clearAdvertisement and clearWarehouses set it to null, so a later call
     * starts from a fresh GlobalAdConfig.
     */
    public GlobalAdConfig getAdConfig() {
        if (mAdConfig == null) {
            mAdConfig = new GlobalAdConfig();
        }

        return mAdConfig;
    }


    /**
     * Lazily created; clearAdvertisement destroys it before dropping it, while clearWarehouses
     * only drops the reference.
     */
    public InterstitialAdBoard getInterstitialAdBoard() {
        if (mInterstitialAdBoard == null) {
            mInterstitialAdBoard = new InterstitialAdBoard();
        }

        return mInterstitialAdBoard;
    }

    /**
     * Lazily created; clearAdvertisement drops it so the next call starts with a new proxy.
     */
    public NativeAdStatisticsProxy getNativeAdStatisticsProxy() {
        if (mNativeAdStatisticsProxy == null) {
            mNativeAdStatisticsProxy = new NativeAdStatisticsProxy();
        }

        return mNativeAdStatisticsProxy;
    }

    /**
     * Can return the value cached from an earlier run, or null, until the background fetch started
     * in onCreate has finished.
     */
    public String getGoogleAdvertisingId() {
        return mGoogleAdvertisingId;
    }

    /**
     * Loads the last known ID from persistent preferences first, so getGoogleAdvertisingId has a
     * value right away, then refreshes it off the main thread.
     */
    private void initializeGoogleAdvertisingId() {
        mGoogleAdvertisingId = getPersistentSharedPreferencesManager().getString("advertising_id", null);

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // Measures how long the ID lookup takes; the elapsed milliseconds are sent as a
                // Google Analytics timing hit whether the lookup succeeds or fails.
                long timeBeforeFetch = System.currentTimeMillis();

                String advertisingId = null;
                // Catching Throwable means any failure in the lookup is only reported as
                // fetchTimeFail and leaves advertisingId null instead of crashing the background
                // thread.
                try {
                    advertisingId = ContextUtils.getGoogleAdvertisingId(VLCoreApplication.this);
                    long deltaTime = System.currentTimeMillis() - timeBeforeFetch;

                    getTracker().send(new HitBuilders.TimingBuilder()
                            .setCategory("Debug")
                            .setValue(deltaTime)
                            .setVariable("advertisingId")
                            .setLabel("fetchTimeSuccess")
                            .build());

                } catch (Throwable error) {

                    long deltaTime = System.currentTimeMillis() - timeBeforeFetch;
                    getTracker().send(new HitBuilders.TimingBuilder()
                            .setCategory("Debug")
                            .setValue(deltaTime)
                            .setVariable("advertisingId")
                            .setLabel("fetchTimeFail")
                            .build());
                }
                // Null here means the fetch failed or produced no ID; onPostExecute then keeps the
                // cached value.
                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // Runs on the main thread; a failed fetch falls back to the previously cached ID,
                // so a known ID is never replaced with null. If neither exists, null is stored and
                // passed on.
                if (advertisingId == null) {
                    advertisingId = mGoogleAdvertisingId;
                }
                mGoogleAdvertisingId = advertisingId;
                // Persisting here lets the next cold start read this ID before its own fetch
                // completes.
                getPersistentSharedPreferencesManager().putString("advertising_id", advertisingId);

                VolleyWrapper volleyWrapper = getVolleyWrapper();
                // The wrapper receives the final ID only after the fetch, so requests built before
                // this point use whatever value the wrapper already had.
                volleyWrapper.refreshAdvertisingId(advertisingId);
            }
        };
        // Started on the main thread during onCreate; results come back through onPostExecute.
        asyncTask.execute(new Void[0]);
    }

    /**
     * Sign-out sequence: stops Smart Lock auto sign-in, wipes session preferences and network
     * state, cancels every notification, destroys warehouses, then signs out of Facebook and
     * Firebase Auth UI. Persistent preferences and the two ad managers are left in place.
     */
    public void logout() {
        mSmartLockAutoSignIn = false;
        // Only the session file is cleared; the persistent file, including advertising_id,
        // survives.
        getSessionSharedPreferencesManager().clear();
        clearVolley();
        AdStatTracker.clearScreenView();

        // Cancels all notifications this app has posted, so none remain tied to the signed-out
        // account.
        NotificationManager nManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();

        // Runs before the Facebook token is cleared; warehouse teardown happens while the session
        // is still nominally active.
        clearWarehouses();
        AccessToken.setCurrentAccessToken(null);

        // Clears the Facebook access token and login state, then signs out of Firebase Auth UI,
        // which runs asynchronously for this context.
        LoginManager.getInstance().logOut();
        AuthUI.getInstance().signOut(this);
    }

    /**
     * Drops the three ad references without calling destroy on them; restartApplication calls
     * clearAdvertisement first, which does destroy them. Then tears down every warehouse factory.
     */
    private void clearWarehouses() {
        // The next getter call for each of these three builds a fresh instance.
        mInterstitialAdBoard = null;
        mNativeAdProvider = null;
        mAdConfig = null;

        // The factories in this first group are called without a null check, so a subclass must
        // return a non-null object from each of these getters.
        getMessageBoxWarehouseFactory().destroy();
        getFriendWarehouseFactory().destroy();
        getFriendRequestsWarehouseFactory().destroy();
        getFavoritePeopleWarehouseFactory().destroy();
        getVisitorsWarehouseFactory().destroy();
        getNotificationWarehouseFactory().destroy();
        getMeetNewFriendsWarehouseFactory().destroy();
        getSuggestionWarehouseFactory().destroy();
        getPhotosWarehouseFactory().destroy();
        getProfileWarehouseFactory().destroy();
        getCommentWarehouseFactory().destroy();
        getSearchFriendWarehouseFactory().destroy();
        getFacebookPhotosWarehouseFactory().destroy();
        getLikesWarehouseFactory().destroy();
        // From here on each getter is checked for null before use, so a subclass may return null
        // when the app has no such warehouse. Each getter is called twice, so it should return the
        // same object both times.
        if (getPhotoStreamWarehouseFactory() != null) {
            getPhotoStreamWarehouseFactory().destroy();
        }
        if (getNewsFeedWarehouseFactory() != null) {
            getNewsFeedWarehouseFactory().destroy();
        }
        if (getWallWarehouseFactory() != null) {
            getWallWarehouseFactory().destroy();
        }
        if (getFavoritePhotosWarehouseFactory() != null) {
            getFavoritePhotosWarehouseFactory().destroy();
        }
        if (getPhotoStreamCommentWarehouseFactory() != null) {
            getPhotoStreamCommentWarehouseFactory().destroy();
        }
        if (getTrendingPhotosWarehouseFactory() != null){
            getTrendingPhotosWarehouseFactory().destroy();
        }
        if(getInstagramPhotosWarehouseFactory() != null){
            getInstagramPhotosWarehouseFactory().destroy();
        }
        if (getBlockedUserWarehouseFactory() != null) {
            getBlockedUserWarehouseFactory().destroy();
        }
    }

    /**
     * Each subclass decides how these factories are stored and created; clearWarehouses calls
     * every one of them.
     */
    public abstract NewsFeedWarehouseFactory getNewsFeedWarehouseFactory();

    public abstract SearchFriendWarehouseFactory getSearchFriendWarehouseFactory();

    public abstract FavoritePhotosWarehouseFactory getFavoritePhotosWarehouseFactory();

    public abstract FriendRequestsWarehouseFactory getFriendRequestsWarehouseFactory();

    public abstract FavoritePeopleWarehouseFactory getFavoritePeopleWarehouseFactory();

    public abstract VisitorsWarehouseFactory getVisitorsWarehouseFactory();

    public abstract WallWarehouseFactory getWallWarehouseFactory();

    public abstract NotificationWarehouseFactory getNotificationWarehouseFactory();

    public abstract FriendsWarehouseFactory getFriendWarehouseFactory();

    public abstract MessageBoxWarehouseFactory getMessageBoxWarehouseFactory();

    public abstract SuggestionWarehouseFactory getSuggestionWarehouseFactory();

    public abstract PhotosWarehouseFactory getPhotosWarehouseFactory();

    public abstract CommentWarehouseFactory getCommentWarehouseFactory();

    public abstract ProfileWarehouseFactory getProfileWarehouseFactory();

    public abstract MeetNewFriendsWarehouseFactory getMeetNewFriendsWarehouseFactory();

    /**
     * May return null, since clearWarehouses checks it before destroying.
     */
    public abstract PhotoStreamWarehouseFactory getPhotoStreamWarehouseFactory();

    public abstract CommentWarehouseFactory getPhotoStreamCommentWarehouseFactory();

    public abstract TrendingPhotosWarehouseFactory getTrendingPhotosWarehouseFactory();

    public abstract LikesWarehouseFactory getLikesWarehouseFactory();

    public abstract BlockedUsersWarehouseFactory getBlockedUserWarehouseFactory();

    /**
     * Lazily created here, so clearWarehouses always gets a non-null factory; if none existed,
     * that call creates one only to destroy it.
     */
    public FacebookPhotosWarehouseFactory getFacebookPhotosWarehouseFactory() {
        if (mFacebookPhotosWarehouseFactory == null) {
            mFacebookPhotosWarehouseFactory = new FacebookPhotosWarehouseFactory();
        }

        return mFacebookPhotosWarehouseFactory;
    }

    /**
     * Same lazy creation as the Facebook photos factory, so the null check in clearWarehouses
     * never skips it.
     */
    public InstagramPhotosWarehouseFactory getInstagramPhotosWarehouseFactory() {
        if (mInstagramPhotosWarehouseFactory == null) {
            mInstagramPhotosWarehouseFactory = new InstagramPhotosWarehouseFactory();
        }

        return mInstagramPhotosWarehouseFactory;
    }

    /**
     * An Application context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK when
     * starting an activity from such a context; adding it here lets any code start activities
     * through getInstance. The caller's Intent object is changed in place.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent, options);
    }

    /**
     * Each intent in the array gets the flag before the batch is started, for the same reason as
     * startActivity.
     */
    @Override
    public void startActivities(Intent[] intents) {
        for (Intent intent : intents) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        for (Intent intent : intents) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivities(intents, options);
    }

    /**
     * Destroys ad objects first, then the warehouses; the embeddable and interstitial managers and
     * the statistics logger stay built.
     */
    public void restartApplication() {
        clearAdvertisement();
        clearWarehouses();
    }

    /**
     * Unlike clearWarehouses, this destroys the ad board and native provider before dropping them;
     * the null checks keep it safe to call when they were never created.
     */
    public void clearAdvertisement() {
        if (mInterstitialAdBoard != null) {
            mInterstitialAdBoard.destroy();
            mInterstitialAdBoard = null;
        }

        if (mNativeAdProvider != null) {
            mNativeAdProvider.destroy();
            mNativeAdProvider = null;
        }

        // The config and statistics proxy have no destroy call and are only dropped, so the next
        // getter builds fresh ones.
        mAdConfig = null;
        mNativeAdStatisticsProxy = null;
    }

    /**
     * True after onCreate and false once logout has run.
     */
    public boolean isSmartLockAutoSignIn() {
        return mSmartLockAutoSignIn;
    }

    /**
     * Returns the value the field was initialized with, since nothing else in the shown code
     * assigns it.
     */
    public String getAdwordsConversionReporterId() {
        return mAdwordsConversionReporterId;
    }

    /**
     * Sends a new-SDK ad event to the SDK's statistics collector (at VLCoreSDK.apiBaseUrl), which
     * posts its stored batch at ten events or at once when immediate.
     */
    private void postNewSdkStat(String adBoard, String provider, String placementId, String event, boolean immediate) {
        // Created on first use with a PostAdState aimed at the SDK's API base URL; later calls
        // reuse the same logger and its batch.
        if (mAdStatisticsLogger == null) {
            mAdStatisticsLogger = new AdvertisementStatisticsLogger(this, new PostAdState(VLCoreSDK.apiBaseUrl));
        }
        // The numeric argument is always 0, the user ID comes from session preferences, the ad ID
        // is the current cached value and may be null, and each event is tagged with the single
        // label "NEW_SDK".
        mAdStatisticsLogger.logEvent(adBoard, 0, provider, placementId, getSessionSharedPreferencesManager().getUserId(),
                getGoogleAdvertisingId(), getString(VLCoreSDK.string.native_ad_stats_app_name), getAdConfig().getVersion(),
                event, immediate, Collections.singletonList("NEW_SDK"));
    }

    /**
     * Built once and cached: the try path parses configuration/newSdkEmbeddableAdConfig.json, and
     * any exception switches to a hardcoded manager. Either way the same listener reports clicks
     * and impressions.
     */
    public EmbeddableAdManager getEmbeddableAdManager() {
        if (mEmbeddableAdManager == null) {

            // Load and load-failure callbacks do nothing; only clicks and impressions are
            // reported.
            EmbeddableAdManagerListener listener = new EmbeddableAdManagerListener() {
                @Override
                public void onAdLoaded(VLEmbeddableAd ad) {

                }

                @Override
                public void onAdFailedToLoad() {

                }

                // Each click is reported twice, to the native ad statistics proxy and to the
                // new-SDK logger, both non-immediate, so they wait for the logger's batch.
                @Override
                public void onAdClicked(String fromTo, VLEmbeddableAd ad) {
                    // The listener reaches the application through getInstance rather than the
                    // enclosing instance; both are the same object once onCreate has run.
                    VLCoreApplication.getInstance().getNativeAdStatisticsProxy().registerNativeAdEvent(
                            fromTo,
                            0,
                            ad.getProvider(),
                            ad.getPlacementId(),
                            "CLICK",
                            false,
                            "NEW_SDK");
                    // fromTo is passed through as the ad board name, so reports are grouped by the
                    // screen that showed the ad.
                    VLCoreApplication.getInstance().postNewSdkStat(fromTo, ad.getProvider(), ad.getPlacementId(), "CLICK", false);
                }

                @Override
                public void onAdImpression(String fromTo, VLEmbeddableAd ad) {
                    VLCoreApplication.getInstance().getNativeAdStatisticsProxy().registerNativeAdEvent(
                            fromTo,
                            0,
                            ad.getProvider(),
                            ad.getPlacementId(),
                            "IMPRESSION",
                            false,
                            "NEW_SDK");
                    VLCoreApplication.getInstance().postNewSdkStat(fromTo, ad.getProvider(), ad.getPlacementId(), "IMPRESSION", false);
                }
            };

            // Any exception from reading the asset, building the context or parsing lands in the
            // catch below and selects the hardcoded setup instead.
            try {
                // readJSONAsset turns every read or JSON failure into a RuntimeException, which
                // the catch below handles.
                JSONObject config = readJSONAsset("configuration/newSdkEmbeddableAdConfig.json");
                // The parser context knows only AdMob banner definitions and weighted-random
                // methodologies; entries needing another parser make parse throw and trigger the
                // fallback.
                ParserContext parserContext = new ParserContext.Builder()
                        .withAdDefinitionConfigParser(AdmobBannerAdDefinitionConfigParser.JsonKeys.getEVALUATOR(), new AdmobBannerAdDefinitionConfigParser())
                        .withPublishingMethodologyFactoryConfigParser(WeightedRandomPublishingMethodologyFactoryParser.JsonHelpers.getEVALUATOR(), new WeightedRandomPublishingMethodologyFactoryParser<EmbeddableAdPublishingOption>())
                        .withPublishingOptionConfigParser(new Function1<JSONObject, Boolean>() {
                            // Accepts every publishing-option JSON object, so each one is handed
                            // to EmbeddableAdPublishingOptionConfigParser.
                            @Override
                            public Boolean invoke(JSONObject json) {
                                return true;
                            }
                        }, new EmbeddableAdPublishingOptionConfigParser())
                        .build();

                // Kept in a final local so the CACHED storage lambda below can read the ad
                // definitions this same builder has collected.
                final EmbeddableAdManagerParser.Builder parserBuilder = new EmbeddableAdManagerParser.Builder();
                mEmbeddableAdManager = parserBuilder
                        // A "CACHED" storage keeps the ads of its placement loaded ahead, as its values say.
                        .withStorageBuilder("CACHED", json -> new CachedAdStorage(this,
                                new EmbeddableAdPublishingOption("ADMOB", "BANNER", json.optString("placementId"), "EMBED"),
                                new AdmobBannerLoader(null), (CachedAdStorageConfiguration) new AdStorageConfigurationBuilder().build(json),
                                parserBuilder.getAdDefinitions(), Dispatchers.getDefault()))
                        .withAdLoader(new Function1<EmbeddableAdDefinition, Boolean>() {
                            // Sends only definitions whose provider is "ADMOB" and type is
                            // "BANNER" to the AdMob banner loader.
                            @Override
                            public Boolean invoke(EmbeddableAdDefinition ad) {
                                return ad.getProvider().equals("ADMOB")
                                        && ad.getType().equals("BANNER");
                            }
                        }, new AdmobBannerLoader(null))
                        .withPresenter(new IPresenterConditionEvaluator<EmbeddableAdPublishingOption>() {
                            // Options with style "EMBED" are presented by the generic embeddable
                            // presenter.
                            @Override
                            public boolean evaluate(EmbeddableAdPublishingOption option) {
                                return option.getStyle().equals("EMBED");
                            }
                        }, new GenericEmbeddableAdPresenter())
                        .withListener(listener)
                        .build()
                        .parse(config, parserContext);

            } catch (Exception e) {

                // Fallback used when the JSON path throws. create builds a new methodology on each
                // call, so the four screens below share the factory but not the methodology
                // instance.
                IPublishingMethodologyFactory<EmbeddableAdPublishingOption> publishingMethodologyFactory = new IPublishingMethodologyFactory<EmbeddableAdPublishingOption>() {
                    @Override
                    public PublishingMethodology<EmbeddableAdPublishingOption> create() {

                        // Both options are AdMob embedded banners; the first carries weight 5000.0
                        // and the second 100.0.
                        WeightedRandomPublishingMethodology<EmbeddableAdPublishingOption> methodology = new WeightedRandomPublishingMethodology.Builder<EmbeddableAdPublishingOption>()
                                .withOption(5000.0, new EmbeddableAdPublishingOption(
                                        "ADMOB",
                                        "BANNER",
                                        "ca-app-pub-0000000000000000/0000000001",
                                        "EMBED"))
                                .withOption(100.0, new EmbeddableAdPublishingOption(
                                        "ADMOB",
                                        "BANNER",
                                        "ca-app-pub-0000000000000000/0000000002",
                                        "EMBED"))
                                .build();
                        return methodology;
                    }
                };

                // Registers both banner placements as SMART_BANNER definitions with the same
                // loader and presenter rules as the JSON path, but no CACHED storage builder is
                // registered here.
                mEmbeddableAdManager = new EmbeddableAdManager.Builder()
                        .withAd(new AdmobBannerAdDefinition("ADMOB", "BANNER", "ca-app-pub-0000000000000000/0000000001", "SMART_BANNER", null, null, null, null, null, null, null))
                        .withAd(new AdmobBannerAdDefinition("ADMOB", "BANNER", "ca-app-pub-0000000000000000/0000000002", "SMART_BANNER", null, null, null, null, null, null, null))
                        .withAdLoader(new Function1<EmbeddableAdDefinition, Boolean>() {
                            @Override
                            public Boolean invoke(EmbeddableAdDefinition ad) {
                                return ad.getProvider().equals("ADMOB")
                                        && ad.getType().equals("BANNER");
                            }
                        }, new AdmobBannerLoader(null))
                        .withPresenter(new IPresenterConditionEvaluator<EmbeddableAdPublishingOption>() {
                            @Override
                            public boolean evaluate(EmbeddableAdPublishingOption option) {
                                return option.getStyle().equals("EMBED");
                            }
                        }, new GenericEmbeddableAdPresenter())
                        .withPublishingMethodologyFactory(
                                "SCREEN_NOTIFICATIONS",
                                publishingMethodologyFactory)
                        .withPublishingMethodologyFactory(
                                "SCREEN_MESSAGES",
                                publishingMethodologyFactory)
                        .withPublishingMethodologyFactory(
                                "SCREEN_MEET_NEW_FRIENDS",
                                publishingMethodologyFactory)
                        .withPublishingMethodologyFactory(
                                "SCREEN_VISITORS",
                                publishingMethodologyFactory)
                        .withListener(listener)
                        .build();
            }
        }

        return mEmbeddableAdManager;
    }

    /**
     * Built once and cached, in the same JSON-first, hardcoded-fallback pattern as
     * getEmbeddableAdManager; a debug listener is attached to whichever manager results.
     */
    public InterstitialManager getInterstitialManager() {
        if (mInterstitialManager == null) {

            // As for embeddable ads, load callbacks are empty; impressions and clicks are
            // reported, and here all are marked immediate under the board name "ANY".
            InterstitialManagerListener listener = new InterstitialManagerListener() {
                @Override
                public void onAdLoaded(VLInterstitial ad) {
                }

                @Override
                public void onAdFailedToLoad() {
                }

                @Override
                public void onAdImpression(VLInterstitial ad) {
                    // Any provider other than "ADMOB" is labeled "Facebook" in the Google
                    // Analytics and Flurry events.
                    String from = "Facebook";
                    if (ad.getProvider().equals("ADMOB")) {
                        from = "AdMob";
                    }

                    // The impression is reported to four places in turn: a Google Analytics event
                    // with value 1, a Flurry event with the same From label, the native ad
                    // statistics proxy and the new-SDK logger.
                    VLCoreApplication.getInstance().sendGAEvent(
                            "Ads",
                            "InterstitialShown",
                            from,
                            1);

                    VLCoreApplication.getInstance().sendFlurryEvent(
                            "AdInterstitialShown",
                            "From",
                            from);

                    VLCoreApplication.getInstance().getNativeAdStatisticsProxy().registerNativeAdEvent(
                            "ANY",
                            0,
                            ad.getProvider(),
                            ad.getPlacementId(),
                            "IMPRESSION",
                            true,
                            "NEW_SDK");
                    // immediate is true, so per the logger's rule this impression is posted at
                    // once rather than waiting for a batch of ten.
                    VLCoreApplication.getInstance().postNewSdkStat("ANY", ad.getProvider(), ad.getPlacementId(), "IMPRESSION", true);
                }

                @Override
                public void onAdClicked(VLInterstitial ad) {
                    // Clicks skip Google Analytics and Flurry and go only to the two statistics
                    // paths, also immediate.
                    VLCoreApplication.getInstance().getNativeAdStatisticsProxy().registerNativeAdEvent(
                            "ANY",
                            0,
                            ad.getProvider(),
                            ad.getPlacementId(),
                            "CLICK",
                            true,
                            "NEW_SDK");
                    VLCoreApplication.getInstance().postNewSdkStat("ANY", ad.getProvider(), ad.getPlacementId(), "CLICK", true);
                }
            };

            // Any exception from reading or parsing the asset switches to the hardcoded manager in
            // the catch below.
            try {
                JSONObject config = readJSONAsset("configuration/newSdkInterstitialAdConfig.json");
                // Registers definition parsers for AdMob and Facebook interstitials plus the
                // weighted-random methodology parser; configuration needing anything else makes
                // parse throw.
                ParserContext parserContext = new ParserContext.Builder()
                        .withAdDefinitionConfigParser(AdmobInterstitialAdDefinitionConfigParser.JsonKeys.getEVALUATOR(), new AdmobInterstitialAdDefinitionConfigParser())
                        .withAdDefinitionConfigParser(FacebookInterstitialAdDefinitionConfigParser.Companion.getEVALUATOR(), new FacebookInterstitialAdDefinitionConfigParser())
                        .withPublishingMethodologyFactoryConfigParser(WeightedRandomPublishingMethodologyFactoryParser.JsonHelpers.getEVALUATOR(), new WeightedRandomPublishingMethodologyFactoryParser<InterstitialPublishingOption>())
                        .withPublishingOptionConfigParser(new Function1<JSONObject, Boolean>() {
                            // Accepts every publishing-option JSON object, so each is parsed by
                            // InterstitialPublishingOptionConfigParser.
                            @Override
                            public Boolean invoke(JSONObject jsonObject) {
                                return true;
                            }
                        }, new InterstitialPublishingOptionConfigParser())
                        .build();


                // Loaders are matched by provider alone: "ADMOB" goes to the AdMob loader and
                // "FACEBOOK" to the Facebook loader.
                mInterstitialManager = new InterstitialManagerConfigParser.Builder()
                        .withAdLoader(new Function1<InterstitialAdDefinition, Boolean>() {
                            @Override
                            public Boolean invoke(InterstitialAdDefinition ad) {
                                return ad.getProvider().equals("ADMOB");
                            }
                        }, new AdmobInterstitialLoader())
                        .withAdLoader(new Function1<InterstitialAdDefinition, Boolean>() {
                            @Override
                            public Boolean invoke(InterstitialAdDefinition ad) {
                                return ad.getProvider().equals("FACEBOOK");
                            }
                        }, new FacebookInterstitialAdLoader())
                        .withListener(listener)
                        .build()
                        .parse(config, parserContext);

            } catch (Exception e) {

                // Fallback weights: the first Facebook and first AdMob placements carry 50.0 each,
                // and the two others 1.0 each.
                WeightedRandomPublishingMethodology<InterstitialPublishingOption> methodology = new WeightedRandomPublishingMethodology.Builder<InterstitialPublishingOption>()
                        .withOption(50.0, new InterstitialPublishingOption(
                                "FACEBOOK",
                                "000000000000000_0000000000000001",
                                false))
                        .withOption(50.0, new InterstitialPublishingOption(
                                "ADMOB",
                                "ca-app-pub-0000000000000000/0000000003",
                                false))
                        .withOption(1.0, new InterstitialPublishingOption(
                                "ADMOB",
                                "ca-app-pub-0000000000000000/0000000004",
                                false))
                        .withOption(1.0, new InterstitialPublishingOption(
                                "FACEBOOK",
                                "000000000000000_0000000000000002",
                                false))
                        .build();

                // Registers the same four placements as definitions so the loaders can match the
                // options above, and adds a fresh LoadingConditionManager that the JSON path does
                // not set explicitly.
                mInterstitialManager = new InterstitialManager.Builder()
                        .withAd(new AdmobInterstitialAdDefinition(
                                "ca-app-pub-0000000000000000/0000000003",
                                "ADMOB",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null))
                        .withAd(new AdmobInterstitialAdDefinition(
                                "ca-app-pub-0000000000000000/0000000004",
                                "ADMOB",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null))
                        .withAd(new FacebookInterstitialAdDefinition(
                                "FACEBOOK",
                                "000000000000000_0000000000000001"))
                        .withAd(new FacebookInterstitialAdDefinition(
                                "FACEBOOK",
                                "000000000000000_0000000000000002"))
                        .withAdLoader(new Function1<InterstitialAdDefinition, Boolean>() {
                            @Override
                            public Boolean invoke(InterstitialAdDefinition ad) {
                                return ad.getProvider().equals("FACEBOOK");
                            }
                        }, new FacebookInterstitialAdLoader())
                        .withAdLoader(new Function1<InterstitialAdDefinition, Boolean>() {
                            @Override
                            public Boolean invoke(InterstitialAdDefinition ad) {
                                return ad.getProvider().equals("ADMOB");
                            }
                        }, new AdmobInterstitialLoader())
                        .withPublishingMethodology(methodology)
                        .withLoadingConditionManager(new LoadingConditionManager())
                        .withListener(listener)
                        .build();
            }

            // Attached after either construction path; every debug callback, from event counts to
            // loading and cancellation, only forwards a message to AdLogger.showToast.
            mInterstitialManager.addDebugListener(new InterstitialManager.DebugListener() {
                @Override
                public InterstitialProcessor.DebugListener getInterstitialProcessorDebugListener() {
                    return new InterstitialProcessor.DebugListener() {
                        @Override
                        public void onEventCountIncreased(int i) {
                            AdLogger.showToast("Event count: " + i);
                        }

                        @Override
                        public AdProcessor.DebugListener<VLInterstitial, InterstitialPublishingOption> getAdProcessorDebugListener() {
                            return new AdProcessor.DebugListener<VLInterstitial, InterstitialPublishingOption>() {
                                @Override
                                public void onLoadingAd(InterstitialPublishingOption interstitialPublishingOption) {
                                    AdLogger.showToast("Loading ad: " + interstitialPublishingOption.getPlacementId());
                                }

                                @Override
                                public void onAdLoaded(VLInterstitial result, boolean isCancelled) {
                                    // A cancelled load still reports here but is not displayed,
                                    // which the message states.
                                    if (isCancelled) {
                                        AdLogger.showToast("Interstitial loaded but not displaying since it is cancelled");
                                    } else {
                                        AdLogger.showToast("Interstitial loaded " + result.getPlacementId());
                                    }
                                }

                                @Override
                                public void onLoadingAdCancelled() {
                                    AdLogger.showToast("Interstitial loading cancelled");
                                }

                                @Override
                                public void onNoMoreOptionsLeft() {
                                    AdLogger.showToast("No more options left to show interstitial");
                                }
                            };
                        }

                        @Override
                        public void onInterstitialBlocked() {
                            AdLogger.showToast("Interstitial Blocked");
                        }
                    };
                }
            });
        }


        return mInterstitialManager;
    }

    /**
     * Reads a file from the app's assets and parses it as one JSON object; any failure, including
     * a missing file, is rethrown as a RuntimeException without the original cause.
     */
    private JSONObject readJSONAsset(String path) {
        try {
            InputStream is = getInstance().getAssets().open(path);
            // The buffer is sized from available() and filled by a single read call, so the file
            // is taken in one pass without a loop.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes the bytes with the platform default charset before JSON parsing.
            String json = new String(buffer);
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject;
        } catch (Exception e) {
            // Both ad-manager getters catch this and switch to their hardcoded setups.
            throw new RuntimeException();
        }
    }


}
