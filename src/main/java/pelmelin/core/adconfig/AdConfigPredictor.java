/*
 * Walks an ad configuration JSON tree. For each object whose publishingMethodologyType is
 * WEIGHTED_RANDOM, it simulates one million picks using that object's weights and fill rates and
 * appends the number of picks per placement id to the given StringBuilder. The public predict
 * recurses through nested objects and arrays, and decideNext makes a single pick.
 */
package pelmelin.core.adconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigPredictor {
    public void predict(JSONObject adConfig, StringBuilder sb) {
        Iterator keys = adConfig.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // The other keys of a matching object are still visited, so nested objects and arrays
            // inside it are searched as well.
            if (key.equals("publishingMethodologyType") && "WEIGHTED_RANDOM".equals(adConfig.optString(key))) {
                predictNativeWeightedRandomPublishingMethodology(adConfig, sb);
            } else {
                if (adConfig.optJSONObject(key) != null) {
                    predict(adConfig.optJSONObject(key), sb);
                } else if (adConfig.optJSONArray(key) != null) {
                    predict(adConfig.optJSONArray(key), sb);
                }
            }
        }
    }

    private void predict(JSONArray adConfig, StringBuilder sb) {
        for (int i = 0; i < adConfig.length(); i++) {
            if (adConfig.optJSONObject(i) != null) {
                predict(adConfig.optJSONObject(i), sb);
            } else if (adConfig.optJSONArray(i) != null) {
                predict(adConfig.optJSONArray(i), sb);
            }
        }
    }

    private void predictNativeWeightedRandomPublishingMethodology(JSONObject methodology, StringBuilder sb) {
        sb.append("----------");
        sb.append(AdConfigValidator.NEW_LINE);
        JSONArray weightsJSONArray = methodology.optJSONArray("weights");
        List<WeightedPlacementId> list = new ArrayList<>();
        for (int i = 0; i < weightsJSONArray.length(); i++) {
            // The fill rate "fr" defaults to 1 and is capped at 1 by Math.min.
            list.add(new WeightedPlacementId(
                    weightsJSONArray.optJSONObject(i).optString("placementId"),
                    weightsJSONArray.optJSONObject(i).optDouble("weight"),
                    Math.min(weightsJSONArray.optJSONObject(i).optDouble("fr", 1), 1)));
        }
        Map<String, Integer> result = new HashMap<>();
        for (WeightedPlacementId wpid : list) {
            result.put(wpid.placementId, 0);
        }
        // The null key counts rounds in which decideNext picks nothing; placement ids repeated
        // across entries share one counter.
        result.put(null, 0);
        for (int i = 0; i < 1000000; i++) {
            final String pid = decideNext(list);
            result.put(pid, result.get(pid) + 1);
        }
        for (String key : result.keySet()) {
            sb.append(key);
            sb.append(": ");
            sb.append(result.get(key));
            sb.append(AdConfigValidator.NEW_LINE);
        }
    }

    /**
     * Picks a target with probability proportional to its weight among the targets not yet
     * skipped, then keeps it only if a random draw falls below its fill rate. Otherwise that
     * target is skipped and the pick is repeated over the remaining weights, and null is returned
     * once every target has been skipped. Example: weights A=3 and B=1 give a value in [0,4); a
     * value of 3.5 exceeds 3, becomes 0.5 after the subtraction, and 0.5 <= 1 selects B.
     */
    public String decideNext(List<WeightedPlacementId> targets) {
        Random random = new Random();
        List<WeightedPlacementId> skipped = new ArrayList<>();

        String nextPlacementId = null;
        while (nextPlacementId == null && skipped.size() < targets.size()) {
            double sum = 0;
            for (WeightedPlacementId target : targets) {
                if (!skipped.contains(target)) {
                    sum += target.weight;
                }
            }
            double value = random.nextDouble() * sum;
            for (WeightedPlacementId target : targets) {
                if (!skipped.contains(target)) {
                    if (value <= target.weight) {
                        // A fill rate of 1 always passes this test, because nextDouble is below 1.
                        if (target.fillRate > random.nextDouble()) {
                            nextPlacementId = target.placementId;
                            break;
                        } else {
                            skipped.add(target);
                            break;
                        }
                    }
                    value = value - target.weight;
                }
            }
        }
        return nextPlacementId;
    }

    private class WeightedPlacementId {
        public final String placementId;
        public final double weight;
        public final double fillRate;

        private WeightedPlacementId(String placementId, double weight, double fillRate) {
            this.placementId = placementId;
            this.weight = weight;
            this.fillRate = fillRate;
        }
    }
}
