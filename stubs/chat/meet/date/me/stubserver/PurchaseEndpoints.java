// Stand-in server endpoints for purchases: the coin packages (iap/android_payment_coin), the
// subscription packages (payment/android_subscriptions) and the store purchase report
// (payment/android_payment_dateme), which checks the purchase data and credits coins or VIP.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseEndpoints {

    public static void register(ApiServer server) {
        server.register("iap/android_payment_coin", r -> r.user == null ? loginError() : coinPage(server, r.user));
        server.register("payment/android_subscriptions", r -> r.user == null ? loginError() : new JSONObject()
                .put("subscriptionInfo", server.config.getString("subscription_info"))
                .put("ids", server.config.getJSONArray("subscription_packages")));
        server.register("payment/android_payment_dateme", r -> r.user == null ? loginError() : payment(server, r));
        // A gift path (the gift endpoints'): only the coin check and charge that lead to the coin screen.
        server.register("gift/send", r -> r.user == null ? loginError() : sendGift(server, r));
    }

    private static JSONObject loginError() throws Exception {
        return new JSONObject().put("login_error", true);
    }

    private static JSONObject coinPage(ApiServer server, User user) throws Exception {
        JSONObject data = new JSONObject(server.config.getJSONObject("coin_page").toString())
                .put("coinAmountText", String.valueOf(user.coins))
                .put("items", server.config.getJSONArray("coin_packages"));
        return new JSONObject().put("data", data);
    }

    /** The package with this product id ("id" or "product_id") in a seed list, or null. */
    private static JSONObject find(JSONArray packages, String productId) {
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.optJSONObject(i);
            if (productId.equals(p.optString("id", p.optString("product_id")))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Accepts a purchase of a known package, made for this app by this user, completed and not
     * reported before; coins are added or the user becomes VIP.
     */
    private static JSONObject payment(ApiServer server, Request r) throws Exception {
        JSONObject purchase = new JSONObject(String.valueOf(r.param("data")));
        String productId = purchase.optString("productId"), token = purchase.optString("purchaseToken");
        JSONObject coins = find(server.config.getJSONArray("coin_packages"), productId);
        JSONObject subs = find(server.config.getJSONArray("subscription_packages"), productId);
        boolean redeemed = false;
        for (JSONObject p : server.purchases) {
            redeemed |= p.optString("purchaseToken").equals(token);
        }
        String user = String.valueOf(r.user.id);
        if ((coins == null && subs == null) || redeemed || token.isEmpty() || purchase.optInt("purchaseState", -1) != 0
                || !"chat.meet.date.me".equals(purchase.optString("packageName"))
                || !user.equals(r.param("user_id")) || !user.equals(purchase.optString("obfuscatedAccountId"))) {
            return new JSONObject().put("result", false).put("flash", "This purchase could not be verified.");
        }
        server.purchases.add(purchase.put("user_id", user));
        JSONObject answer = new JSONObject().put("result", true).put("subs", subs != null);
        if (subs != null) {
            r.user.settings.put("isSubscribed", "true");
            return answer.put("flash", "You are a VIP member now.");
        }
        r.user.coins += coins.getInt("coinCount");
        return answer.put("totalUserCoins", r.user.coins).put("refreshPanel", true)
                .put("flash", coins.getInt("coinCount") + " coins were added to your account.");
    }

    /** gift/send/{userId}/{giftId}: charges the gift's price, or answers errorCode -2 when coins fall short. */
    private static JSONObject sendGift(ApiServer server, Request r) throws Exception {
        JSONObject gift = r.rest.size() == 2 ? find(server.config.getJSONArray("gifts"), r.rest.get(1)) : null;
        if (gift == null || server.getUser(Integer.parseInt(r.rest.get(0))) == null) {
            return null;
        }
        int price = Integer.parseInt(gift.getString("price"));
        if (r.user.coins < price) {
            return new JSONObject().put("success", false).put("errorCode", -2).put("flash", "You need more coins for this gift.");
        }
        r.user.coins -= price;
        return new JSONObject().put("success", true).put("totalUserCoins", r.user.coins);
    }
}
