/*
 * Pairs a fallback placement id with a nested main methodology, which can be of any type and is
 * handled through the base class dispatch. Validation adds the placement id to the shared set as
 * soon as it is valid, even if the main methodology then fails. The nested object is validated
 * only when the key holds an object, so errors from it appear only in that case.
 */
package pelmelin.core.adconfig.nativead.publish;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class BackedUpNativePublishingMethodologyConfiguration extends NativePublishingMethodologyConfiguration {
    public final String placementId;
    public final NativePublishingMethodologyConfiguration mainMethodology;

    private static final String KEY_PLACEMENT_ID = "placementId";
    private static final String KEY_MAIN_METHODOLOGY = "mainMethodology";

    public BackedUpNativePublishingMethodologyConfiguration(String placementId,
                                                            NativePublishingMethodologyConfiguration mainMethodology) {
        super(ListPublishingMethodologyType.BACKED_UP);
        this.placementId = placementId;
        this.mainMethodology = mainMethodology;
    }

    public static BackedUpNativePublishingMethodologyConfiguration fromJSONObject(JSONObject jsonObject) {
        // Expects input that passed validate. The nested object is parsed by the base factory, so
        // backed-up methodologies can nest inside each other to any depth.
        return new BackedUpNativePublishingMethodologyConfiguration(
                jsonObject.optString(KEY_PLACEMENT_ID),
                NativePublishingMethodologyConfiguration.fromJSONObject(jsonObject.optJSONObject(KEY_MAIN_METHODOLOGY))
        );
    }

    public static boolean validate(JSONObject jsonObject, Set<String> placementIds, StringBuilder errorMessage) {
        boolean valid;
        boolean validPublishingMethodology;

        boolean validPlacementId = AdConfigValidator.checkStringKeyValidity(jsonObject, KEY_PLACEMENT_ID,
                "Fatal: ", errorMessage);
        if(validPlacementId) {
            placementIds.add(jsonObject.optString(KEY_PLACEMENT_ID));
        }

        valid = AdConfigValidator.checkJSONObjectKeyValidity(jsonObject, KEY_MAIN_METHODOLOGY,
                "Fatal: ", errorMessage);

        // The main methodology is only validated when it is present as an object
        validPublishingMethodology = valid && NativePublishingMethodologyConfiguration
                .validate(jsonObject.optJSONObject(KEY_MAIN_METHODOLOGY), placementIds, errorMessage);

        // The result is valid only when the placement id, the key check and the nested methodology
        // all pass.
        valid = valid && validPlacementId && validPublishingMethodology;

        return valid;
    }
}
