/*
 * Holds the fixed analytics strings for subscriptions: a category, labels for benefit pages,
 * action names for billing steps, and a lookup from page index to label.
 */
package chat.meet.date.me.iab.subscription;

import java.util.HashMap;

/**
 * Constants containing Subscription strings for Google Analytics.
 */
public class AnalyticsConstants
{
	public static final String CATEGORY = "Subscription";
	public static final String VISIBLE = "MoreVisible";
	public static final String CUSTOM_PROFILE = "CustomProfile";
	public static final String NO_ADS = "NoAdvertisements";
	public static final String PRI_MES = "PriMessages";
	public static final String DELIVERED = "DeliveredMessages";
	public static final String INFO_NOT_AVAILABLE = "InfoNotAvailable";
	/**
	 * Ends with a colon and a space, so a reason can be appended straight after it.
	 */
	public static final String ERROR = "Error: ";

	public static final String INITIALIZE = "Initialize";
	public static final String SUPPORT_CHECK = "SupportCheck";
	public static final String OPENING_PAGE = "OpeningPage";
	public static final String INVENTORY_CHECK = "InventoryCheck";
	public static final String PAYMENT = "Payment";

	/**
	 * Maps page indices 0 to 4 to their benefit labels and -1 to the not-available label; any
	 * other index gives null from get.
	 */
	public static final HashMap<Integer, String> pageToInformation;

	static
	{
		HashMap<Integer, String> temp = new HashMap<Integer, String>();
		temp.put(0, VISIBLE);
		temp.put(1, CUSTOM_PROFILE);
		temp.put(2, NO_ADS);
		temp.put(3, PRI_MES);
		temp.put(4, DELIVERED);
		temp.put(-1, INFO_NOT_AVAILABLE);
		pageToInformation = temp;
	}
}
