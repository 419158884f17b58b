/*
 * Five constants naming list publishing methodologies, with no fields or behaviour.
 */
package pelmelin.core.adconfig.nativead.publish;

public enum ListPublishingMethodologyType {
    PATTERN, BACKED_UP, WEIGHTED, WEIGHTED_RANDOM, PAGINATED
}
