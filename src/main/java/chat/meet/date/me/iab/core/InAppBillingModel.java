/*
 * Mutable holder for one product's display and pricing data, including the billing library's
 * SkuDetails for it. Each field has a plain getter and setter with no validation or derivation.
 * The formatted price strings and the numeric amounts are therefore set separately, and nothing
 * keeps them in agreement.
 */
package chat.meet.date.me.iab.core;

import com.android.billingclient.api.SkuDetails;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InAppBillingModel {
    private String id;
    private String price;
    private String description;
    private String playStoreTitle;
    private String type;
    private String priceCurrency;
    private String priceCurrencyIcon;
    /**
     * Numeric counterpart of price; the class never derives one from the other, so both have to be
     * set by whoever fills the model.
     */
    private double priceAmount;
    private boolean highlighted;
    private String hintText;
    /**
     * Marked with UsageType, but that annotation's SOURCE retention drops it after compilation, so
     * nothing at run time limits the field to the listed constants.
     */
    @UsageType
    private String usageType;
    private String callbackUrl;
    /**
     * Kept as the billing library object itself; the getter returns the same reference that was
     * stored.
     */
    private SkuDetails skuDetails;
    /**
     * Stored apart from introPrice and introPriceAmount, so clearing the flag leaves any earlier
     * intro values in place.
     */
    private boolean isIntroductory;
    private double introPriceAmount;
    private String introPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPlayStoreTitle() {
        return playStoreTitle;
    }

    public void setPlayStoreTitle(String playStoreTitle) {
        this.playStoreTitle = playStoreTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public double getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(double priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceCurrencyIcon() {
        return priceCurrencyIcon;
    }

    public void setPriceCurrencyIcon(String priceCurrencyIcon) {
        this.priceCurrencyIcon = priceCurrencyIcon;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public boolean isIntroductory() {
        return isIntroductory;
    }

    public void setIntroductory(boolean introductory) {
        isIntroductory = introductory;
    }

    public double getIntroPriceAmount() {
        return introPriceAmount;
    }

    public void setIntroPriceAmount(double introPriceAmount) {
        this.introPriceAmount = introPriceAmount;
    }

    public String getIntroPrice() {
        return introPrice;
    }

    public void setIntroPrice(String introPrice) {
        this.introPrice = introPrice;
    }

    public String getUsageType() {
        return usageType;
    }

    /**
     * Accepts any string, including values outside UsageType, and null.
     */
    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public SkuDetails getSkuDetails() {
        return this.skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * String constants that name the usage types; with SOURCE retention the annotation serves only
     * as a compile-time marker on usageType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UsageType {
        String Purchasable = "purchasable";
        String Claimable = "claimable";
        String InCoinsSubscription = "subscription";
        String InCoinsSubscriptionPurchasable = "subscriptionPurchasable";
        String RewardedVideo = "rewardedVideo";
    }
}
