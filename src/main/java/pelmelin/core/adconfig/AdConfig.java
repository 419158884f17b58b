/*
 * Holds the advertising settings parsed from one JSON configuration object and answers queries
 * about them. A subclass calls loadFromJSONObject to fill the fields from the JSON, using the
 * DEFAULT_ constants for absent flags, or disableAll to switch the features off with empty
 * collections; the getters then read those fields. getInterstitialFrequency is left to the
 * subclass and is called during loading to build the catch-all interstitial path. The native-ad
 * and interstitial sub-objects are read only when their enabled flag is true.
 */
package pelmelin.core.adconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.board.ListAdBoardConfiguration;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.board.StaticAdBoardConfiguration;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialPath;
import pelmelin.core.adconfig.interstitial.publish.InterstitialPublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.queue.NativeAdQueueConfig;

public abstract class AdConfig {

    protected static final String KEY_AD_VERSION = "version";
    protected static final String KEY_STATISTICS_ENABLED = "statisticsEnabled";
    protected static final String KEY_FORCE_STATS_BY_INTERSTITIAL_IMPRESSION = "forceStatsByInterstitialImpression";
    protected static final String KEY_BANNER_ENABLED = "bannerEnabled";

    protected static final String KEY_NATIVE_AD_ENABLED = "nativeAdEnabled";
    protected static final String KEY_NATIVE_AD_CONFIGURATION = "nativeAdConfiguration";
    protected static final String KEY_NATIVE_QUEUE_PREFS = "nativeAdQueuePrefs";
    protected static final String KEY_PROVIDER_LIMITS = "providerLimits";
    protected static final String KEY_NATIVE_AD_REFRESH_ENABLED = "nativeAdRefreshEnabled";
    protected static final String KEY_NATIVE_AD_REFRESHING_INTERVAL_SECONDS = "nativeAdRefreshingIntervalSeconds";
    protected static final String KEY_REFRESH_ON_SCROLL_ENABLED = "refreshOnScrollEnabled";
    protected static final String KEY_NATIVE_AD_TAGS = "nativeAdTags";
    protected static final String KEY_APP_OF_THE_DAY_PLACEMENT_ID = "appOfTheDayPlacementId";
    protected static final String KEY_APP_OF_THE_DAY_ENABLED = "appOfTheDayEnabled";

    protected static final String KEY_INTERSTITIAL_ENABLED = "interstitialEnabled";
    protected static final String KEY_INTERSTITIAL_FREQUENCY = "interstitialAdFrequency";
    protected static final String KEY_INTERSTITIAL_INTERVAL_SECONDS = "interstitialAdMinFrequencySecond";
    protected static final String KEY_INTERSTITIAL = "interstitial";
    protected static final String KEY_INTERSTITIAL_LIMIT = "limit";
    protected static final String KEY_INTERSTITIAL_DELAY = "interstitialDelay";
    protected static final String KEY_INTERSTITIAL_PATH = "paths";
    protected static final String KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY = "publishingMethodology";

    protected static final String KEY_AD_BOARDS = "adBoards";
    protected static final String KEY_AD_BOARD_ADDRESS = "adBoardAddress";

    protected static final String KEY_MEASURE_LOAD_TIME = "measureLoadTime";
    protected static final String KEY_BANNER_BUFFER_ENABLED = "bannerBufferEnabled";

    /**
     * Used for any provider group the JSON does not name, and returned by getProviderLimit for
     * groups that have no entry.
     */
    protected static final int DEFAULT_PROVIDER_LIMIT = 0;
    protected static final String DEFAULT_AD_VERSION = "";
    protected static final boolean DEFAULT_STATISTICS_ENABLED = true;
    protected static final boolean DEFAULT_FORCE_STATS_BY_INTERSTITIAL_IMPRESSION = true;
    protected static final boolean DEFAULT_BANNER_ENABLED = true;
    protected static final boolean DEFAULT_NATIVE_AD_ENABLED = true;
    protected static final boolean DEFAULT_NATIVE_AD_REFRESH_ENABLED = true;
    protected static final int DEFAULT_NATIVE_AD_REFRESH_INTERVAL_SECONDS = 10;
    protected static final boolean DEFAULT_REFRESH_ON_SCROLL_ENABLED = true;
    protected static final boolean DEFAULT_INTERSTITIAL_ENABLED = true;
    protected static final boolean DEFAULT_APP_OF_THE_DAY_ENABLED = true;

    protected static final boolean DEFAULT_MEASURE_LOAD_TIME = true;
    protected static final boolean DEFAULT_BANNER_BUFFER_ENABLED = false;

