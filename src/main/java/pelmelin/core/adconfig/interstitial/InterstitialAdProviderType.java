/*
 * Config JSON names a provider by its constant name, FACEBOOK or ADMOB, matched through valueOf;
 * the label is only display text.
 */
package pelmelin.core.adconfig.interstitial;

/**
 * Lists the supported interstitial ad providers.
 */
public enum InterstitialAdProviderType {

    FACEBOOK("FacebookInterstitial"), ADMOB("AdMobInterstitial");

    public final String humanReadableName;

    InterstitialAdProviderType(String humanReadableName) {
        this.humanReadableName = humanReadableName;
    }
}
