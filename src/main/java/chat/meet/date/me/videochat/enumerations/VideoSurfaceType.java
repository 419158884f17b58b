/*
 * Names the kinds of video rendering surface and maps each one to a string label. getFromLabel
 * turns a stored label back into a constant.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoSurfaceType {
    AGORA_DEFAULT("AGORADEFAULT"),
    TEXTUREVIEW("TEXTUREVIEW"),
    SURFACEVIEW("SURFACEVIEW");

    /**
     * These compile-time constants repeat the enum labels so they can serve as switch cases, which
     * the enum's label fields cannot.
     */
    private static final String LABEL_AGORA_DEFAULT = "AGORADEFAULT";
    private static final String LABEL_SURFACEVIEW = "SURFACEVIEW";
    private static final String LABEL_TEXTUREVIEW = "TEXTUREVIEW";
    private final String label;

    VideoSurfaceType(String label){
        this.label=label;
    }
    public String getLabel(){
        return label;
    }
    /**
     * Returns null only for a null label, and any unrecognised text falls back to SURFACEVIEW. For
     * example, "AGORADEFAULT" gives AGORA_DEFAULT, but the constant's name "AGORA_DEFAULT" gives
     * SURFACEVIEW.
     */
    public static VideoSurfaceType getFromLabel(String label){
        if(label==null){
            return null;
        }else{
            switch(label){
                case LABEL_AGORA_DEFAULT:
                    return AGORA_DEFAULT;
                case LABEL_TEXTUREVIEW:
                    return TEXTUREVIEW;
                case LABEL_SURFACEVIEW:
                    return SURFACEVIEW;
                default:
                    return SURFACEVIEW;
            }
        }
    }
}
