/*
 * Publishing methodologies a config can select by name.
 */
package pelmelin.core.adconfig.banner.publish;

public enum BannerPublishingMethodologyType {
    BLANK, WEIGHTED, WEIGHTED_RANDOM
}
