/*
 * Blur styles for video, each with a string label, plus a lookup from a label back to its
 * constant.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoBlurType {
    REAL_BLUR("REAL_BLUR"),
    OVERLAY("OVERLAY")
    ;

    /**
     * Repeated as constants because switch cases need compile-time constants.
     */
    private static final String LABEL_REAL_BLUR = "REAL_BLUR";
    private static final String LABEL_OVERLAY = "OVERLAY";
    private final String label;

    VideoBlurType(String label) {
        this.label = label;
    }

    /**
     * Null gives null, "OVERLAY" gives OVERLAY, and any other string falls back to REAL_BLUR.
     */
    public static VideoBlurType getFromLabel(String label) {
        if (label == null) {
            return null;
        }
        switch (label) {
            case LABEL_OVERLAY:
                return OVERLAY;
            case LABEL_REAL_BLUR:
            default:
                // default should be REAL_BLUR
                return REAL_BLUR;
        }
    }

    public String getLabel() { return label; }
}