    private String version;
    private boolean statisticsEnabled;
    private boolean forceStatsByInterstitialImpression;
    private boolean bannerEnabled;
    private boolean nativeAdEnabled;
    private boolean interstitialEnabled;
    private boolean appOfTheDayEnabled;
    private boolean nativeAdRefreshEnabled;
    /**
     * Held in milliseconds, although the JSON gives seconds; loadFromJSONObject does the
     * conversion.
     */
    private long nativeAdRefreshingIntervalMs;
    private boolean refreshOnScrollEnabled;
    private String appOfTheDayPlacementId;
    private List<String> tags;
    private Map<Integer, Integer> providerLimits;
    private List<NativeAdQueueConfig> nativeQueuePreferences;
    private Map<StaticAdBoardAddress, StaticAdBoardConfiguration> staticAdBoardConfigurations;
    private Map<ListAdBoardAddress, ListAdBoardConfiguration> listAdBoardConfigurations;
    private List<InterstitialPath> interstitialPaths;
    private long interstitialClickDelay;
    private boolean measureLoadTime;
    private boolean bannerBufferEnabled;

    /**
     * Each collection is replaced by a new empty one first, so loading again discards earlier
     * entries instead of merging them. Scalar fields are overwritten, except that the native-ad
     * refresh fields and appOfTheDayPlacementId keep their previous values when native ads are
     * disabled.
     */
    protected void loadFromJSONObject(JSONObject jsonObject) {
        JSONObject providerLimitsJSON = new JSONObject();
        providerLimits = new HashMap<>();
        nativeQueuePreferences = new ArrayList<>();
        staticAdBoardConfigurations = new HashMap<>();
        listAdBoardConfigurations = new HashMap<>();
        interstitialPaths = new ArrayList<>();
        tags = new ArrayList<>();

        version = jsonObject.optString(KEY_AD_VERSION, DEFAULT_AD_VERSION);
        statisticsEnabled = jsonObject.optBoolean(KEY_STATISTICS_ENABLED, DEFAULT_STATISTICS_ENABLED);
        forceStatsByInterstitialImpression = jsonObject.optBoolean(KEY_FORCE_STATS_BY_INTERSTITIAL_IMPRESSION, DEFAULT_FORCE_STATS_BY_INTERSTITIAL_IMPRESSION);
        bannerEnabled = jsonObject.optBoolean(KEY_BANNER_ENABLED, DEFAULT_BANNER_ENABLED);
        nativeAdEnabled = jsonObject.optBoolean(KEY_NATIVE_AD_ENABLED, DEFAULT_NATIVE_AD_ENABLED);
        interstitialEnabled = jsonObject.optBoolean(KEY_INTERSTITIAL_ENABLED, DEFAULT_INTERSTITIAL_ENABLED);
        appOfTheDayEnabled = jsonObject.optBoolean(KEY_APP_OF_THE_DAY_ENABLED, DEFAULT_APP_OF_THE_DAY_ENABLED);
        measureLoadTime = jsonObject.optBoolean(KEY_MEASURE_LOAD_TIME, DEFAULT_MEASURE_LOAD_TIME);
        bannerBufferEnabled = jsonObject.optBoolean(KEY_BANNER_BUFFER_ENABLED, DEFAULT_BANNER_BUFFER_ENABLED);

        // This branch reads the nativeAdConfiguration object and its nativeAdQueuePrefs array
        // without null checks, so both must be present whenever native ads are enabled, which is
        // the default.
        if (nativeAdEnabled) {
            JSONObject nativeAdConfiguration = jsonObject.optJSONObject(KEY_NATIVE_AD_CONFIGURATION);
            nativeAdRefreshEnabled = nativeAdConfiguration.optBoolean(KEY_NATIVE_AD_REFRESH_ENABLED, DEFAULT_NATIVE_AD_REFRESH_ENABLED);
            // The multiplication is done in long, so a large number of seconds cannot overflow
            // int; the default of 10 seconds becomes 10000 ms.
            nativeAdRefreshingIntervalMs = nativeAdConfiguration.optInt(KEY_NATIVE_AD_REFRESHING_INTERVAL_SECONDS, DEFAULT_NATIVE_AD_REFRESH_INTERVAL_SECONDS) * 1000L;
            // Stored as true only when periodic refresh is also on.
            refreshOnScrollEnabled = nativeAdRefreshEnabled && nativeAdConfiguration.optBoolean(KEY_REFRESH_ON_SCROLL_ENABLED, DEFAULT_REFRESH_ON_SCROLL_ENABLED);

            JSONObject providerLimitsOrNull = nativeAdConfiguration.optJSONObject(KEY_PROVIDER_LIMITS);
            if (providerLimitsOrNull != null) {
                providerLimitsJSON = providerLimitsOrNull;
            }
            // Each group's limit comes from the JSON key equal to the enum name of the first type
            // met in that group, in values() order; later types of the same group are passed over
            // by the null check. For example, if types A and B both have group 2 and the JSON
            // holds only {"B": 5}, group 2 gets 0, not 5. Negative groups get no entry at all.
            for (NativeAdProviderType type : NativeAdProviderType.values()) {
                if (type.group >= 0 && providerLimits.get(type.group) == null) {
                    providerLimits.put(type.group, providerLimitsJSON.optInt(type.name(), DEFAULT_PROVIDER_LIMIT));
                }
            }
            // A missing placement id makes getString throw, which switches the feature off rather
            // than leaving it enabled without an id. When native ads are disabled this block is
            // skipped, so the flag keeps its JSON value and no id is read.
            if (appOfTheDayEnabled) {
                try {
                    appOfTheDayPlacementId = nativeAdConfiguration.getString(KEY_APP_OF_THE_DAY_PLACEMENT_ID);
                } catch (JSONException e) {
                    appOfTheDayEnabled = false;
                }
            }

            JSONArray nativeQueuePrefs = nativeAdConfiguration.optJSONArray(KEY_NATIVE_QUEUE_PREFS);
            for (int i = 0; i < nativeQueuePrefs.length(); i++) {
                NativeAdQueueConfig nativeAdQueueConfig = NativeAdQueueConfig.fromJSONObject(nativeQueuePrefs.optJSONObject(i));
                nativeQueuePreferences.add(nativeAdQueueConfig);
            }
        }

        // The adBoards array must be present. A board's address may be a JSON array of names or a
        // single string, and a single string is wrapped into a one-element array so that both
        // forms share the loop below.
        JSONArray adBoards = jsonObject.optJSONArray(KEY_AD_BOARDS);
        for (int i = 0; i < adBoards.length(); i++) {
            JSONObject adBoard = adBoards.optJSONObject(i);
            JSONArray addressArray = adBoard.optJSONArray(KEY_AD_BOARD_ADDRESS);
            if (addressArray == null) {
                addressArray = new JSONArray();
                addressArray.put(adBoard.optString(KEY_AD_BOARD_ADDRESS));
            }
            for (int j = 0; j < addressArray.length(); j++) {
                String adBoardAddress = addressArray.optString(j);
                // Each name is tried as a ListAdBoardAddress first. valueOf throws
                // IllegalArgumentException for an unknown name, and the name is then tried as a
                // StaticAdBoardAddress, whose own exception is not caught and leaves this method.
                // The board is parsed once per address, and a later board naming the same address
                // replaces the earlier one.
                try {
                    ListAdBoardAddress address = ListAdBoardAddress.valueOf(adBoardAddress);
                    listAdBoardConfigurations.put(address, ListAdBoardConfiguration.fromJSONObject(adBoard));
                } catch (IllegalArgumentException ignored) {
                    StaticAdBoardAddress address = StaticAdBoardAddress.valueOf(adBoardAddress);
                    staticAdBoardConfigurations.put(address, StaticAdBoardConfiguration.fromJSONObject(adBoard));
                }
            }
        }

        // When interstitials are enabled, the interstitial object and its paths array must be
        // present.
        if (interstitialEnabled) {
            JSONObject interstitialObject = jsonObject.optJSONObject(KEY_INTERSTITIAL);
            interstitialClickDelay = interstitialObject.optLong(KEY_INTERSTITIAL_DELAY, 0);

            JSONArray paths = interstitialObject.optJSONArray(KEY_INTERSTITIAL_PATH);
            for (int i = 0; i < paths.length(); i++) {
                InterstitialPath path = new InterstitialPath(paths.optJSONObject(i));
                interstitialPaths.add(path);
            }

            // A missing, zero or negative limit becomes Integer.MAX_VALUE, so a limit of 0 or -3
            // is stored the same way as an absent limit.
            int limit = interstitialObject.optInt(KEY_INTERSTITIAL_LIMIT, Integer.MAX_VALUE);
            if (limit <= 0) {
                limit = Integer.MAX_VALUE;
            }

            InterstitialPublishingMethodologyConfiguration publishingMethodology = InterstitialPublishingMethodologyConfiguration.fromJSONObject(interstitialObject.optJSONObject(KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY));
            // A catch-all path from ANY to ANY is appended after the configured paths. It uses the
            // subclass's getInterstitialFrequency, the limit computed above and the parsed
            // publishing methodology.
            interstitialPaths.add(new InterstitialPath(StaticAdBoardAddress.ANY, StaticAdBoardAddress.ANY, getInterstitialFrequency(), limit, null, publishingMethodology));
        }

        JSONArray tagsJSONArray = jsonObject.optJSONArray(KEY_NATIVE_AD_TAGS);
        if (tagsJSONArray != null) {
            for (int i = 0; i < tagsJSONArray.length(); i++) {
                tags.add(tagsJSONArray.optString(i));
            }
        }
    }

