/*
 * Builds list ad strategies from JSON the way the ad boards do. It checks which combined positions
 * hold native ads, how many rows the list reports and how combined positions map back to item
 * indexes. Each strategy wraps a list of zeros, so only the list's length matters. A Notifiable
 * counts the rows an adapter would see from the strategy's insert and remove notifications, and
 * the last two tests compare that count with getCount after an item is added.
 */
package pelmelin.core.advertisement.nativead.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.strategy.AdStrategyConfiguration;

/** Ad positions of the list strategies, built from config JSON as the ad boards do. */
@RunWith(RobolectricTestRunner.class)
public class AdStrategyPositionsTest {

    /**
     * One shared methodology with a single weight, appended to every strategy JSON so only the
     * strategy fields vary between tests.
     */
    private static final String METHODOLOGY = "\"publishingMethodology\":{\"publishingMethodologyType\":\"WEIGHTED_RANDOM\","
            + "\"weights\":[{\"weight\":0.6,\"placementId\":\"000000000000000_100000000000001\"}]}";

    /**
     * The items are placeholders; a fresh Notifiable is passed because the position tests ignore
     * notifications.
     */
    private static AdStrategy<Integer> strategy(int items, String strategyJson) throws Exception {
        List<Integer> list = new ArrayList<>(Collections.nCopies(items, 0));
        JSONObject json = new JSONObject("{" + strategyJson + "," + METHODOLOGY + "}");
        return AdStrategy.fromConfiguration(list, new Notifiable(), AdStrategyConfiguration.fromJSONObject(json));
    }

    /**
     * Scans every combined position, items and ads alike, and keeps those the strategy reports as
     * ads.
     */
    private static List<Integer> adPositions(AdStrategy<?> s) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            if (s.isNativeAd(i)) {
                result.add(i);
            }
        }
        return result;
    }

    @Test
    public void frequencyCountsAdsInTheFrequencyAndFallsBackToTheEnd() throws Exception {
        String cfg = "\"strategyType\":\"FREQUENCY\",\"initial\":2,\"frequency\":5,\"maxAdCount\":3";
        AdStrategy<Integer> s = strategy(10, cfg);
        // Initial 2, then one ad every 5 positions: ads at 2, 7 and 12, which reaches maxAdCount
        // 3, so 10 items plus 3 ads make 13 rows.
        assertEquals(List.of(2, 7, 12), adPositions(s));
        assertEquals(13, s.getCount());
        // Position 8 comes after the ads at 2 and 7, so it maps to item 8 − 2 = 6.
        assertEquals(6, s.getRawPosition(8));
        // With one item, position 2 lies beyond the list, so the single ad sits at the end, at
        // position 1.
        assertEquals(List.of(1), adPositions(strategy(1, cfg)));
    }

    @Test
    public void gridLineStrictPutsOneAdAtTheStartOfEachLine() throws Exception {
        // grid_column_count is 3.
        AdStrategy<Integer> s = strategy(20, "\"strategyType\":\"GRID_LINE\",\"lines\":[2,5],\"strict\":true");
        assertEquals(List.of(6, 16), adPositions(s));
    }

    @Test
    public void boundaryAndEndPlaceOneAd() throws Exception {
        // With boundary 3, the ad lands at 3 for 10 items and at 1 for 2 items; an empty list
        // shows no ad.
        assertEquals(List.of(3), adPositions(strategy(10, "\"strategyType\":\"BOUNDARY\",\"boundary\":3")));
        assertEquals(List.of(1), adPositions(strategy(2, "\"strategyType\":\"BOUNDARY\",\"boundary\":3")));
        assertEquals(List.of(), adPositions(strategy(0, "\"strategyType\":\"BOUNDARY\",\"boundary\":3")));
        // END with boundary 3 over 10 items puts the ad at 7, leaving three items after it; with 2
        // items it lands at 1.
        assertEquals(List.of(7), adPositions(strategy(10, "\"strategyType\":\"END\",\"boundary\":3")));
        assertEquals(List.of(1), adPositions(strategy(2, "\"strategyType\":\"END\",\"boundary\":3")));
    }

    @Test
    public void serverNavigatedTakesServerPositionsUpToMax() throws Exception {
        // No positions are configured; they arrive only through setPlacementId.
        ServerNavigatedAdStrategy<Integer> s = (ServerNavigatedAdStrategy<Integer>)
                strategy(10, "\"strategyType\":\"SERVER_NAVIGATED\",\"maxAdCount\":2");
        assertTrue(adPositions(s).isEmpty());
        s.setPlacementId(2, "a");
        s.setPlacementId(5, "b");
        s.setPlacementId(9, "c");
        // maxAdCount 2 keeps the first two positions set, so position 9 stays an item.
        assertEquals(List.of(2, 5), adPositions(s));
        assertFalse(s.isNativeAd(9));
        assertEquals("b", s.getPlacementId(5));
        // Position 6 comes after the ads at 2 and 5: 6 − 2 = 4.
        assertEquals(4, s.getRawPosition(6));
    }

    @Test
    public void boundaryAnnouncesTheAdRowWithTheFirstItem() throws Exception {
        List<Integer> list = new ArrayList<>();
        Notifiable adapter = new Notifiable();
        // The list starts empty, so the adapter's row count starts at zero.
        AdStrategy<Integer> s = AdStrategy.fromConfiguration(list, adapter, AdStrategyConfiguration.fromJSONObject(
                new JSONObject("{\"strategyType\":\"BOUNDARY\",\"boundary\":3," + METHODOLOGY + "}")));
        list.add(0);
        // The row count built from notifications must equal getCount, so any ad row the strategy
        // adds along with the first item has to be announced as well.
        s.notifyInserted(0);
        assertEquals(s.getCount(), adapter.rows);
    }

    @Test
    public void gridLineAnnouncesOneRowForASecondItemBeforeAnyAd() throws Exception {
        List<Integer> list = new ArrayList<>(List.of(0));
        Notifiable adapter = new Notifiable();
        AdStrategy<Integer> s = AdStrategy.fromConfiguration(list, adapter, AdStrategyConfiguration.fromJSONObject(
                new JSONObject("{\"strategyType\":\"GRID_LINE\",\"lines\":[2,5],\"strict\":true," + METHODOLOGY + "}")));
        // Seeds the counter with the one-item count, so the check covers only the rows announced
        // for the second item, added before any ad line is reached.
        adapter.rows = s.getCount();
        list.add(0);
        s.notifyInserted(1);
        assertEquals(s.getCount(), adapter.rows);
    }

    /** Keeps the row count an adapter would have from the notifications alone. */
    private static class Notifiable implements ISequentialNotifiable {
        /**
         * Tracks only the net row count; change notifications leave it alone.
         */
        int rows;
        @Override public void startNotify() {}
        @Override public void endNotify() {}
        @Override public void notifyChanged(int index) {}
        @Override public void notifyDataSetChanged() {}
        @Override public void notifyInserted(int index) { rows++; }
        @Override public void notifyRemoved(int index) { rows--; }
        @Override public void notifyRangeChanged(int positionStart, int itemCount) {}
        @Override public void notifyRangeInserted(int positionStart, int itemCount) { rows += itemCount; }
        @Override public void notifyRangeRemoved(int positionStart, int itemCount) { rows -= itemCount; }
    }
}
