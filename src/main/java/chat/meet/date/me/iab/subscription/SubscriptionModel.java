/*
 * Adds subscription-specific display and analytics fields to the shared billing model;
 * SubscriptionModelBuilder fills in the values from JSON.
 */
package chat.meet.date.me.iab.subscription;

import chat.meet.date.me.iab.core.InAppBillingModel;

public class SubscriptionModel extends InAppBillingModel
{
	private String googleAnalyticsLabel;
	private String promotion;
	private String title;
	/**
	 * The builder sets 1 when the JSON has no price_divider; a model built directly starts at 0.
	 */
	private double priceDivider;
	/**
	 * Holds the name of a drawable as text, not a resource id.
	 */
	private String drawableName;

	public String getPromotion()
	{
		return promotion;
	}

	public void setPromotion(String promotion)
	{
		this.promotion = promotion;
	}

	public String getGoogleAnalyticsLabel()
	{
		return googleAnalyticsLabel;
	}

	public void setGoogleAnalyticsLabel(String googleAnalyticsLabel)
	{
		this.googleAnalyticsLabel = googleAnalyticsLabel;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public double getPriceDivider()
	{
		return priceDivider;
	}

	public void setPriceDivider(double priceDivider)
	{
		this.priceDivider = priceDivider;
	}

	public String getDrawableName()
	{
		return drawableName;
	}

	public void setDrawableName(String drawableName)
	{
		this.drawableName = drawableName;
	}
}
