/*
 * Sends app analytics events to Facebook app events, Firebase Analytics, Google Analytics and
 * Flurry through static methods. Each method builds its own parameter Bundles and hands them to
 * the send and set methods of the VLCoreApplication singleton. The event methods do not depend on
 * each other, and no call order is required. The only shared state is the static userProperties
 * Bundle, which setUserProperties uses as a cache so that only changed user properties are sent
 * again. onDynamicEvent reads event definitions from a JSON array, and the String overload of
 * onPurchase parses a price in micros before delegating to the numeric overload.
 */
package pelmelin.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.util.DateUtils;
import pelmelin.core.util.ServerConfiguredSwitch;

public class VLEventLogger {

    private static String TAG = VLEventLogger.class.getSimpleName();

    /**
     * Back-end selectors for onDynamicEvent. Its switch handles only FACEBOOK and FIREBASE, so
     * passing GA or FLURRY sends nothing for any entry.
     */
    public static final int FACEBOOK = 0;
    public static final int FIREBASE = 1;
    public static final int GA = 2;
    public static final int FLURRY = 4;

    @IntDef({FACEBOOK, FIREBASE, FLURRY, GA})
    public @interface EventType {}

    /**
     * Cache of the last user-property values pushed by setUserProperties, keyed by property name
     * and holding strings, booleans and ints. It is static, so it lasts for the process. In this
     * class it only grows through putAll and is never cleared.
     */
    private static Bundle userProperties = new Bundle();

    /**
     * Each array entry is an object with an "event" name, an optional "params" object and an
     * optional numeric "value". A null array logs nothing.
     */
    public static void onDynamicEvent(JSONArray array, @EventType int type) {
        if (array != null) {
            // Each entry has its own try, so an entry that throws does not stop later entries
            // in the array.
            for (int i = 0; i < array.length(); i++) {
                // An entry that throws at any step is skipped, including a non-object entry where
                // eventData is null.
                try {
                    JSONObject eventData = array.optJSONObject(i);
                    String eventName = eventData.optString("event");
                    JSONObject params = eventData.optJSONObject("params");
                    // The fallback of 1 means an entry without "value" is logged with a value of
                    // 1.
                    double value = eventData.optDouble("value", 1);
                    // The bundle stays null when the entry has no params. Every param is copied as
                    // a string through optString, so {"count":3} arrives as "count" = "3".
                    Bundle bundle = null;
                    if (params != null) {
                        bundle = new Bundle();
                        Iterator<String> iterator = params.keys();
                        while(iterator.hasNext()){
                            String key = iterator.next();
                            bundle.putString(key, params.optString(key));
                        }
                    }
                    switch (type) {
                        case FACEBOOK:
                            // Both purchase names go through logPurchase instead of a plain event,
                            // with price and currency read from params. A missing price yields
                            // NaN, and new BigDecimal(NaN) throws. An unknown currency code makes
                            // Currency.getInstance throw. Either exception lands in the catch
                            // below and nothing is sent for that entry.
                            if ("custom_in_app_purchase".equals(eventName) ||
                                    "logPurchase".equals(eventName)) {
                                double price = params.optDouble("price");
                                String currencyCode = params.optString("currency");
                                VLCoreApplication.getInstance().getFacebookLogger()
                                        .logPurchase(new BigDecimal(price), Currency.getInstance(currencyCode), bundle);
                            }
                            else {
                                // Any other event name is passed to Facebook together with its
                                // value, e.g. {"event":"x","value":3} sends "x" with 3.
                                VLCoreApplication.getInstance().sendFacebookAnalyticsEvent(eventName, bundle, value);
                            }
                            break;
                        case FIREBASE:
                            // Firebase receives the entry value inside the bundle under the
                            // standard VALUE parameter rather than as a separate argument.
                            bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
                            VLCoreApplication.getInstance().sendFirebaseEvent(eventName, bundle);
                            break;
                    }
                } catch (Exception ex) {
                    // Malformed event data is skipped and recorded; later entries are still logged.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

        }
    }

    /**
     * One Bundle carries the registration-method label for both Facebook events. Firebase, GA and
     * Flurry each get their own form of the same login label, and Flurry also receives gender.
     */
    public static void onLogin(String label, String gender) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, label);
        VLCoreApplication.getInstance().sendFacebookAnalyticsEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, bundle);
        VLCoreApplication.getInstance().sendFacebookAnalyticsEvent("custom_login", bundle);

