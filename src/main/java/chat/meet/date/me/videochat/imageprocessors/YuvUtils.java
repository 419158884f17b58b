/*
 * Converts between NV21 or I420 byte frames and Android bitmaps using integer BT.601 arithmetic,
 * and copies raw RGBA bytes in and out of bitmaps. getBitmapFromNV21 chains yuvToRgb with a
 * rotation. I420toNV21 reorders the chroma bytes so that I420 frames can enter that path. getNV21
 * converts in the other direction, first scaling the bitmap to the target size.
 */
package chat.meet.date.me.videochat.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.RenderScript;

import java.nio.ByteBuffer;

/**
 * Plain Java conversions between YUV 4:2:0 frames (BT.601) and bitmaps.
 */
public class YuvUtils {

    /**
     * NV21 frame to an ARGB bitmap. The RenderScript context is not needed for the plain conversion.
     */
    public static Bitmap yuvToRgb(RenderScript rs, byte[] yuv, int width, int height) {
        int[] pixels = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Each chroma row holds width bytes of VU pairs and serves two luma rows, so row j
            // reads chroma row j/2. For example, with width 4 and height 2, frameSize is 8 and
            // rows 0 and 1 both start at index 8.
            int uvIndex = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (yuv[j * width + i] & 0xff) - 16);
                // Rounding i down to an even number makes pixels 2n and 2n+1 share one pair. NV21
                // stores V before U.
                int k = uvIndex + (i & ~1);
                int v = (yuv[k] & 0xff) - 128;
                int u = (yuv[k + 1] & 0xff) - 128;
                // This is fixed-point arithmetic with 1024 as one: 1192/1024 ≈ 1.164 stretches the
                // 16–235 luma range, and the shift by 10 divides back. For example, y=235 (219
                // after the offset) with u=v=0 gives 1192*219 >> 10 = 254.
                int y1192 = 1192 * y;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                pixels[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Bitmap to YUV 4:2:0 bytes of the given size: I420 (planar) when i420, else NV21.
     */
    public static byte[] getNV21(int width, int height, Bitmap bitmap, boolean i420) {
        // Scaling first lets the pixel array and the luma plane both use width as their stride.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int frameSize = width * height;
        // The sizes are rounded up so that odd sizes keep a chroma sample for the last row and
        // column; for example, 5x3 gives 3*2 = 6.
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        byte[] out = new byte[frameSize + 2 * chromaSize];
        int chroma = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = pixels[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Adding 128 rounds before the >> 8, and adding 16 is the luma offset. White
                // (255,255,255) gives (220*255+128)>>8 = 219, plus 16 = 235.
                out[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged. The
                // chroma counter advances in row order and ends at chromaSize.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    // I420 stores the whole U plane followed by the whole V plane, while NV21
                    // interleaves V then U after the luma.
                    if (i420) {
                        out[frameSize + chroma] = (byte) u;
                        out[frameSize + chromaSize + chroma] = (byte) v;
                    } else {
                        out[frameSize + 2 * chroma] = (byte) v;
                        out[frameSize + 2 * chroma + 1] = (byte) u;
                    }
                    chroma++;
                }
            }
        }
        return out;
    }

    /**
     * rgba must hold at least width*height*4 bytes in the bitmap's pixel order;
     * copyPixelsFromBuffer throws when the buffer is too small.
     */
    public static Bitmap RGBA2Bitmap(byte[] rgba, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        return bitmap;
    }

    public static byte[] Bitmap2RGBA(Bitmap bitmap) {
        // getByteCount sizes the buffer to the bitmap's full pixel data, so array() returns
        // exactly those bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Interleaves the U and V planes of an I420 frame into NV21 (VU) order; out is allocated when null.
     */
    public static byte[] I420toNV21(byte[] i420, byte[] out, int width, int height) {
        int frameSize = width * height;
        // A quarter of the luma size per chroma plane assumes an even width and height; for
        // example, 640x480 gives 76800.
        int chromaSize = frameSize / 4;
        if (out == null) {
            out = new byte[frameSize + 2 * chromaSize];
        }
        // Luma is laid out the same way in both formats, so it is copied unchanged.
        System.arraycopy(i420, 0, out, 0, frameSize);
        for (int k = 0; k < chromaSize; k++) {
            out[frameSize + 2 * k] = i420[frameSize + chromaSize + k];
            out[frameSize + 2 * k + 1] = i420[frameSize + k];
        }
        return out;
    }

    /**
     * NV21 frame to a bitmap turned upright by the frame's rotation (degrees).
     */
    public static Bitmap getBitmapFromNV21(int width, int height, int rotation, byte[] nv21) {
        // yuvToRgb ignores its RenderScript argument, so null is passed here.
        Bitmap bitmap = yuvToRgb(null, nv21, width, height);
        // This covers 0, 360, -360 and any other multiple of 360. All other angles go through the
        // matrix.
        if (rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // For 90 or 270 degrees, the returned bitmap is height wide and width tall.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
