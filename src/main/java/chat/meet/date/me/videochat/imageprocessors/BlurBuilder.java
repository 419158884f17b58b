package chat.meet.date.me.videochat.imageprocessors;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;

/**
 * Blurs a bitmap by shrinking it, box-blurring the small copy and scaling it back up.
 */
public class BlurBuilder {

    private static final float SCALE = 0.25f;
    private static BlurBuilder instance;

    private BlurBuilder() {
    }

    /**
     * The RenderScript context is not needed by the plain blur.
     */
    public static synchronized BlurBuilder getInstance(RenderScript rs) {
        if (instance == null) {
            instance = new BlurBuilder();
        }
        return instance;
    }

    public Bitmap blurWithResize(Bitmap source, float radius) {
        int width = Math.max(1, Math.round(source.getWidth() * SCALE));
        int height = Math.max(1, Math.round(source.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, Math.round(radius));
        int[] tmp = new int[pixels.length];
        boxBlur(pixels, tmp, width, height, r, 1, width);
        boxBlur(tmp, pixels, height, width, r, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * One box pass along lines of the given length; step moves along a line, lineStep to the next line.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int x = 0; x < length; x++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, x - r); k <= Math.min(length - 1, x + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    count++;
                }
                out[base + x * step] = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
            }
        }
    }
}
