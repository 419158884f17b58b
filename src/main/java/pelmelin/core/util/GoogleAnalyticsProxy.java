/*
 * Names the native-ad event category and actions, with static entry points that take a label and a
 * count for queue-limit and repeated-failure events.
 */
package pelmelin.core.util;

public class GoogleAnalyticsProxy {

    private static final String NATIVE_AD_CATEGORY = "NativeAd";

    private static final String NATIVE_AD_MAX_REACHED = "QueueMaxReached";

    private static final String NATIVE_AD_CONSECUTIVE_FAILS = "NativeAdConsecutiveFails";

    public static void sendNativeAdQueueReachedMaxEvent(String label, int queueLength) {
    }

    public static void sendNativeAdQueueConsecutiveFails(String label, int consecutiveFails) {
    }
}
