/*
 * Turns one JSON product entry into a SubscriptionModel and reads each field with a default, so
 * missing keys don't throw.
 */
package chat.meet.date.me.iab.subscription;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class SubscriptionModelBuilder extends ObjectBuilder<SubscriptionModel>
{
	@Override
	public SubscriptionModel build(JSONObject jsonObject)
	{
		SubscriptionModel model = new SubscriptionModel();
		// optString gives an empty string for a missing key, and optBoolean gives false.
		model.setId(jsonObject.optString("product_id"));
		model.setPromotion(jsonObject.optString("promotion"));
		model.setType(jsonObject.optString("type"));
		model.setGoogleAnalyticsLabel(jsonObject.optString("gaLabel"));
		model.setPriceDivider(jsonObject.optDouble("price_divider", 1D));
		model.setTitle(jsonObject.optString("title"));
		model.setHighlighted(jsonObject.optBoolean("highlighted"));
		model.setDrawableName(jsonObject.optString("drawable_name"));
		model.setIntroductory(jsonObject.optBoolean("isIntroductory", false));
		model.setHintText(jsonObject.optString("buttonHintText"));
		// Every model from this builder is marked purchasable, whatever the JSON says.
		model.setUsageType("purchasable");
		return model;
	}
}
