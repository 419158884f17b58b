/*
 * Drives the blocked users warehouse through a full paging cycle against the stub server. The test
 * blocks PAGE_SIZE seeded users plus one more through BlockReportHelper, so the server holds
 * PAGE_SIZE + 1 rows. The first page must stop at PAGE_SIZE, next_page 1 leads to a second page
 * holding the last user, and once server config gains a list ad unit id a refresh reads one page
 * again. A single events list counts the block reply and each warehouse callback, so the awaited
 * sizes 1 to 4 mark each step.
 */
package pelmelin.core.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.blockedusers.BlockedUserItem;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.stubserver.ListEndpoints;
import chat.meet.date.me.testing.ApiTestHarness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.volley.VolleyProxy;
import pelmelin.core.warehouse.base.PaginatedWarehouseListener;
import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.helper.BlockReportHelper;

/** Paged list loading through the blocked users list: next_page, page_size and ad slots. */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Test
    public void pagesFollowNextPageReadAtMostPageSizeAndSkipAdSlots() throws Exception {
        ApiServer server = api.server();
        ApiServer.User me = server.findUser("annabelle");
        // Each new user is added to the logged-in user's blocked list by id, giving exactly
        // PAGE_SIZE entries before the API call adds one more.
        for (int i = 0; i < ListEndpoints.PAGE_SIZE; i++) {
            me.blocked.add(server.addUser("blocked_" + i, "pw", "b" + i + "@mail.example", "0", "").id);
        }
        // Session values come from the server's own user record, so signed requests act as that
        // user.
        SessionSharedPreferencesManager.setSessionValues(new JSONObject()
                .put("user_id", String.valueOf(me.id)).put("password", me.password).put("session_id", "s1"));
        DateMeApplication.getInstance().clearVolley();
        List<Object> events = new ArrayList<>();
        // Blocks user id "2" through the API; its JSON reply is the first entry in events.
        BlockReportHelper.blockReportUser(VolleyProxy.getDefaultVolleyProxy(), "2", "marco_rossi", "", true, "test",
                (json, cacheHit, same) -> events.add(json));
        ApiTestHarness.awaitMainLooper(() -> events.size() == 1, 10000);

        BlockedUsersWarehouse<BlockedUserItem> warehouse = DateMeApplication.getInstance().getBlockedUserWarehouseFactory().getInstance();
        warehouse.registerListener(new PaginatedWarehouseListener() {
            public void onDataRefreshed(Warehouse w) {
                events.add("refreshed");
            }

            public void onMoreDataLoaded(Warehouse w) {
                events.add("more");
            }
        });
        // The strategy is taken once before loading, and the test reads every later count from
        // this same object.
        AdStrategy<BlockedUserItem> items = warehouse.getAdBoard().getStrategy();
        warehouse.initialize();
        ApiTestHarness.awaitMainLooper(() -> events.size() == 2, 10000);
        // the server sent PAGE_SIZE + 1 rows; page_size caps the read
        assertEquals(ListEndpoints.PAGE_SIZE, items.getRawCount());
        // After the first page, getNextPage reports 1, the page the next load asks for.
        assertEquals(1, warehouse.getNextPage());
        warehouse.loadMoreData();
        ApiTestHarness.awaitMainLooper(() -> events.size() == 3, 10000);
        assertEquals(ListEndpoints.PAGE_SIZE + 1, items.getRawCount());
        // The user blocked through the API was added last, so it sits at raw position PAGE_SIZE,
        // the first slot of page two.
        assertEquals("marco_rossi", items.getItemAtRawPosition(ListEndpoints.PAGE_SIZE).getUsername());
        assertFalse(warehouse.canLoadMore());

        // An ad unit id now appears in server config before the refresh; raw counts and positions
        // must be unaffected by it.
        server.config.put("list_ad_unit_id", "ca-app-pub-0000000000000000/0000000002");
        warehouse.refreshData();
        ApiTestHarness.awaitMainLooper(() -> events.size() == 4, 10000);
        // refreshData drops the second page: the raw list is back to PAGE_SIZE items starting at
        // blocked_0, and more can load again.
        assertEquals(ListEndpoints.PAGE_SIZE, items.getRawCount());
        assertEquals("blocked_0", items.getItemAtRawPosition(0).getUsername());
        assertTrue(warehouse.canLoadMore());
    }
}
