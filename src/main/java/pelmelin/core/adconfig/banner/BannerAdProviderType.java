/*
 * Lists the banner ad providers a config can name, each paired with a display name.
 */
package pelmelin.core.adconfig.banner;

public enum BannerAdProviderType {
    FACEBOOK("FacebookBanner"),
    ADMOB("AdMobBanner"),
    WEB("WebBanner");

    public final String humanReadableName;

    BannerAdProviderType(String humanReadableName) {
        this.humanReadableName = humanReadableName;
    }
}
