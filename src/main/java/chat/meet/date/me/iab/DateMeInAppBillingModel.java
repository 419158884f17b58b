/*
 * Holds the display and pricing attributes of one billing product on top of the base billing
 * model, as plain fields with getters and setters and no logic of its own.
 * DateMeInAppBillingModelBuilder fills most fields from a JSON product entry and uses empty
 * strings for missing text keys, so a built model has empty text rather than null.
 * promotionTextColor is not set by that builder; only the coin builder sets it.
 */
package chat.meet.date.me.iab;

import chat.meet.date.me.iab.core.InAppBillingModel;

public class DateMeInAppBillingModel extends InAppBillingModel {
    /**
     * All three flags start false; the builder sets highlighted, selected and animate from JSON
     * keys of the same names.
     */
    private boolean highlighted, selected, animate;

    private String title;
    private String header;
    private String callToAction;
    private String highlightText;
    /**
     * The base builder fills this from the "percent" key, but the coin builder overwrites it with
     * the "promotion" value.
     */
    private String saleRate;
    private String icon;
    private String theme;
    private String subtitle;
    private String promotion;
    private String promotionTextColor;
    private String midText;
    private String mButtonHintText;

    /**
     * Both are 1.0 when the builder finds no matching key; an instance that never went through the
     * builder holds 0.0.
     */
    private double priceDivider, totalPriceDivider;
    private boolean isIntroductory;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getSaleRate() {
        return saleRate;
    }

    public void setSaleRate(String saleRate) {
        this.saleRate = saleRate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public double getPriceDivider() {
        return priceDivider;
    }

    public void setPriceDivider(double priceDivider) {
        this.priceDivider = priceDivider;
    }

    public double getTotalPriceDivider() {
        return totalPriceDivider;
    }

    public void setTotalPriceDivider(double totalPriceDivider) {
        this.totalPriceDivider = totalPriceDivider;
    }

    /**
     * Overrides the base model's accessors so the flag is kept in this class's own field.
     */
    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getMidText() {
        return midText;
    }

    public void setMidText(String midText) {
        this.midText = midText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getPromotionTextColor() {
        return promotionTextColor;
    }

    public void setPromotionTextColor(String promotionTextColor) {
        this.promotionTextColor = promotionTextColor;
    }

    /**
     * Backed by the field named isIntroductory; the builder sets it to false when the key is
     * missing.
     */
    @Override
    public boolean isIntroductory() {
        return isIntroductory;
    }

    @Override
    public void setIntroductory(boolean introductory) {
        isIntroductory = introductory;
    }

    /**
     * Exposes mButtonHintText; the builder defaults it to an empty string when buttonHintText is
     * absent.
     */
    public String getButtonHintText() {
        return mButtonHintText;
    }

    public void setButtonHintText(String buttonText) {
        this.mButtonHintText = buttonText;
    }
}
