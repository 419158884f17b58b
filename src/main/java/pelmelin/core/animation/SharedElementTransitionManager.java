/*
 * Holds bitmaps handed between screens for shared element transitions in a last-in-first-out
 * stack, reached through one lazily created instance. pushBitmap measures the bitmap in bytes with
 * the call available on the running API level. It stores an immutable ARGB_8888 copy only when the
 * bitmap fits within a tenth of the remaining heap headroom, and stores null otherwise. Each push
 * therefore adds exactly one entry for a later popBitmap, which returns null for such entries and
 * for an empty stack.
 */
package pelmelin.core.animation;

import android.graphics.Bitmap;
import android.os.Build;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.Stack;

/**
 * Singleton
 * Keeps copies of bitmaps pushed for shared element transitions.
 * A null is pushed instead when the bitmap is null or too large for the available memory.
 */
public class SharedElementTransitionManager {
    private static final int MIN_CAPACITY_TO_PUSH = 10;
    public static SharedElementTransitionManager instance;

    private Stack<Bitmap> bitmapStack;
    private long maxMemory;

    public static SharedElementTransitionManager getInstance() {
        if (instance == null) {
            instance = new SharedElementTransitionManager();
        }
        return instance;
    }

    private SharedElementTransitionManager() {
        bitmapStack = new Stack<>();
        maxMemory = Runtime.getRuntime().maxMemory();
    }

    public void pushBitmap(Bitmap bitmap) {
        Trace myTrace = FirebasePerformance.startTrace("Shared Element Transition Manager pushBitmap Trace");
        if (bitmap == null) {
            bitmapStack.push(null);
        } else {
            final long usedBitmapSize;
            if (Build.VERSION.SDK_INT >= 19) {
                usedBitmapSize = bitmap.getAllocationByteCount();
            } else {
                usedBitmapSize = Build.VERSION.SDK_INT > 12 ? bitmap.getByteCount() : (bitmap.getRowBytes() * bitmap.getHeight());
            }

            // Headroom is the heap limit minus the heap already allocated. For example, with a 256
            // MB limit and 96 MB allocated, 160 / 10 gives 16 MB, so a 20 MB bitmap is stored as
            // null.
            if (usedBitmapSize < (maxMemory - Runtime.getRuntime().totalMemory()) / MIN_CAPACITY_TO_PUSH) {
                bitmapStack.push(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            } else {
                bitmapStack.push(null);
            }
        }
        myTrace.stop();
    }

    public Bitmap popBitmap() {
        // An empty stack yields null, the same result as a placeholder entry, so callers cannot
        // tell the two apart.
        if (bitmapStack.isEmpty()) {
            return null;
        } else {
            return bitmapStack.pop();
        }
    }

    private class BitmapStackEmptyException extends Exception { }
    private class BitmapStackFullException extends Exception { }
}
