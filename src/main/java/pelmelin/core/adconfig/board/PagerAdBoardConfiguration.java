/*
 * Parses and validates a pager-styled static ad board whose ads follow a native publishing
 * methodology. fromJSONObject makes sure the stored methodology is paginated by wrapping a
 * non-paginated one together with pagerAdCount. validate checks the count and the nested
 * methodology separately, so both can report errors in one pass.
 */
package pelmelin.core.adconfig.board;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.publish.ListPublishingMethodologyType;
import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.publish.PaginatedNativePublishingMethodologyConfiguration;

public class PagerAdBoardConfiguration extends StaticAdBoardConfiguration {
  private static final String KEY_PUBLISHING_METHODOLOGY = "publishingMethodology";
  private static final String KEY_PAGER_AD_COUNT = "pagerAdCount";

  public final NativePublishingMethodologyConfiguration publishingMethodology;

  public static PagerAdBoardConfiguration fromJSONObject(JSONObject json) {
    NativePublishingMethodologyConfiguration publishingMethodology =
      NativePublishingMethodologyConfiguration.fromJSONObject(json.optJSONObject(KEY_PUBLISHING_METHODOLOGY));
    // An already paginated methodology is kept as it is and pagerAdCount is not used. A
    // non-paginated one with pagerAdCount 3 becomes a paginated wrapper around it with count 3.
    if (publishingMethodology.type != ListPublishingMethodologyType.PAGINATED) {
      publishingMethodology = new PaginatedNativePublishingMethodologyConfiguration(publishingMethodology, json.optInt(KEY_PAGER_AD_COUNT));
    }

    return new PagerAdBoardConfiguration(publishingMethodology);
  }

  public PagerAdBoardConfiguration(NativePublishingMethodologyConfiguration publishingMethodology) {
    super(StaticAdBoardStyle.PAGER);
    this.publishingMethodology = publishingMethodology;
  }

  public static boolean validate(JSONObject json, Set<String> placements, StringBuilder errors) {
    boolean result = true;
    if (!AdConfigValidator.checkIntegerMinValue(json, KEY_PAGER_AD_COUNT, 0, 1, "Fatal: ", errors)) {
      result = false;
    }
    // The else-if means the nested validator is only called when the key holds a JSON object.
    if (!AdConfigValidator.checkJSONObjectKeyValidity(json, KEY_PUBLISHING_METHODOLOGY, "Fatal: ", errors)) {
      result = false;
    } else if (!NativePublishingMethodologyConfiguration.validate(json.optJSONObject(KEY_PUBLISHING_METHODOLOGY), placements, errors)) {
      result = false;
    }

    return result;
  }
}