        // A fresh Bundle is used so the Firebase login event does not also carry the Facebook
        // registration-method key.
        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, label);
        VLCoreApplication.getInstance().sendFirebaseEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        VLCoreApplication.getInstance().sendGAEvent("Login", "Successful", label, 1);

        VLCoreApplication.getInstance().sendFlurryEvent("Login", "Gender", gender, "With", label);
    }

    /**
     * Facebook and Firebase get the same custom keys but different method keys, so two Bundles are
     * filled in parallel rather than one being reused.
     */
    public static void onRegister(String label, String registerDate, String gender) {
        Bundle bundle = new Bundle();
        Bundle firebaseBundle = new Bundle();
        // The campaign id comes from persistent preferences with "" as the default, so when no
        // campaign was stored the custom_campaign_id key is left out of both bundles.
        String referrerCampaignId = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getString("referrerCampaignid", "");
        if (!TextUtils.isEmpty(referrerCampaignId)) {
            bundle.putString("custom_campaign_id", referrerCampaignId);
            firebaseBundle.putString("custom_campaign_id", referrerCampaignId);
        }
        // Only values longer than 10 characters are cut to their first 10. A value of 10
        // characters or fewer, or an empty one, adds neither the date nor the timestamp key.
        if (!TextUtils.isEmpty(registerDate) && registerDate.length() > 10) {
            registerDate = registerDate.substring(0, 10);
            bundle.putString("custom_register_date", registerDate);
            firebaseBundle.putString("custom_register_date", registerDate);
            // The timestamp is computed from the 10-character prefix, and the same number goes to
            // both bundles.
            long timestamp = DateUtils.getTimestamp(registerDate);
            bundle.putLong("custom_register_date_timestamp", timestamp);
            firebaseBundle.putLong("custom_register_date_timestamp", timestamp);
        }
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, label);
        VLCoreApplication.getInstance().sendFacebookAnalyticsEvent("fb_mobile_complete_registration", bundle);
        VLCoreApplication.getInstance().sendFacebookAnalyticsEvent("custom_register", bundle);

        firebaseBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, label);
        VLCoreApplication.getInstance().sendFirebaseEvent(FirebaseAnalytics.Event.SIGN_UP, firebaseBundle);

        // Only the exact label "Waplog" goes through sendGAEventWithMetric, which receives the
        // extra arguments 2 and 1. Every other label uses the plain GA call.
        if ("Waplog".equals(label)) {
            VLCoreApplication.getInstance().sendGAEventWithMetric("Register", "RegisterSuccessful", label, 1, 2, 1);
        }
        else {
            VLCoreApplication.getInstance().sendGAEvent("Register", "RegisterSuccessful", label, 1);
        }

        VLCoreApplication.getInstance().sendFlurryEvent("RegisterSuccessful", "From", label, "Gender", gender);
    }

    /**
     * Firebase gets the string "null" when the label is null or empty, capped at 100 characters.
     * GA still receives the raw label.
     */
    public static void onRegisterFailed(String label) {
        String errorcode = TextUtils.isEmpty(label) ? "null" : label;
        errorcode = trimParameterValue(errorcode);
        Bundle bundle = new Bundle();
        bundle.putString("errorcode", errorcode);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_register_fail", bundle);

        VLCoreApplication.getInstance().sendGAEvent("Register", "RegisterFail", label, 1);
    }

    /**
     * The GA label concatenates the message, so a null message gives "WithFlashError_null".
     * Firebase always gets the fixed code "withflasherror", whatever the message is.
     */
    public static void onMessageSent(String errorMessage) {
        VLCoreApplication.getInstance()
                .sendGAEvent("Message", "MessageSentToServerSuccessful", "WithFlashError_" + errorMessage, 1);

        VLCoreApplication.getInstance().sendFlurryEvent("MessageSent", "SuccessWith", "WithFlashError");

        Bundle bundle = new Bundle();
        bundle.putString("successcode", "withflasherror");
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_messagesenttoserver_success", bundle);
    }

    /**
     * This shares its Firebase event name with the overload above and is told apart only by the
     * successcode value "senttodest".
     */
    public static void onMessageSent() {
        VLCoreApplication.getInstance().sendGAEvent("Message", "MessageSentToServerSuccessful", "SentToDest", 1);

        VLCoreApplication.getInstance().sendFlurryEvent("MessageSent", "SuccessWith", "ToDest");

        Bundle bundle = new Bundle();
        bundle.putString("successcode", "senttodest");
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_messagesenttoserver_success", bundle);
    }

    /**
     * Same Firebase event as the overload below, with the fixed code "flashnull" and no
     * orientation.
     */
    public static void onMessageFailed() {
        VLCoreApplication.getInstance().sendGAEvent("Message", "MessageSentToServerUnsuccessful", "FlashNull", 1);

        Bundle bundle = new Bundle();
        bundle.putString("errorcode", "flashnull");
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_messagesenttoserver_fail", bundle);
    }

    /**
     * An empty orientation gives the GA label "FlashNull_", while Firebase gets "null". A null
     * orientation gives "FlashNull_null" in GA and "null" in Firebase.
     */
    public static void onMessageFailed(String orientation) {
        VLCoreApplication.getInstance().sendGAEvent("Message", "MessageSentToServerUnsuccessful", "FlashNull_" + orientation, 1);

        String errorcode = TextUtils.isEmpty(orientation)? "null": orientation;
        errorcode = trimParameterValue(errorcode);
        Bundle bundle = new Bundle();
        bundle.putString("errorcode", errorcode);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_messagesenttoserver_fail", bundle);
    }

    /**
     * The success code goes to GA and Firebase unchanged, with no length cap, unlike the
     * register-failure code.
     */
    public static void onPhotoUploaded(String successCode) {
        VLCoreApplication.getInstance().sendGAEvent("Photo", "PhotoSentToServerSuccessful", successCode, 1);

        Bundle bundle = new Bundle();
        bundle.putString("successcode", successCode);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_photosenttoserver_success", bundle);
    }

    /**
     * This differs from onPhotoUploaded only in the GA action. Firebase receives the identical
     * event name and key.
     */
    public static void onPhotoUploadedFromPopularPhotos(String value) {
        VLCoreApplication.getInstance().sendGAEvent("Photo", "PhotoSentToServerSuccessful_Popular", value, 1);

        Bundle bundle = new Bundle();
        bundle.putString("successcode", value);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_photosenttoserver_success", bundle);
    }

    /**
     * The error code is passed through as given to both back ends.
     */
    public static void onPhotoUploadError(String errorCode) {
        VLCoreApplication.getInstance().sendGAEvent("Photo", "PhotoSentToServerUnsuccessful", errorCode, 1);

        Bundle bundle = new Bundle();
        bundle.putString("errorcode", errorCode);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_photosenttoserver_fail", bundle);
    }

    /**
     * When the server-side switch is off, nothing is sent at all. Empty values become "not-set".
     * For example, action "open" gives the GA label "open_S". Firebase receives the category only.
     */
    public static void onGCMReceived(String action, String category) {
        if (ServerConfiguredSwitch.isGCMAttemptEventEnabled()) {
            if (TextUtils.isEmpty(action))
                action = "not-set";

            if (TextUtils.isEmpty(category))
                category = "not-set";

            VLCoreApplication.getInstance().sendGAEvent("GCM", "GCMAttempt", action + "_S", 1);

            VLCoreApplication.getInstance().sendFlurryEvent("GCMAttempt");

            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            VLCoreApplication.getInstance().sendFirebaseEvent("custom_gcm_received", bundle);
        }
    }

    /**
     * Unlike onGCMReceived, this is not gated by the server switch and does not replace empty
     * values. The pushId is sent to Firebase under the key "action".
     */
    public static void onGCMInteracted(String pushId, String category) {
        VLCoreApplication.getInstance().sendGAEvent("GCM", "GCMSuccess", pushId, 1);

        VLCoreApplication.getInstance().sendFlurryEvent("GCMSuccess");

        Bundle bundle = new Bundle();
        bundle.putString("action", pushId);
        bundle.putString("category", category);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_gcm_interacted", bundle);
    }

    public static void onRateScreenShown() {
        VLCoreApplication.getInstance().sendGAEvent("Rate", "RateScreenShown", "", 1);

        VLCoreApplication.getInstance().sendFlurryEvent("RateScreenShown");

        // A null bundle sends the Firebase event with no parameters.
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_rate_screenshown", null);
    }

    /**
     * The rate serves as both the GA label and the GA value, e.g. 4 sends label "4" with value 4.
     */
    public static void onRateGiven(int rate) {
        VLCoreApplication.getInstance().sendGAEvent("Rate", "RateGiven", String.valueOf(rate), rate);

        VLCoreApplication.getInstance().sendFlurryEvent("RateGiven");

        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.VALUE, rate);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_rate_given", bundle);

        // Any rate below 5 adds a second Firebase event, so a rating of 4 produces two Firebase
        // events and a rating of 5 produces one.
        if (rate < 5) {
            VLCoreApplication.getInstance().sendFirebaseEvent("custom_rate_given_not_satisfied", null);
        }
    }

    public static void onRateDismissed() {
        VLCoreApplication.getInstance().sendGAEvent("Rate", "RateDismissed", "", 1);

        VLCoreApplication.getInstance().sendFlurryEvent("RateDismissed");

        VLCoreApplication.getInstance().sendFirebaseEvent("custom_rate_dismissed", null);
    }

    /**
     * The register flag picks both the GA action and the Firebase parameter key, so a Firebase
     * event carries either "register" or "login", never both.
     */
    public static void onSmartlockSave(String name, boolean register) {
        VLCoreApplication.getInstance().sendGAEvent("SmartLock", register ? "KeepRegister" : "KeepLogin", name, 1);

        Bundle bundle = new Bundle();
        bundle.putString(register ? "register" : "login", name);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_smartlock_save", bundle);
    }

    /**
     * The badge name is the Facebook description and the Firebase achievement id.
     */
    public static void onBadgeEarn(String name) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, name);
        VLCoreApplication.getInstance().sendFacebookAnalyticsEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, bundle);

        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, name);
        VLCoreApplication.getInstance().sendFirebaseEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
    }

    /**
     * Log an app event that tracks that the user is viewing some content.
     */
    public static void onContentView(String type) {
        // Facebook gets the content type, and Firebase gets it as the item category with a fixed
        // value of 1.
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
        VLCoreApplication.getInstance().sendFacebookAnalyticsEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, bundle);

        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, type);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);
        VLCoreApplication.getInstance().sendFirebaseEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    /**
     * The Facebook user id is cleared only after the GA and Firebase logout events have been
     * handed off.
     */
    public static void onLogout() {
        VLCoreApplication.getInstance().sendGAEvent("Logout", "UserLogout", "", 1);

        Bundle bundle = new Bundle();
        bundle.putString("reason", "UserLogout");
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_logout", bundle);

        AppEventsLogger.clearUserID();
    }

    /**
     * Sends two GA events, the second under a "Debug" category. The Firebase event name matches
     * onLogout, and only the reason differs.
     */
    public static void onForceLogout() {
        VLCoreApplication.getInstance().sendGAEvent("Logout", "ForceLogout", "", 1);

        VLCoreApplication.getInstance().sendGAEvent("Debug", "Logout", "Forced Logout", 1);

        Bundle bundle = new Bundle();
        bundle.putString("reason", "ForceLogout");
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_logout", bundle);

        AppEventsLogger.clearUserID();
    }

    /**
     * Log an app event that tracks that the user has spent credits.
     *
     * @param credit   Number of credits the user has just spent.
     * @param contentType Credit type the user spent.
     */
    public static void onSpentCredit(int credit, String contentType) {
        // Zero or negative credits log nothing. Otherwise the credit count is the Facebook value
        // and the Firebase VALUE, e.g. 5 credits sends 5 to both.
        if (credit > 0) {
            Bundle bundle = new Bundle();
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            VLCoreApplication.getInstance().sendFacebookAnalyticsEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, bundle, credit);

            bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, contentType);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentType);
            bundle.putLong(FirebaseAnalytics.Param.VALUE, credit);
            VLCoreApplication.getInstance().sendFirebaseEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
        }
    }

    /**
     * Log an app event that tracks that the user has added an item to their cart.
     *
     * @param contentType Credit type the user spent.
     * @param productId   The product id of our item.
     * @param currency    Currency of purchase.
     * @param price       The price of purchase.
     */
    public static void onAddedToCart(String contentType, String productId, String currency, double price) {
        // Sends one Facebook event and two Firebase events in order: add-to-cart, then
        // begin-checkout. If any step throws, the remaining sends are skipped.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
            VLCoreApplication.getInstance().sendFacebookAnalyticsEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, bundle, price);

            bundle = new Bundle();
            bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, contentType);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
            VLCoreApplication.getInstance().sendFirebaseEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

            bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
            VLCoreApplication.getInstance().sendFirebaseEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
        }
        catch (Exception e) {
            // On failure the arguments are written to the Crashlytics log, not recorded as an
            // exception.
            FirebaseCrashlytics.getInstance().log(
                    "type: " + contentType + ", contentId: " + productId + ", price: " + price + ", currency: " + currency);
        }
    }

    /**
     * Log an app event that tracks that the user has made a in-app purchased with us.
     *
     * @param contentType   Credit type the user spent.
     * @param contentId     The id of purchased item.
     * @param skuDetails    The details of item bought.
     */
    public static void onPurchase(String contentType, String contentId, String skuDetails) {
        // Currency is optional here, but getLong throws when "price_amount_micros" is missing or
        // not numeric, which ends in the catch without sending anything.
        try {
            JSONObject jsonObject = new JSONObject(skuDetails);
            String currency = jsonObject.optString("price_currency_code");
            long priceMicros = jsonObject.getLong("price_amount_micros");
            // Micros are millionths of the currency unit, e.g. 4990000 becomes 4.99.
            double amount = (double) priceMicros / 1000000d;
            onPurchase(contentType, contentId, currency, amount);
        }
        catch (Exception e) {
            // The raw skuDetails JSON is logged to Crashlytics so the failing input can be
            // inspected.
            FirebaseCrashlytics.getInstance().log(
                    "type: " + contentType + ", contentId: " + contentId + ", skuDetails: " + skuDetails);
        }
    }

    /**
     * Log an app event that tracks that the user has made a in-app purchased with us.
     *
     * @param contentType   Credit type the user spent.
     * @param productId     The product id of our item.
     * @param currency      Currency of purchase.
     * @param price         Price of the item.
     */
    public static void onPurchase(String contentType, String productId, String currency, double price) {
        // Nothing is caught in this overload. An invalid currency code makes Currency.getInstance
        // throw to the caller, or into the catch of the String overload.
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // Facebook is logged first, so if this call throws, the Firebase purchase event below is
        // not sent.
        VLCoreApplication.getInstance().getFacebookLogger().logPurchase(new BigDecimal(price), Currency.getInstance(currency), bundle);

        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        // The Firebase event name is the same one onDynamicEvent treats as a purchase for
        // Facebook.
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_in_app_purchase", bundle);
    }

    /**
     * One Bundle holding the int age is sent to both Facebook and Firebase under the same event
     * name.
     */
    public static void onGlobalParameters(int waplogAge) {
        Bundle bundle = new Bundle();
        bundle.putInt("waplog_age", waplogAge);

        VLCoreApplication.getInstance().sendFacebookAnalyticsEvent("waplog_global_parameters", bundle);

        VLCoreApplication.getInstance().sendFirebaseEvent("waplog_global_parameters", bundle);
    }

    /**
     * A null activity is ignored and no screen event is sent.
     */
    public static void screenChange(Activity activity, String screenName) {
        if (activity != null) {
            VLCoreApplication.getInstance().setFirebaseScreenEvent(activity, screenName);
        }
    }

    /**
     * Compares each property with the userProperties cache and sets only the changed ones in
     * Firebase, collecting them in newVal. The string arguments gender, language, registerDate,
     * waplogAge, deviceAge and country must be non-null, since equals is called on them.
     */
    public static void setUserProperties(boolean smartLock, boolean subscribed, String deviceAge,
             String unusedParam1, int persistentRandom, int volatileRandom, String unusedParam2,
             String waplogAge, String registerDate, String gender, int flurryAge, String language,
             int admobNetworkMethod, String country, boolean verified) {

        Bundle newVal = new Bundle();
        if (!gender.equals(userProperties.getString("waplog_gender", ""))) {
            // Flurry receives byte 1 only for exactly "male"; any other value maps to 0.
            FlurryAgent.setGender(gender.equals("male") ? (byte) 1 : (byte) 0);
            VLCoreApplication.getInstance().setFirebaseUserProperties("waplog_gender", gender);
            newVal.putString("waplog_gender", gender);
        }
        if (!language.equals(userProperties.getString("language", ""))) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("language", language);
            newVal.putString("language", language);
        }
        if (!registerDate.equals(userProperties.getString("register_date", ""))) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("register_date", registerDate);
            newVal.putString("register_date", registerDate);
        }
        if (!waplogAge.equals(userProperties.getString("waplog_age", ""))) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("waplog_age", waplogAge);
            newVal.putString("waplog_age", waplogAge);
        }
        if (!deviceAge.equals(userProperties.getString("device_age", ""))) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("device_age", deviceAge);
            newVal.putString("device_age", deviceAge);
        }
        // containsKey is needed because getBoolean defaults to false. Without it, a first call
        // with false would match the default and never be sent. The same applies to the int and
        // verified checks below.
        if (!userProperties.containsKey("is_subscribed") || subscribed != userProperties.getBoolean("is_subscribed")) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("is_subscribed", String.valueOf(subscribed));
            newVal.putBoolean("is_subscribed", subscribed);
        }
        if (!userProperties.containsKey("admob_network_method") || admobNetworkMethod != userProperties.getInt("admob_network_method")) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("admob_network_method", String.valueOf(admobNetworkMethod));
            newVal.putInt("admob_network_method", admobNetworkMethod);
        }
        // The country is cut to 36 characters both for Firebase and for the cached value.
        if (!country.equals(userProperties.getString("waplog_country", ""))) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("waplog_country", trimUserPropertiesValue(country));
            newVal.putString("waplog_country", trimUserPropertiesValue(country));
        }
        if (!userProperties.containsKey("is_verified") || verified != userProperties.getBoolean("is_verified")) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("is_verified", String.valueOf(verified));
            newVal.putBoolean("is_verified", verified);
        }
        // This is set only while the cache lacks the key, so after the first push later
        // persistentRandom values are ignored for the life of the process.
        if (!userProperties.containsKey("persistent_random")) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("persistant_random", String.valueOf(persistentRandom));
            newVal.putInt("persistent_random", persistentRandom);
        }
        // The smart-lock GA dimension, the Firebase smart-lock state and the Flurry age are sent
        // on every call without comparing against the cache.
        VLCoreApplication.getInstance().setGADimension(1, smartLock ? "SmartLockEnabled" : "SmartLockDisabled");

        VLCoreApplication.getInstance().setFirebaseUserProperties("smart_lock_state", smartLock ? "enabled" : "disabled");

        FlurryAgent.setAge(flurryAge);

        // volatile_random is pushed only when at least one other property changed in this call.
        if (newVal.size() > 0) {
            VLCoreApplication.getInstance().setFirebaseUserProperties("volatile_random", String.valueOf(volatileRandom));
            newVal.putInt("volatile_random", volatileRandom);

            // The changes are merged into the cache before the Facebook call, so Facebook receives
            // the full accumulated property set rather than only the changes.
            userProperties.putAll(newVal);

            // The Graph response is ignored; the callback does nothing.
            AppEventsLogger.updateUserProperties(userProperties, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {

                }
            });
        }
    }

    /**
     * Sends a single Firebase event carrying the category, channel and item id.
     */
    public static void onCustomPurchase(String channel, String category, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString("channel", channel);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        VLCoreApplication.getInstance().sendFirebaseEvent("custom_purchase_channel", bundle);
    }

    /**
     * Caps a Firebase parameter value at 100 characters, e.g. a 130-character string keeps its
     * first 100. The argument must be non-null, so callers first replace null or empty input with
     * "null".
     */
    private static String trimParameterValue(String unsafeValue) {
        return unsafeValue.length() > 100 ?
                unsafeValue.substring(0, 100) :
                unsafeValue;
    }

    /**
     * Caps a user-property value at 36 characters, e.g. a 40-character country keeps its first 36.
     */
    private static String trimUserPropertiesValue(String unsafeValue) {
        return unsafeValue.length() > 36 ?
                unsafeValue.substring(0, 36) :
                unsafeValue;
    }
}
