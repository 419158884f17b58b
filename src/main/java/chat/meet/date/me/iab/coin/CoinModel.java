/*
 * Holds the extra display data of one coin package on top of the shared billing model: texts,
 * colors, images, an old-price block and the coin count, as plain fields with accessors and no
 * logic. CoinModelBuilder fills these fields from JSON, where missing string keys become empty
 * strings. Several fields sit beside similar inherited ones rather than replacing them, such as
 * titleText beside title, promotionText beside promotion and subtitleText beside subtitle, and the
 * builder fills each from its own key.
 */
package chat.meet.date.me.iab.coin;

import chat.meet.date.me.iab.DateMeInAppBillingModel;

public class CoinModel extends DateMeInAppBillingModel {

    /**
     * Separate from the inherited title. CoinModelBuilder reads this field from the titleText key,
     * while the shared builder reads title from the title key.
     */
    private String titleText;
    private String promotionText;
    private String subtitleText;
    private String backgroundImage;
    private String fullScreenImage;
    private String backgroundColor;
    private String titleTextColor;
    private String subtitleTextColor;
    /**
     * The start and end values come from two separate keys, promotionBackgroundColorStart and
     * promotionBackgroundColorEnd.
     */
    private String promotionBackgroundColorStart;
    private String promotionBackgroundColorEnd;
    private String priceBackgroundColor;
    private String priceColor;
    /**
     * CoinModelBuilder sets this twice from the same priceText key, so the second call leaves the
     * same value.
     */
    private String priceText;
    private String oldPriceColor;
    /**
     * Kept apart from the inherited id, which the coin builder reads from the id key.
     */
    private String oldProductId;
    private String oldPriceHoverImage;
    private String oldPriceText;
    /**
     * A boxed Float, so it stays null unless setOldPrice is called. CoinModelBuilder does not set
     * it, although it fills the other old-price fields from JSON.
     */
    private Float oldPrice;
    /**
     * Text read from the coinText key, kept apart from the numeric coinCount.
     */
    private String coinText;
    /**
     * False when useCoinDrawable is missing from the JSON.
     */
    private boolean useCoinDrawable;
    /**
     * Zero when coinCount is missing from the JSON, since optInt falls back to 0.
     */
    private int coinCount;


    /**
     * No-argument constructor used by CoinModelBuilder.newInstance; every field starts at its Java
     * default.
     */
    public CoinModel() {
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getFullScreenImage() {
        return fullScreenImage;
    }

    public void setFullScreenImage(String fullScreenImage) {
        this.fullScreenImage = fullScreenImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public String getSubtitleTextColor() {
        return subtitleTextColor;
    }

    public void setSubtitleTextColor(String subtitleTextColor) {
        this.subtitleTextColor = subtitleTextColor;
    }

    public String getPriceBackgroundColor() {
        return priceBackgroundColor;
    }

    public void setPriceBackgroundColor(String priceBackgroundColor) {
        this.priceBackgroundColor = priceBackgroundColor;
    }

    public String getPriceColor() {
        return priceColor;
    }

    public void setPriceColor(String priceColor) {
        this.priceColor = priceColor;
    }

    public String getOldPriceColor() {
        return oldPriceColor;
    }

    public void setOldPriceColor(String oldPriceColor) {
        this.oldPriceColor = oldPriceColor;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }

    public String getOldPriceHoverImage() {
        return oldPriceHoverImage;
    }

    public void setOldPriceHoverImage(String oldPriceHoverImage) {
        this.oldPriceHoverImage = oldPriceHoverImage;
    }

    public String getOldPriceText() {
        return oldPriceText;
    }

    public void setOldPriceText(String oldPriceText) {
        this.oldPriceText = oldPriceText;
    }

    public Float getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(Float oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getPromotionBackgroundColorStart() {
        return promotionBackgroundColorStart;
    }

    public void setPromotionBackgroundColorStart(String promotionBackgroundColorStart) {
        this.promotionBackgroundColorStart = promotionBackgroundColorStart;
    }

    public String getPromotionBackgroundColorEnd() {
        return promotionBackgroundColorEnd;
    }

    public void setPromotionBackgroundColorEnd(String promotionBackgroundColorEnd) {
        this.promotionBackgroundColorEnd = promotionBackgroundColorEnd;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public String getCoinText() {
        return coinText;
    }

    public void setCoinText(String coinText) {
        this.coinText = coinText;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public boolean isUseCoinDrawable() {
        return useCoinDrawable;
    }

    public void setUseCoinDrawable(boolean useCoinDrawable) {
        this.useCoinDrawable = useCoinDrawable;
    }
}
