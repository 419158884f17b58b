/*
 * A single shared instance turns an I420 frame into an upright ARGB bitmap through YuvUtils, going
 * by way of NV21. It copies that bitmap into an RGB_565 bitmap and asks android.media.FaceDetector
 * for at most one face. The result is posted to the main thread for the listener that was set when
 * hasFaceML ran; with no listener set, the result is dropped.
 */
package chat.meet.date.me.videochat.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;

/**
 * Shared face check on video frames with android.media.FaceDetector. Each hasFaceML call answers
 * its listener exactly once, on the main thread; a failed check counts as no face.
 */
public class AgoraFaceDetector {

    /**
     * getInstance creates this lazily and is synchronized, so concurrent first calls still create
     * only one instance.
     */
    private static AgoraFaceDetector instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FaceDetectorListener listener;

    public static synchronized AgoraFaceDetector getInstance() {
        if (instance == null) {
            instance = new AgoraFaceDetector();
        }
        return instance;
    }

    public void setListener(FaceDetectorListener listener) {
        this.listener = listener;
    }

    public void hasFaceML(byte[] i420, int width, int height, int rotation) {
        boolean found;
        try {
            Bitmap argb = YuvUtils.getBitmapFromNV21(width, height, rotation, YuvUtils.I420toNV21(i420, null, width, height));
            // FaceDetector needs RGB_565 and an even width
            Bitmap bitmap = Bitmap.createBitmap(argb.getWidth() & ~1, argb.getHeight(), Bitmap.Config.RGB_565);
            // Drawing with an identity matrix copies the pixels into the 565 bitmap and crops the
            // last column when the width is odd; for example, width 641 becomes 640.
            new Canvas(bitmap).drawBitmap(argb, new Matrix(), null);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            // The limit of 1 matches the one-slot array, and any count above 0 counts as found.
            found = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1).findFaces(bitmap, faces) > 0;
        } catch (Throwable t) {
            found = false;
        }
        final boolean hasFace = found;
        // The listener is read once into a local, so a setListener call after this point does not
        // redirect the result being posted.
        final FaceDetectorListener target = listener;
        if (target != null) {
            mainHandler.post(() -> {
                if (hasFace) {
                    target.foundAFace();
                } else {
                    target.notFoundAFace();
                }
            });
        }
    }

    public interface FaceDetectorListener {
        void foundAFace();

        void notFoundAFace();
    }
}
