/*
 * Styles parsed from interstitialStyle; during validation only NATIVE placement IDs are collected.
 */
package pelmelin.core.adconfig.interstitial;

public enum InterstitialStyle {
    NATIVE, WEB
}
