/*
 * Simulates one million weighted random ad picks over six placements and prints how often each
 * placement, or "NO FILL", wins. Each draw picks among the placements not yet tried, with chance
 * in proportion to weight, then accepts the pick only if a second random number is within its fill
 * rate. A rejected pick is excluded and the draw repeats until a placement fills or all have been
 * tried. The attempt list is shared state that test() must clear before each call to next().
 */
package pelmelin.core.adconfig.test.banner.publish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class WeightedRandomPublishingMethodologyTest {

    /**
     * Placements already tried in the current draw, whether or not they filled; they are excluded
     * from later rounds of that draw.
     */
    private ArrayList<WeightedMetadataSuite> attempt = new ArrayList<>();
    /**
     * Tally of wins keyed by placementId, plus "NO FILL" when a draw tries every placement without
     * a fill.
     */
    private Map<String, Integer> decision = new HashMap<>();
    private ArrayList<WeightedMetadataSuite> testSuite = new ArrayList<>();

    public static void main(String[] args) {
        new WeightedRandomPublishingMethodologyTest().test();
    }

    public WeightedRandomPublishingMethodologyTest() {
        testSuite.add(new WeightedMetadataSuite("a0", 10000, 1));
        testSuite.add(new WeightedMetadataSuite("f0", 10000, 1));
        testSuite.add(new WeightedMetadataSuite("a1", 100, 1));
        testSuite.add(new WeightedMetadataSuite("f1", 100, 1));
        testSuite.add(new WeightedMetadataSuite("a2", 1, 1));
        testSuite.add(new WeightedMetadataSuite("f2", 1, 1));

    }

    private void test() {
        for (int i = 0; i < 1000000; i++) {
            attempt.clear();
            next();
        }

        for (String s : decision.keySet()) {
            System.out.println(s + ": " + decision.get(s));
        }
    }

    private void next() {
        // This local shadows the tally field, so the tally is reached through this.decision below.
        WeightedMetadataSuite decision = null;
        while (decision == null && attempt.size() < testSuite.size()) {

            // Weight still in play is the total minus the weights already attempted, e.g. 20202 at
            // first, and 10202 once a0 has been tried.
            int totalWeight = 0;
            Random rand = new Random();
            for (WeightedMetadataSuite test : testSuite) {
                totalWeight += test.weight;
            }

            for (WeightedMetadataSuite test : attempt) {
                totalWeight -= test.weight;
            }

            // Walks the untried entries, subtracting each weight until the remainder fits one;
            // e.g. 15000 skips a0 (leaving 5000) and lands on f0.
            double decideWeight = rand.nextDouble() * totalWeight;
            double fillRate = rand.nextDouble();
            double currentWeight = decideWeight;
            for (WeightedMetadataSuite test : testSuite) {
                if (!attempt.contains(test)) {
                    if (currentWeight <= test.weight) {
                        // With every fill rate at 1 this always passes, since nextDouble() is
                        // below 1, so each draw ends on its first pick.
                        if (fillRate <= test.fillRate) {
                            decision = test;
                        }
                        attempt.add(test);
                        break;
                    } else {
                        currentWeight -= test.weight;
                    }
                }
            }
        }
        String placementId = "NO FILL";
        if (decision != null) {
            placementId = decision.placementId;
        }

        Integer previousDecision = this.decision.get(placementId);
        if (previousDecision == null) {
            previousDecision = 0;
        }

        this.decision.put(placementId, previousDecision + 1);
    }

    private class WeightedMetadataSuite {
        public final String placementId;
        public final double weight;
        public final double fillRate;

        public WeightedMetadataSuite(String placementId, double weight, double fillRate) {
            this.placementId = placementId;
            this.weight = weight;
            this.fillRate = fillRate;
        }
    }
}
