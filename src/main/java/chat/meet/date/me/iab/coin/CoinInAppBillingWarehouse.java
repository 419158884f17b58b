/*
 * Supplies coin purchases. The superclass receives two endpoint paths, a lifecycle listener, the
 * interceptor and a CoinModelBuilder, and calls back into this class. When the page response
 * arrives, the coin balance and the screen's colors and texts are stored in fields for the getters
 * below; after a payment, the balance is replaced by the server's total. Both paths push the
 * balance into GiftManager, so that shared count follows the latest server value.
 */
package chat.meet.date.me.iab.coin;

import android.app.Activity;

import chat.meet.date.me.iab.DateMeIabLifecycleListener;
import chat.meet.date.me.iab.DateMeInAppBillingModel;
import chat.meet.date.me.iab.InAppBillingWarehouse;
import chat.meet.date.me.utils.GiftManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import tr.com.pelmelin.support.iab.IIabInterceptor;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;

public class CoinInAppBillingWarehouse extends InAppBillingWarehouse<CoinModel> {

    public CoinInAppBillingWarehouse(IIabInterceptor interceptor) {
        super("iap/android_payment_coin", "payment/android_payment_dateme", new DateMeIabLifecycleListener(), interceptor, new CoinModelBuilder());
    }

    // Custom variables
    private int existingCoin;
    private String mFreeCoinButtonText;
    private JSONObject mFreeCoinJSONDialog;
    private String backgroundColor;
    private String coinAmountTextColor;
    private String pagerDotColorSelected;
    private String titleTextColor;
    private String titleText;
    private String topCustomerText;
    private String bottomCustomerText;
    private String topCustomerTextColor;
    private String bottomCustomerTextColor;
    private String customerViewBackgroundColor;
    private String customerViewBorderColor;
    private String customerViewActionType;
    private String customerViewUrl;
    private String customerEmailSubject;
    private String customerActivity;

    @Override
    protected void pageResponseReceived(JSONObject json) {
        super.pageResponseReceived(json);
        // Missing keys give an empty button text and a null dialog object.
        mFreeCoinButtonText = json.optString("free_coin_button_text");
        mFreeCoinJSONDialog = json.optJSONObject("free_coin_JSONDialog");

        JSONObject dataObject = json.optJSONObject("data");

        // Expects a "data" object whose coinAmountText is an integer string, so "120" gives 120. A
        // missing key gives 0, while a missing object or non-numeric text throws from here.
        existingCoin = Integer.parseInt(dataObject.optString("coinAmountText", "0"));
        // Each display value falls back to a fixed default when its key is missing; for example,
        // no backgroundColor key gives "#f5f7fa".
        backgroundColor = dataObject.optString("backgroundColor", "#f5f7fa");
        coinAmountTextColor = dataObject.optString("coinAmountTextColor", "#4090fe");
        pagerDotColorSelected = dataObject.optString("pagerDotColorSelected", "#000000");
        titleTextColor = dataObject.optString("titleTextColor", "#ffffff");
        titleText = dataObject.optString("titleText", "");
        topCustomerText = dataObject.optString("customerText1", "");
        bottomCustomerText = dataObject.optString("customerText2", "");
        topCustomerTextColor = dataObject.optString("customerText1Color", "#b3232328");
        bottomCustomerTextColor = dataObject.optString("customerText2Color", "#ff7d00");
        customerViewBackgroundColor = dataObject.optString("customerBackgroundColor", "#ffffff");
        customerViewBorderColor = dataObject.optString("customerBorderColor", "#000000");
        customerViewActionType = dataObject.optString("customerType", "");
        customerViewUrl = dataObject.optString("customerUrl", "");
        customerEmailSubject = dataObject.optString("customerEmailSubject", "");
        customerActivity = dataObject.optString("customerActivity", "feedback");
        // Runs after all fields are set, so GiftManager receives the balance that was just parsed.
        GiftManager.getInstance(VLCoreApplication.getInstance()).setCoins(existingCoin);
    }

    @Override
    protected void handlePaymentResponse(SkuDetails skuDetails, Purchase purchase, JSONObject data) {
        // optInt gives 0 when totalUserCoins is missing. The balance and GiftManager are updated
        // before the superclass handles the payment.
        existingCoin = data.optInt("totalUserCoins");
        GiftManager.getInstance(VLCoreApplication.getInstance()).setCoins(existingCoin);
        super.handlePaymentResponse(skuDetails, purchase, data);
    }

    @Override
    public void purchase(Activity activity, int index) {
        // The purchase starts first; the cart event below is logged only afterwards.
        super.purchase(activity, index);

        // The logging sits in a catch-all, so an index outside billingModels or a logging failure
        // cannot affect the purchase already started.
        try {
            DateMeInAppBillingModel selection = billingModels.get(index);
            VLEventLogger.onAddedToCart("inapp", selection.getId(), selection.getPriceCurrency(), selection.getPriceAmount());
        } catch (Exception e) {
        }
    }

    /**
     * Balance from the latest page or payment response; it is 0 before either arrives.
     */
    public int getExistingCoin() {
        return existingCoin;
    }

    public String getFreeCoinButtonText() {
        return mFreeCoinButtonText;
    }

    /**
     * Null when the page response had no free_coin_JSONDialog object, and also before any response
     * arrives.
     */
    public JSONObject getFreeCoinJSONDialog() {
        return mFreeCoinJSONDialog;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getCoinAmountTextColor() {
        return coinAmountTextColor;
    }

    public String getPagerDotColorSelected() {
        return pagerDotColorSelected;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getTopCustomerText() {
        return topCustomerText;
    }

    public String getBottomCustomerText() {
        return bottomCustomerText;
    }

    public String getTopCustomerTextColor() {
        return topCustomerTextColor;
    }

    public String getBottomCustomerTextColor() {
        return bottomCustomerTextColor;
    }

    public String getCustomerViewBackgroundColor() {
        return customerViewBackgroundColor;
    }

    public String getCustomerViewBorderColor() {
        return customerViewBorderColor;
    }

    public String getCustomerViewActionType() {
        return customerViewActionType;
    }

    public String getCustomerViewUrl() {
        return customerViewUrl;
    }

    public String getCustomerEmailSubject() {
        return customerEmailSubject;
    }

    public String getCustomerActivity() {
        return customerActivity;
    }
}
