/*
 * Native ad provider kinds, each with a numeric group and display name; variants share their
 * provider's group, and NO_FILL and NONE carry negative groups with empty names.
 */
package pelmelin.core.adconfig.nativead;

public enum NativeAdProviderType {
    NO_FILL(-2, ""),
    NONE(-1, ""),
    FACEBOOK(0, "FacebookNative"),
    FACEBOOK_ADS_MANAGER(0, "FacebookNative"),
    ADMOB(1, "AdMobNative"),
    ADMOB_CONTENT(1, "AdMobNative"),
    ADMOB_APP_INSTALL(1, "AdMobNative");

    public final int group;
    public final String humanReadableName;

    NativeAdProviderType(int group, String humanReadableName) {
        this.group = group;
        this.humanReadableName = humanReadableName;
    }
}
