/*
 * Loads four library lists through their warehouse factories against the stub API server after
 * logging in through the harness: news feed, one user's wall, favorite photos and trending photos.
 * Setup seeds PAGE_SIZE + 1 photos, and each paged test seeds its own list the same way, so
 * exactly one item lies past the first page. A shared helper registers a paginated listener,
 * initializes the warehouse, waits for the first page, loads the next page and checks the counts
 * and canLoadMore after each step. Trending photos use a single-callback listener and expect one
 * page only.
 */
package pelmelin.core.warehouse;

import static chat.meet.date.me.stubserver.ListEndpoints.PAGE_SIZE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chat.meet.date.me.pojos.builder.UpdateItemBuilder;
import chat.meet.date.me.pojos.builder.UserPhotoBuilder;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.model.IWallItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.PaginatedWarehouseListener;
import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.factory.FavoritePhotosWarehouseFactory;
import pelmelin.core.warehouse.factory.NewsFeedWarehouseFactory;
import pelmelin.core.warehouse.factory.TrendingPhotosWarehouseFactory;
import pelmelin.core.warehouse.factory.WallWarehouseFactory;

/** The core lists no screen of the app shows, loaded as a caller of the library does. */
@RunWith(RobolectricTestRunner.class)
public class CoreListsTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * The stub server's record of the logged-in user, looked up after login so tests can seed its
     * lists.
     */
    private ApiServer.User me;

    @Before
    public void logIn() throws Exception {
        ApiTestHarness.logIn("annabelle", "annabelle1");
        me = api.server().findUser("annabelle");
        // i runs from 0 to PAGE_SIZE inclusive, so PAGE_SIZE + 1 photos exist; with a page size of
        // 20 that is 21, one full page and one left over. Ids are 100 + i, so i = 2 gives "102".
        for (int i = 0; i <= PAGE_SIZE; i++) {
            api.server().photos.add(new JSONObject().put("id", String.valueOf(100 + i)).put("user_id", "2")
                    .put("username", "marco_rossi").put("file_name_350", "https://static.example/p" + i + ".jpg")
                    .put("liked_by", i == 2 ? new JSONArray().put(3).put(me.id) : new JSONArray().put(me.id)));
        }
    }

    /** Loads the first page (PAGE_SIZE items) and the next (the one left), as a list screen would. */
    private static void loadsTwoPages(BasePaginatedWarehouse<?> warehouse) throws Exception {
        // A one-element array lets the anonymous listener update the count, since it can only
        // capture effectively final locals.
        int[] events = {0};
        warehouse.registerListener(new PaginatedWarehouseListener() {
            public void onDataRefreshed(Warehouse w) {
                events[0]++;
            }

            public void onMoreDataLoaded(Warehouse w) {
                events[0]++;
            }
        });
        warehouse.initialize();
        // The first page reports through onDataRefreshed and the second through onMoreDataLoaded,
        // so counts of 1 and 2 mark the end of each load.
        ApiTestHarness.awaitMainLooper(() -> events[0] == 1, 10000);
        // The count is read from the ad board's strategy, the list the screen would show.
        assertEquals(PAGE_SIZE, warehouse.getAdBoard().getStrategy().getRawCount());
        assertTrue(warehouse.canLoadMore());
        warehouse.loadMoreData();
        ApiTestHarness.awaitMainLooper(() -> events[0] == 2, 10000);
        // The second page adds only the single remaining item, after which no further page is
        // offered.
        assertEquals(PAGE_SIZE + 1, warehouse.getAdBoard().getStrategy().getRawCount());
        assertFalse(warehouse.canLoadMore());
    }

    @Test
    public void newsFeedLoadsTwoPages() throws Exception {
        for (int i = 0; i <= PAGE_SIZE; i++) {
            // Notifications get times 0 to PAGE_SIZE, one more than a page.
            me.notifications.add(new JSONObject().put("user_id", "2").put("username", "marco_rossi").put("activity", "News " + i).put("time", i));
        }
        loadsTwoPages(new NewsFeedWarehouseFactory<>(new UpdateItemBuilder()).getInstance());
    }

    @Test
    public void wallLoadsTwoPages() throws Exception {
        ApiServer.User marco = api.server().findUser("marco_rossi");
        for (int i = 0; i <= PAGE_SIZE; i++) {
            marco.wall.add(new JSONObject().put("id", String.valueOf(i)).put("text", "Hello " + i));
        }
        // The builder keeps only each item's id and setId does nothing, since only counts are
        // checked.
        loadsTwoPages(new WallWarehouseFactory<>(new ObjectBuilder<IWallItem>() {
            public IWallItem build(JSONObject src) {
                String id = src.optString("id");
                return new IWallItem() {
                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                    }
                };
            }
        }).getInstance(String.valueOf(marco.id)));
    }

    @Test
    public void favoritePhotosLoadTwoPages() throws Exception {
        loadsTwoPages(new FavoritePhotosWarehouseFactory<>(new UserPhotoBuilder()).getInstance());
    }

    /** Trending photos have one page only, the most liked first, and only while the panel's switch is on. */
    @Test
    public void trendingPhotosLoadTheMostLiked() throws Exception {
        // Turns the trending switch on through the same updater that applies server-sent switches;
        // trending loads only while it is on.
        ServerConfiguredSwitch.updateServerConfiguredSwitches(new JSONObject().put("feature_trending_photo_enabled", true));
        TrendingPhotosWarehouse<?> warehouse = new TrendingPhotosWarehouseFactory<>(new UserPhotoBuilder()).getInstance();
        int[] events = {0};
        // The cast picks the single-callback listener type for the lambda, as trending is not
        // paginated.
        warehouse.registerListener((WarehouseListener) w -> events[0]++);
        warehouse.initialize();
        ApiTestHarness.awaitMainLooper(() -> events[0] == 1, 10000);
        // One page only: PAGE_SIZE of the PAGE_SIZE + 1 photos arrive, and afterwards canLoadMore
        // is false.
        assertEquals(PAGE_SIZE, warehouse.getPhotos().size());
        // Photo 102 has two likes, more than any other, so it must come first.
        assertEquals("102", warehouse.getPhotos().get(0).getId());
        assertFalse(warehouse.canLoadMore());
    }
}
