package chat.meet.date.me.videochat;

/**
 * One remote video frame kept for a report, as NV21 bytes with its size and rotation.
 */
public class ScreenshotVideoFrame {

    private final int width;
    private final int height;
    private final int rotation;
    private final byte[] data;

    public ScreenshotVideoFrame(int width, int height, int rotation, byte[] data) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public byte[] getData() {
        return data;
    }
}
