/*
 * Robolectric tests for coin packages, VIP subscriptions, in-call purchases and purchase recovery,
 * run against the stub API server. BillingClient.testPurchasesSucceed decides what the billing
 * flow returns. While it is false, the tests expect the error toast and no purchase on the server.
 * When a test sets it to true, the purchase is posted, the server credits coins or stores
 * isSubscribed, and a success toast follows. Screens are opened from drawer rows or from started
 * intents; the tests wait for the lists to fill, tap a row, wait for the toast, and then compare
 * the server's balance with GiftManager's local one.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.iab.core.InAppBillingManager;
import chat.meet.date.me.iab.subscription.SubscriptionActivity;
import chat.meet.date.me.iab.subscription.SubscriptionBeOnTopActivity;
import chat.meet.date.me.iab.subscription.SubscriptionManager;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.pojos.GiftItem;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.Screens;
import chat.meet.date.me.utils.GiftManager;
import chat.meet.date.me.utils.GiftSenderInterceptor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import pelmelin.core.volley.VolleyProxy;

import tr.com.pelmelin.support.iab.IabActivityInterceptor;
import tr.com.pelmelin.support.iab.PurchaseTracker;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Before
    public void framesWaitForTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void unpaid() {
        // The flag is static, so it is reset after each test; otherwise a paid test would make the
        // next test's purchase succeed.
        BillingClient.testPurchasesSucceed = false;
    }

    /** Logs annabelle in and opens the main screen. */
    private static NavigationDrawerActivity logIn() throws Exception {
        return Robolectric.buildActivity(NavigationDrawerActivity.class, ApiTestHarness.logIn("annabelle", "annabelle1")).setup().get();
    }

    /** Taps the drawer row with this title; answers the intent it starts. */
    private static Intent tapDrawerRow(NavigationDrawerActivity main, int title) {
        ApiTestHarness.tapDrawerRow(main, title);
        // The drawer row starts a separate activity; this pops its intent from the shadow, and the
        // result is null if nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private NdInAppBillingCoinActivity openCoins() throws Exception {
        return Robolectric.buildActivity(NdInAppBillingCoinActivity.class, tapDrawerRow(logIn(), R.string.get_coins)).setup().get();
    }

    /** Taps the view of this list row and waits for a toast with this text. */
    private static void tapAndAwaitToast(RecyclerView list, int row, int view, String text) throws Exception {
        // Clearing the toasts first stops an earlier toast with the same text from ending the
        // wait.
        ShadowToast.reset();
        list.getChildAt(row).findViewById(view).performClick();
        Screens.awaitToast(text);
    }

    /** The subscription list of this screen once listed, as the user sees it after the intro. */
    private static RecyclerView subscriptionList(SubscriptionActivity vip) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        // The list view is checked for null because it is only looked up after the intro button
        // has been clicked; it counts only once it holds both rows.
        ApiTestHarness.awaitMainLooper(() -> (list[0] = vip.findViewById(R.id.vl_recycler_view)) != null
                && list[0].getChildCount() == 2, 10000);
        return list[0];
    }

    /** Leaves annabelle 10 coins; answers a gift of 25. */
    private GiftItem giftBeyondTheBalance(NavigationDrawerActivity main) {
        api.server().findUser("annabelle").coins = 10;
        // Gift index 2 costs 25 coins, so against a balance of 10 the balance falls 15 coins
        // short.
        return GiftManager.getInstance(main).getGifts().get(2);
    }

    /** The coin packages once listed; a second passes first, as rows take only a click a second. */
    private static RecyclerView coinList(NdInAppBillingCoinActivity coins) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        ApiTestHarness.awaitMainLooper(() -> (list[0] = coins.findViewById(R.id.rv_coin_packages)).getChildCount() == 2, 10000);
        // The choreographer is paused here, so the looper clock is moved forward by a second
        // before the first tap, or that tap would be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list[0];
    }

    @Test
    public void coinScreenFromDrawerListsPackagesAndEndsUnpaid() throws Exception {
        NdInAppBillingCoinActivity coins = openCoins();
        RecyclerView list = coinList(coins);
        assertEquals("100 coins", ((TextView) list.getChildAt(0).findViewById(R.id.tv_coin_amount)).getText().toString());
        assertEquals("USD1.99", ((TextView) list.getChildAt(0).findViewById(R.id.tv_current_price)).getText().toString());
        assertEquals("USD5.99", ((TextView) list.getChildAt(1).findViewById(R.id.tv_current_price)).getText().toString());

        tapAndAwaitToast(list, 0, R.id.rl_inner_item_container, coins.getString(R.string.error));
        assertTrue(api.server().purchases.isEmpty());
        // The seeded balance of 40 stays the same both on the server and in GiftManager after the
        // failed purchase.
        assertEquals(40, api.server().findUser("annabelle").coins);
        assertEquals(40, GiftManager.getInstance(coins).getCoins());
    }

    @Test
    public void paidCoinPurchaseCreditsTheBalance() throws Exception {
        BillingClient.testPurchasesSucceed = true;
        NdInAppBillingCoinActivity coins = openCoins();
        RecyclerView list = coinList(coins);
        tapAndAwaitToast(list, 0, R.id.rl_inner_item_container, "100 coins were added to your account.");
        JSONObject purchase = api.server().purchases.get(0);
        assertEquals("coins_100", purchase.getString("productId"));
        // 40 seeded plus the 100-coin package gives 140, both on the server and in the local copy.
        assertEquals(140, api.server().findUser("annabelle").coins);
        assertEquals(140, GiftManager.getInstance(coins).getCoins());
        assertTrue(coins.isFinishing());
        // Once the purchase is credited, the coin screen finishes with RESULT_OK for whoever
        // started it.
        assertEquals(Activity.RESULT_OK, shadowOf(coins).getResultCode());
    }

    /** A gift the balance doesn't cover opens the coin screen for its price, which closes once a purchase covers it. */
    @Test
    public void tooFewCoinsForAGiftLeadToTheCoinScreen() throws Exception {
        BillingClient.testPurchasesSucceed = true;
        NavigationDrawerActivity main = logIn();
        GiftItem teddy = giftBeyondTheBalance(main);
        new GiftSenderInterceptor(main, VolleyProxy.getDefaultVolleyProxy()).send("2", teddy);
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        assertEquals(NdInAppBillingCoinActivity.class.getName(), next[0].getComponent().getClassName());
        // The extra carries the gift's full price, 25, not the 15-coin shortfall.
        assertEquals(25, next[0].getIntExtra("requiredCoins", 0));

        NdInAppBillingCoinActivity coins = Robolectric.buildActivity(NdInAppBillingCoinActivity.class, next[0]).setup().get();
        RecyclerView list = coinList(coins);
        tapAndAwaitToast(list, 0, R.id.rl_inner_item_container, "100 coins were added to your account.");
        assertEquals(Activity.RESULT_OK, shadowOf(coins).getResultCode());
    }

    /** A purchase short of the caller's need keeps the screen open and says how many coins are missing. */
    @Test
    public void coinScreenStaysUntilTheNeedIsCovered() throws Exception {
        BillingClient.testPurchasesSucceed = true;
        NavigationDrawerActivity main = logIn();
        // Starts the coin screen with 200 as the required coins. After one 100-coin package the
        // balance is 40 + 100 = 140, so 60 are still missing and the screen stays open.
        NdInAppBillingCoinActivity.startActivityForResult(main, 1, 200);
        NdInAppBillingCoinActivity coins = Robolectric.buildActivity(NdInAppBillingCoinActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = coinList(coins);
        tapAndAwaitToast(list, 0, R.id.rl_inner_item_container, "100 coins were added to your account.\nYou need 60 more coins.");
        assertFalse(coins.isFinishing());
    }

    @Test
    public void subscriptionFromDrawerListsPackagesAndEndsUnpaid() throws Exception {
        SubscriptionActivity vip = Robolectric.buildActivity(SubscriptionActivity.class,
                tapDrawerRow(logIn(), R.string.become_vip)).setup().get();
        // The VIP button moves past the intro; only after that is the list of two subscriptions
        // shown.
        vip.findViewById(R.id.btn_become_vip).performClick();
        RecyclerView list = subscriptionList(vip);
        assertEquals("Total payment: USD1.99", ((TextView) list.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        assertEquals("6 months VIP, USD1.17 a month", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // The buy button of row 1, the six-month offer, is tapped without a paid purchase, so the
        // error toast is expected.
        tapAndAwaitToast(list, 1, R.id.tv_buy, vip.getString(R.string.error));
        assertTrue(api.server().purchases.isEmpty());
        assertFalse(SubscriptionManager.isUserSubscribed());
        // The server never receives isSubscribed, so the key is absent rather than set to "false".
        assertFalse(api.server().findUser("annabelle").settings.containsKey("isSubscribed"));
    }

    @Test
    public void paidSubscriptionMakesTheUserVip() throws Exception {
        BillingClient.testPurchasesSucceed = true;
        SubscriptionActivity vip = Robolectric.buildActivity(SubscriptionActivity.class,
                tapDrawerRow(logIn(), R.string.become_vip)).setup().get();
        vip.findViewById(R.id.btn_become_vip).performClick();
        RecyclerView list = subscriptionList(vip);
        tapAndAwaitToast(list, 1, R.id.tv_buy, "You are a VIP member now.");
        // The six-month product is the one posted, and the server stores isSubscribed as the
        // string "true".
        assertEquals("vip_sub_6_months", api.server().purchases.get(0).getString("productId"));
        assertEquals("true", api.server().findUser("annabelle").settings.get("isSubscribed"));
        SubscriptionBeOnTopActivity top = Robolectric.buildActivity(SubscriptionBeOnTopActivity.class).setup().get();
        // A freshly built be-on-top screen now shows the VIP member text instead of the become-VIP
        // label.
        assertEquals(top.getString(R.string.vip_member_big_txt), ((TextView) top.findViewById(R.id.btn_become_vip)).getText().toString());
    }

    /** Be on top (the meet-new-friends header's "add me here") leads to the subscription list. */
    @Test
    public void beOnTopLeadsToSubscriptionsAndEndsUnpaid() throws Exception {
        // Called only for the logged-in session; the main screen instance itself is not used.
        logIn();
        SubscriptionBeOnTopActivity top = Robolectric.buildActivity(SubscriptionBeOnTopActivity.class).setup().get();
        assertEquals(top.getString(R.string.become_vip), ((TextView) top.findViewById(R.id.btn_become_vip)).getText().toString());
        top.findViewById(R.id.btn_become_vip).performClick();
        // The be-on-top screen finishes itself after starting the subscription screen.
        assertTrue(top.isFinishing());
        SubscriptionActivity vip = Robolectric.buildActivity(SubscriptionActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        // When started from be-on-top, the subscription screen shows the be-on-top message above
        // its list.
        assertEquals(vip.getString(R.string.be_on_top_message), ((TextView) vip.findViewById(R.id.tv_message)).getText().toString());
        RecyclerView list = subscriptionList(vip);
        tapAndAwaitToast(list, 0, R.id.tv_buy, vip.getString(R.string.error));
        assertTrue(api.server().purchases.isEmpty());
    }

    /** The call screen's coin button: InAppBillingManager.instantPurchase with its own billing interceptor. */
    @Test
    public void inCallPurchaseEndsUnpaid() throws Exception {
        NavigationDrawerActivity main = logIn();
        List<JSONObject> answers = new ArrayList<>();
        // Without a paid purchase the callback is never called: two seconds of looper time pass,
        // answers stays empty and the balance stays at 40.
        InAppBillingManager.instantPurchase(answers::add, main, new IabActivityInterceptor(main), "coins_100", "inapp");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(answers.isEmpty());
        assertTrue(api.server().purchases.isEmpty());
        assertEquals(40, api.server().findUser("annabelle").coins);
    }

    /** The call screen's gift with too few coins: the server asks for its coin package, bought at once. */
    @Test
    public void paidInCallPurchaseCreditsTheCall() throws Exception {
        BillingClient.testPurchasesSucceed = true;
        NavigationDrawerActivity main = logIn();
        GiftItem teddy = giftBeyondTheBalance(main);
        List<JSONObject> answers = new ArrayList<>();
        new GiftSenderInterceptor(main, VolleyProxy.getDefaultVolleyProxy())
                .sendFromVideoChat(answers::add, teddy, sent -> fail("sent without coins"), new IabActivityInterceptor(main), "2");
        ApiTestHarness.awaitMainLooper(() -> !answers.isEmpty(), 10000);
        // The answer's totalUserCoins is "110", the 10 coins left before plus the 100 bought, and
        // the server holds the same balance.
        assertEquals("110", answers.get(0).optString("totalUserCoins"));
        assertEquals(110, api.server().findUser("annabelle").coins);
    }

    /** A store purchase the server never confirmed is posted again when the app opens. */
    @Test
    public void storedPurchaseIsRecoveredAtAppOpening() throws Exception {
        NavigationDrawerActivity main = logIn();
        // A store purchase built from JSON with an empty signature; its token is the one the
        // tracker keeps as not yet confirmed.
        Purchase purchase = new Purchase(new JSONObject().put("productId", "coins_100").put("packageName", "chat.meet.date.me")
                .put("purchaseState", 0).put("purchaseToken", "lost-answer-1").put("obfuscatedAccountId", "1").toString(), "");
        PurchaseTracker tracker = PurchaseTracker.getInstance(main);
        // Records the purchase in the tracker without posting it, so it stays in the list of
        // purchases not yet notified.
        tracker.onProductPurchased(purchase);
        // Opening the main screen again is what posts the unconfirmed purchase to the server.
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        ApiTestHarness.awaitMainLooper(() -> tracker.getNonNotifiedPurchases().isEmpty(), 10000);
        // The reposted 100 coins raise the seeded 40 to 140 on the server.
        assertEquals(140, api.server().findUser("annabelle").coins);
    }
}
