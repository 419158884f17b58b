/*
 * Methodology kinds read from publishingMethodologyType; each selects which configuration class
 * gets built.
 */
package pelmelin.core.adconfig.interstitial.publish;

public enum InterstitialPublishingMethodologyType {
    BLANK, WEIGHTED, WEIGHTED_RANDOM;
}