    /**
     * Sets the flags shown here to false and gives each collection a new empty instance, so the
     * list getters return empty lists rather than null, and board lookups fall back to blank
     * configurations.
     */
    protected void disableAll() {
        version = DEFAULT_AD_VERSION;
        statisticsEnabled = false;
        forceStatsByInterstitialImpression = false;
        bannerEnabled = false;
        nativeAdEnabled = false;
        interstitialEnabled = false;
        appOfTheDayEnabled = false;
        nativeAdRefreshEnabled = false;
        nativeAdRefreshingIntervalMs = 4611686018427387903L;
        refreshOnScrollEnabled = false;
        appOfTheDayPlacementId = "";
        tags = new ArrayList<>();
        providerLimits = new HashMap<>();
        nativeQueuePreferences = new ArrayList<>();
        staticAdBoardConfigurations = new HashMap<>();
        listAdBoardConfigurations = new HashMap<>();
        interstitialPaths = new ArrayList<>();
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public abstract int getInterstitialFrequency();

    public boolean isNativeAdEnabled() {
        return nativeAdEnabled;
    }

    public List<NativeAdQueueConfig> getNativeQueuePreferences() {
        return nativeQueuePreferences;
    }

    /**
     * Linear search that returns the first config whose placementID equals the argument, or null
     * when none matches.
     */
    public NativeAdQueueConfig getNativeQueuePreference(String placementId) {
        for (NativeAdQueueConfig nativeAdQueueConfig : nativeQueuePreferences) {
            if (nativeAdQueueConfig.placementID.equals(placementId)) {
                return nativeAdQueueConfig;
            }
        }
        return null;
    }

    /**
     * For a group with no entry, get returns null, and unboxing that to int throws
     * NullPointerException, which the catch turns into DEFAULT_PROVIDER_LIMIT. For example, an
     * unlisted group 9 yields 0.
     */
    public int getProviderLimit(int providerGroup) {
        try {
            return providerLimits.get(providerGroup);
        } catch (Exception e) {
            return DEFAULT_PROVIDER_LIMIT;
        }
    }

    public boolean isNativeAdRefreshEnabled() {
        return nativeAdRefreshEnabled;
    }

    public long getNativeAdRefreshingIntervalMs() {
        return nativeAdRefreshingIntervalMs;
    }

    /**
     * Checks both flags, so this reads false whenever periodic refresh is off.
     */
    public boolean isRefreshOnScrollEnabled() {
        return nativeAdRefreshEnabled && refreshOnScrollEnabled;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list alter this configuration.
     * After a load with interstitials enabled, its last element is the catch-all path.
     */
    public List<InterstitialPath> getInterstitialPaths() {
        return interstitialPaths;
    }

    public boolean isAppOfTheDayEnabled() {
        return appOfTheDayEnabled;
    }

    public String getAppOfTheDayPlacementId() {
        return appOfTheDayPlacementId;
    }

    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    public boolean isForceStatsByInterstitialImpression() {
        return forceStatsByInterstitialImpression;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getVersion() {
        return version;
    }

    public long getInterstitialClickDelay() {
        return interstitialClickDelay;
    }

    /**
     * Never returns null: an address with no board gets StaticAdBoardConfiguration's blank
     * configuration, and list addresses below get the same kind of fallback.
     */
    public StaticAdBoardConfiguration getAdBoardConfiguration(StaticAdBoardAddress address) {
        StaticAdBoardConfiguration configuration = staticAdBoardConfigurations.get(address);
        return configuration == null ? StaticAdBoardConfiguration.blankConfiguration() : configuration;
    }

    public ListAdBoardConfiguration getAdBoardConfiguration(ListAdBoardAddress address) {
        ListAdBoardConfiguration configuration = listAdBoardConfigurations.get(address);
        return configuration == null ? ListAdBoardConfiguration.blankConfiguration() : configuration;
    }

    public boolean isMeasureLoadTime() {
        return measureLoadTime;
    }

    public boolean isBannerBufferEnabled() {
        return bannerBufferEnabled;
    }
}
