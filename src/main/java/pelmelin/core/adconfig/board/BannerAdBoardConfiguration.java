/*
 * Builds and validates a banner-styled static ad board from JSON, handing all publishing detail to
 * the nested publishingMethodology object. fromJSONObject does no checks of its own, so validate
 * is expected to run on the same JSON first.
 */
package pelmelin.core.adconfig.board;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.banner.publish.BannerPublishingMethodologyConfiguration;

public class BannerAdBoardConfiguration extends StaticAdBoardConfiguration {
  private static final String KEY_PUBLISHING_METHODOLOGY = "publishingMethodology";

  public final BannerPublishingMethodologyConfiguration publishingMethodology;

  public static BannerAdBoardConfiguration fromJSONObject(JSONObject json) {
    // optJSONObject returns null when the key is absent or not an object, so this relies on
    // validate having confirmed that the object is present.
    final BannerPublishingMethodologyConfiguration publishingMethodology = BannerPublishingMethodologyConfiguration.fromJSONObject(json.optJSONObject(KEY_PUBLISHING_METHODOLOGY));
    return new BannerAdBoardConfiguration(publishingMethodology);
  }

  public BannerAdBoardConfiguration(BannerPublishingMethodologyConfiguration publishingMethodology) {
    super(StaticAdBoardStyle.BANNER);
    this.publishingMethodology = publishingMethodology;
  }

  public static boolean validate(JSONObject json, Set<String> placements, StringBuilder errors) {
    boolean result = true;
    // The else-if means the nested validator runs only once the key holds a JSON object, so it is
    // never handed null.
    if (!AdConfigValidator.checkJSONObjectKeyValidity(json, KEY_PUBLISHING_METHODOLOGY, "Fatal: ", errors)) {
      result = false;
    } else if (!BannerPublishingMethodologyConfiguration.validate(json.optJSONObject(KEY_PUBLISHING_METHODOLOGY), placements, errors)) {
      result = false;
    }

    return result;
  }
}
