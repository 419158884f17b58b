/*
 * Parses and validates a list ad board: a style, an ad strategy and, for pager boards, a per-page
 * ad count that is pushed into the strategy. validate appends every problem it finds to the shared
 * errors builder and returns false if any check failed. fromJSONObject assumes validation already
 * passed. blankConfiguration gives a native board whose strategy shows no ads.
 */
package pelmelin.core.adconfig.board;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.strategy.AdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;

public class ListAdBoardConfiguration {
  public static final String KEY_ADDRESS = "adBoardAddress";
  private static final String KEY_AD_BOARD_STYLE = "adBoardStyle";
  private static final String KEY_PAGER_AD_COUNT = "pagerAdCount";
  private static final String KEY_STRATEGY = "strategy";

  public final ListAdBoardStyle style;
  public final AdStrategyConfiguration strategy;

  public static ListAdBoardConfiguration fromJSONObject(JSONObject json) {
    // An absent or unknown style makes valueOf throw IllegalArgumentException, which is why
    // validate must pass first.
    final ListAdBoardStyle style = ListAdBoardStyle.valueOf(json.optString(KEY_AD_BOARD_STYLE));

    AdStrategyConfiguration strategy = AdStrategyConfiguration.fromJSONObject(json.optJSONObject(KEY_STRATEGY));
    if (style == ListAdBoardStyle.PAGER) {
      // Only pager boards get a paginated methodology, and the strategy object is changed in
      // place. optInt yields 0 when pagerAdCount is absent.
      strategy.setPaginatedPublishingMethodology(json.optInt(KEY_PAGER_AD_COUNT));
    }

    return new ListAdBoardConfiguration(style, strategy);
  }

  public ListAdBoardConfiguration(ListAdBoardStyle style, AdStrategyConfiguration strategy) {
    this.strategy = strategy;
    this.style = style;
  }

  public static ListAdBoardConfiguration blankConfiguration() {
    // Uses NATIVE style with the NO_AD strategy type and a null second argument.
    return new ListAdBoardConfiguration(ListAdBoardStyle.NATIVE, new AdStrategyConfiguration(StrategyType.NO_AD, null));
  }

  public static boolean validate(JSONObject json, Set<String> placements, StringBuilder errors) {
    boolean addressValid = false;
    if (!json.has(KEY_ADDRESS)) {
      errors.append("Fatal: ").append("Ad address should be specified for ListAdBoard").append(AdConfigValidator.NEW_LINE);
    } else {
      addressValid = true;
      try {
        // The address may be given either as a JSON array of addresses or as a single string
        try {
          final JSONArray jsonArray = json.getJSONArray(KEY_ADDRESS);
          for (int i = 0; i < jsonArray.length(); ++i) {
            // The check is called before the && so every element is checked and reported even
            // after an earlier failure. For example, with two addresses where the first is
            // invalid, the second is still checked and addressValid stays false.
            addressValid = AdConfigValidator.checkEnumValueValidity(jsonArray.optString(i), ListAdBoardAddress.class, "Fatal: ", errors) && addressValid;
          }
        } catch (JSONException ignore) {
          // Reached when the value is not an array. An unknown name makes valueOf throw
          // IllegalArgumentException, which the general catch below records.
          ListAdBoardAddress.valueOf(json.getString(KEY_ADDRESS));
        }
      } catch (JSONException e) {
        errors.append("Fatal: ").append("String or JSON Array is expected.").append(AdConfigValidator.NEW_LINE);
        addressValid = false;
      } catch (Exception e) {
        errors.append("Fatal: ").append("Invalid ListAdBoardAddress").append(json.optString(KEY_ADDRESS)).append(AdConfigValidator.NEW_LINE);
        addressValid = false;
      }
    }
    boolean result = true;
    // The style check comes first in the condition, so its error is recorded even when the address
    // has already failed.
    if (!AdConfigValidator.checkEnumKeyValidity(json, KEY_AD_BOARD_STYLE, ListAdBoardStyle.class, "Fatal: ", errors) || !addressValid) {
      result = false;
    }
    if (!AdConfigValidator.checkJSONObjectKeyValidity(json, KEY_STRATEGY, "Fatal: ", errors) || !AdStrategyConfiguration.validate(json.optJSONObject(KEY_STRATEGY), placements, errors)) {
      result = false;
    }

    // Runs only when every earlier check passed, so valueOf cannot throw here, and the count
    // check's outcome becomes the final result.
    if (result && ListAdBoardStyle.valueOf(json.optString(KEY_AD_BOARD_STYLE)) == ListAdBoardStyle.PAGER) {
      result = AdConfigValidator.checkIntegerMinValue(json, KEY_PAGER_AD_COUNT, 0, 2, "Fatal: ", errors);
    }

    return result;
  }
}
