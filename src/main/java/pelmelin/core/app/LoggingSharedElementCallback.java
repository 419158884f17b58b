/*
 * Shared element callback that writes one debug line under the tag "Transition" whenever the
 * framework invokes any of its overridden callbacks, then defers to the default
 * SharedElementCallback behaviour. Values from the default implementation are returned unchanged,
 * so the transition runs as it would without logging. Each message has the form
 * direction-className-callbackName.
 */
package pelmelin.core.app;

import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.util.List;
import java.util.Map;

public class LoggingSharedElementCallback extends SharedElementCallback {

    private String mDirection, mClassName;

    /**
     * The second argument becomes the leading part of every message and the first argument the
     * middle part. For example, ("ProfileActivity", "enter") logs
     * "enter-ProfileActivity-onMapSharedElements".
     */
    public LoggingSharedElementCallback(String className, String entering) {

        mDirection = entering;
        mClassName = className;
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        Log.d("Transition", mDirection + "-" + mClassName + "-onSharedElementStart");
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        Log.d("Transition", mDirection + "-" + mClassName + "-onSharedElementEnd");
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
    }

    @Override
    public void onRejectSharedElements(List<View> rejectedSharedElements) {
        Log.d("Transition", mDirection + "-" + mClassName + "-onRejectSharedElements");
        super.onRejectSharedElements(rejectedSharedElements);
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        Log.d("Transition", mDirection + "-" + mClassName + "-onMapSharedElements");
        super.onMapSharedElements(names, sharedElements);
    }

    /**
     * The snapshot comes from super untouched, so logging has no effect on what the receiving side
     * rebuilds in onCreateSnapshotView.
     */
    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
        Log.d("Transition", mDirection + "-" + mClassName + "-onCaptureSharedElementSnapshot");
        return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        Log.d("Transition", mDirection + "-" + mClassName + "-onCreateSnapshotView");
        return super.onCreateSnapshotView(context, snapshot);
    }
}
