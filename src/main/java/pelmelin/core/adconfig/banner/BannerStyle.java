/*
 * Banner styles; NATIVE makes refresh default to on and records placement ids.
 */
package pelmelin.core.adconfig.banner;

public enum BannerStyle {
    NATIVE,
    WEB
}
