/*
 * Builds a billing product model from one JSON object. A subclass supplies the concrete instance
 * through newInstance, and build copies each known key into it. Missing keys fall back to empty
 * text, false flags and divider values of 1.0. Subclasses can call build first and then overwrite
 * fields, as the coin builder does.
 */
package chat.meet.date.me.iab;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public abstract class DateMeInAppBillingModelBuilder<T extends DateMeInAppBillingModel> extends ObjectBuilder<T> {


    @Override
    public T build(JSONObject src) {
        T model = newInstance();
        model.setId(src.optString("product_id"));
        model.setHighlighted(src.optBoolean("highlighted"));
        model.setHighlightText(src.optString("highlight_text"));
        model.setTitle(src.optString("title"));
        model.setType(src.optString("type"));
        // A missing key gives 1.0; for example, an empty object yields priceDivider 1.0 and
        // totalPriceDivider 1.0.
        model.setPriceDivider(src.optDouble("price_divider", 1d));
        model.setTotalPriceDivider(src.optDouble("total_price_divider", 1d));
        model.setCallToAction(src.optString("call_to_action"));
        model.setSaleRate(src.optString("percent"));
        model.setIcon(src.optString("icon"));
        model.setHeader(src.optString("header"));
        model.setTheme(src.optString("theme"));
        model.setSubtitle(src.optString("subtitle"));
        model.setAnimate(src.optBoolean("animate"));
        model.setMidText(src.optString("midText"));
        model.setSelected(src.optBoolean("selected"));
        model.setPromotion(src.optString("promotion"));
        model.setIntroductory(src.optBoolean("isIntroductory", false));
        model.setButtonHintText(src.optString("buttonHintText", ""));
        return model;
    }

    protected abstract T newInstance();
}
