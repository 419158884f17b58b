/*
 * Reads one banner entry from a JSON config object and checks such an entry before it is read.
 * validate runs checks through AdConfigValidator, appending "Fatal: " or "Warning: " lines to a
 * shared StringBuilder and adding native placement ids to a shared set. The constructor reads the
 * same keys with fixed defaults. Because it calls valueOf on the provider and style strings, a
 * missing or unknown name throws, so an entry should pass validate before it is constructed.
 */
package pelmelin.core.adconfig.banner.metadata;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.banner.BannerStyle;

public class BannerMetadata {
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_BANNER_STYLE = "bannerStyle";
    private static final String KEY_PLACEMENT_ID = "placementId";
    private static final String KEY_PUBLISHER_ID = "publisherId";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_USE_ON_REFRESH = "useOnRefresh";
    private static final String KEY_MIN_IMPRESSION = "minImpression";
    private static final String KEY_MAX_FAIL = "maxFail";
    private static final String KEY_MAX_CONSECUTIVE_FAIL = "maxConsecutiveFail";

    public final BannerAdProviderType provider;
    public final BannerStyle style;
    public final String placementId;
    public final int publisherId;
    public final String applicationPackage;
    public final boolean useOnRefresh;
    public final int minImpression;
    public final int maxFail;
    public final int maxConsecutiveFail;

    public BannerMetadata(JSONObject object) {
        // optString yields "" for a missing key, and valueOf("") throws IllegalArgumentException,
        // as does any name not in the enum.
        provider = BannerAdProviderType.valueOf(object.optString(KEY_PROVIDER));
        style = BannerStyle.valueOf(object.optString(KEY_BANNER_STYLE));
        placementId = object.optString(KEY_PLACEMENT_ID);
        // publisherId falls back to 0 and is not checked by validate.
        publisherId = object.optInt(KEY_PUBLISHER_ID, 0);
        // The package name is only read for WEB providers; every other provider gets null here.
        applicationPackage = provider == BannerAdProviderType.WEB ? object.optString(KEY_PACKAGE_NAME) : null;
        // When the key is absent, refresh defaults to true for NATIVE banners and false for WEB
        // banners.
        useOnRefresh = object.optBoolean(KEY_USE_ON_REFRESH,
                style == BannerStyle.NATIVE);
        minImpression = object.optInt(KEY_MIN_IMPRESSION, 0);
        // Both failure limits default to Integer.MAX_VALUE when the key is absent.
        maxFail = object.optInt(KEY_MAX_FAIL, Integer.MAX_VALUE);
        maxConsecutiveFail = object.optInt(KEY_MAX_CONSECUTIVE_FAIL, Integer.MAX_VALUE);
    }

    /**
     * Returns true only when provider, style and placementId all pass. The package name,
     * useOnRefresh and the three numeric limits can add warnings but never change the result.
     */
    public static boolean validate(JSONObject object, Set<String> nativePlacementIds, StringBuilder invalidMessage) {
        boolean providerCheck = AdConfigValidator.checkEnumKeyValidity(object, KEY_PROVIDER,
                BannerAdProviderType.class, "Fatal: ", invalidMessage);
        boolean providerSpecificCheck = false;
        if (providerCheck) {
            // valueOf is only reached after the enum check on the same key succeeded.
            switch (BannerAdProviderType.valueOf(object.optString(KEY_PROVIDER))) {
                // WEB has no break and falls through to default, so every valid provider sets
                // providerSpecificCheck; a missing package name never fails the entry.
                case WEB: {
                    // A missing package name is only a warning
                    AdConfigValidator.checkStringKeyValidity(object,
                            KEY_PACKAGE_NAME,
                            "Warning: ", invalidMessage);
                }
                default:
                    providerSpecificCheck = true;
                    break;
            }
        }
        // The check call sits before the && so the style is still checked and reported when the
        // provider already failed; the same holds for the placement id below.
        boolean checkBannerStyle = AdConfigValidator.checkEnumKeyValidity(object, KEY_BANNER_STYLE,
                BannerStyle.class, "Fatal: ", invalidMessage) && providerSpecificCheck;
        boolean checkPlacementId = AdConfigValidator.checkStringKeyValidity(object, KEY_PLACEMENT_ID,
                "Fatal: ", invalidMessage) && checkBannerStyle;
        if (checkPlacementId) {
            AdConfigValidator.checkBooleanKeyValidity(object, KEY_USE_ON_REFRESH,
                    BannerStyle.valueOf(object.optString(KEY_BANNER_STYLE)) == BannerStyle.NATIVE,
                    "Warning: ", invalidMessage);
        }
        // Only entries that passed every fatal check and are NATIVE record their placement id; a
        // repeated id collapses into one set element.
        if (checkPlacementId && BannerStyle.valueOf(object.optString(KEY_BANNER_STYLE)) == BannerStyle.NATIVE) {
           nativePlacementIds.add(object.optString(KEY_PLACEMENT_ID));
        }
        // These limits are checked whether or not the fatal checks passed.
        AdConfigValidator.checkIntegerKeyValidity(object, KEY_MIN_IMPRESSION,
                0, "Warning: ", invalidMessage);
        AdConfigValidator.checkIntegerKeyValidity(object, KEY_MAX_FAIL,
                Integer.MAX_VALUE, "Warning: ", invalidMessage);
        AdConfigValidator.checkIntegerKeyValidity(object, KEY_MAX_CONSECUTIVE_FAIL,
                Integer.MAX_VALUE, "Warning: ", invalidMessage);
        return checkPlacementId;
    }

    @Override
    public String toString() {
        // For example, placement "abc" with provider ADMOB prints as "abc@ADMOB".
        return placementId + "@" + provider;
    }
}
