package chat.meet.date.me.iab.subscription;

import pelmelin.core.app.VLCoreApplication;

/**
 * Subscription flags stored in the session shared preferences. Every call goes through the
 * application singleton, and both flags read as false until they are set.
 */
public class SubscriptionManager
{
	private static final String KEY_SUBSCRIPTION_AVAILABLE = "subscriptionAvailable";
	private static final String KEY_USER_SUBSCRIBED = "isSubscribed";

	/**
	 * Sets subscription as available or not
	 *
	 * @param value Indicates availability
	 */
	public static void setSubscriptionAvailable(boolean value)
	{
		VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putBoolean(KEY_SUBSCRIPTION_AVAILABLE, value);
	}

	/**
	 * Checks whether subscription is available or not.
	 *
	 * @return Indicates availability
	 */
	public static boolean isSubscriptionAvailable()
	{
		return VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getBoolean(KEY_SUBSCRIPTION_AVAILABLE, false);
	}

	/**
	 * Sets the user as subscribed or not
	 *
	 * @param value Indicates whether the user is subscribed
	 */
	public static void setUserSubscribed(boolean value)
	{
		VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putBoolean(KEY_USER_SUBSCRIBED, value);
	}

	/**
	 * Checks whether the user is subscribed or not.
	 *
	 * @return Indicates whether the user is subscribed
	 */
	public static boolean isUserSubscribed()
	{
		return VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getBoolean(KEY_USER_SUBSCRIBED, false);
	}
}
