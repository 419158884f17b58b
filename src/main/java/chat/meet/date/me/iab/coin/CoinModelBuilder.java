/*
 * Turns one coin JSON entry into a CoinModel by running the shared builder first and then
 * overwriting or adding coin fields. Some shared values are replaced: the id comes from "id"
 * instead of "product_id", the sale rate comes from "promotion" instead of "percent", and the type
 * is forced to "inapp" whatever the JSON says.
 */
package chat.meet.date.me.iab.coin;

import chat.meet.date.me.iab.DateMeInAppBillingModelBuilder;

import org.json.JSONObject;

public class CoinModelBuilder extends DateMeInAppBillingModelBuilder<CoinModel> {
    @Override
    public CoinModel build(JSONObject src) {
        CoinModel model = super.build(src);
        model.setId(src.optString("id"));
        model.setCoinCount(src.optInt("coinCount"));
        model.setCoinText(src.optString("coinText"));
        model.setSaleRate(src.optString("promotion"));
        model.setPriceText(src.optString("priceText"));
        model.setUseCoinDrawable(src.optBoolean("useCoinDrawable"));
        model.setType("inapp");
        model.setCallbackUrl(src.optString("callbackInfo"));
        // A missing itemType gives "purchasable".
        model.setUsageType(src.optString("itemType", "purchasable"));
        model.setTitleText(src.optString("titleText"));
        model.setPromotionText(src.optString("promotionText"));
        model.setSubtitleText(src.optString("subTitleText"));
        model.setBackgroundImage(src.optString("backgroundImage"));
        model.setBackgroundColor(src.optString("backgroundColor"));
        model.setPromotionTextColor(src.optString("promotionTextColor"));
        model.setTitleTextColor(src.optString("titleTextColor"));
        // Reads subTitleText with a capital T, unlike the subtitle key that the shared builder
        // reads.
        model.setSubtitleTextColor(src.optString("subTitleTextColor"));
        model.setPriceBackgroundColor(src.optString("priceBackgroundColor"));
        model.setPriceColor(src.optString("priceColor"));
        model.setOldPriceColor(src.optString("oldPriceColor"));
        // Repeats the earlier priceText assignment with the same key, so the value is unchanged.
        model.setPriceText(src.optString("priceText"));
        model.setOldProductId(src.optString("oldProductId"));
        model.setOldPriceHoverImage(src.optString("oldPriceHoverImage"));
        model.setOldPriceText(src.optString("oldPriceText"));
        model.setFullScreenImage(src.optString("fullScreenImage"));
        model.setPromotionBackgroundColorStart(src.optString("promotionBackgroundColorStart"));
        model.setPromotionBackgroundColorEnd(src.optString("promotionBackgroundColorEnd"));
        return model;
    }

    @Override
    protected CoinModel newInstance() {
        return new CoinModel();
    }
}
