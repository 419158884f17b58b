/*
 * Base type and entry point for static ad boards. It reads adBoardStyle and dispatches to the
 * banner or pager subclass for both parsing and validation. Each subclass constructor passes its
 * own fixed style to the base constructor, so a subclass's style matches its class. validate also
 * checks adBoardAddress, which may be a single enum name or an array of them, and appends every
 * problem to the shared errors builder.
 */
package pelmelin.core.adconfig.board;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.banner.publish.BannerPublishingMethodologyConfiguration;
import pelmelin.core.adconfig.banner.publish.BannerPublishingMethodologyType;

public class StaticAdBoardConfiguration {

  public static final String KEY_ADDRESS = "adBoardAddress";
  private static final String KEY_STYLE = "adBoardStyle";

  public final StaticAdBoardStyle style;

  public StaticAdBoardConfiguration(StaticAdBoardStyle style) {
    this.style = style;
  }

  public static StaticAdBoardConfiguration fromJSONObject(JSONObject json) {
    // Precondition: validate has passed. Otherwise an absent or unknown style makes valueOf throw
    // IllegalArgumentException.
    StaticAdBoardStyle style = StaticAdBoardStyle.valueOf(json.optString(KEY_STYLE));

    switch (style) {
      case BANNER:
        return BannerAdBoardConfiguration.fromJSONObject(json);

      case PAGER:
        return PagerAdBoardConfiguration.fromJSONObject(json);
    }

    // Reached for FULL_WIDTH, which validate rejects. The result is a banner board with a BLANK
    // methodology.
    return blankConfiguration();
  }

  public static StaticAdBoardConfiguration blankConfiguration() {
    return new BannerAdBoardConfiguration(new BannerPublishingMethodologyConfiguration(BannerPublishingMethodologyType.BLANK));
  }

  public static boolean validate(JSONObject json, Set<String> placements, StringBuilder errors) {
    boolean addressValid = false;
    if (!json.has(KEY_ADDRESS)) {
      errors.append("Fatal: ").append("Ad address should be specified for StaticAdBoard").append(AdConfigValidator.NEW_LINE);
    } else {
      addressValid = true;
      try {
        // The address may be given either as a JSON array of addresses or as a single string
        try {
          final JSONArray jsonArray = json.getJSONArray(KEY_ADDRESS);
          for (int i = 0; i < jsonArray.length(); ++i) {
            // The check is called before the && so every array element is checked and reported,
            // not just the ones up to the first failure.
            addressValid = AdConfigValidator.checkEnumValueValidity(jsonArray.optString(i), StaticAdBoardAddress.class, "Fatal: ", errors) && addressValid;
          }
        } catch (JSONException ignore) {
          // A plain string is checked only by valueOf. An unknown name throws
          // IllegalArgumentException, which the general catch below turns into an error entry.
          StaticAdBoardAddress.valueOf(json.getString(KEY_ADDRESS));
        }
      } catch (JSONException e) {
        errors.append("Fatal: ").append("String or JSON Array is expected.").append(AdConfigValidator.NEW_LINE);
        addressValid = false;
      } catch (Exception e) {
        errors.append("Fatal: ").append("Invalid StaticAdBoardAddress ").append(json.optString(KEY_ADDRESS)).append(AdConfigValidator.NEW_LINE);
        addressValid = false;
      }
    }

    // Starts false, so a missing or invalid style fails validation without any style-specific
    // checks.
    boolean result = false;
    if (AdConfigValidator.checkEnumKeyValidity(json, KEY_STYLE, StaticAdBoardStyle.class, "Fatal: ", errors)) {
      StaticAdBoardStyle style = StaticAdBoardStyle.valueOf(json.optString(KEY_STYLE));

      switch (style) {
        case BANNER:
          // The subclass validator runs before the && addressValid, so its errors are appended
          // even when the address has already failed.
          result = BannerAdBoardConfiguration.validate(json, placements, errors) && addressValid;
          break;

        case PAGER:
          result = PagerAdBoardConfiguration.validate(json, placements, errors) && addressValid;
          break;
        case FULL_WIDTH:
          // FULL_WIDTH is rejected outright, with no further checks on this JSON.
          errors.append("Fatal: ").append("Full-Width static native ads are not supported in this version.").append(AdConfigValidator.NEW_LINE);
          result = false;
          break;
      }
    }

    return result;
  }
}
