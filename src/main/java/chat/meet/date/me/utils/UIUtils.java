/*
 * Sets a view's top padding to the status bar height, read from the platform's "status_bar_height"
 * dimension resource. The padding is applied once, on the first global layout pass after the call,
 * and only on API 19 and later.
 */
package chat.meet.date.me.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class UIUtils {

    public static void setUpViewPaddingAccordingToStatusBar(final Resources resources , final View view) {

        // Below API 19 no listener is registered, so the view keeps the padding it already has.
        if (Build.VERSION.SDK_INT >= 19) {
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            int statusBarHeight = getStatusBarHeight(resources);

                            // If the resource is not found, the height is 0, so a non-zero top
                            // padding is reset to 0.
                            if (view.getPaddingTop() != statusBarHeight) {
                                view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(),
                                        view.getPaddingBottom());
                            }

                            // Removing the listener makes the padding a one-time step; otherwise
                            // this would run again on every later layout pass.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        }
                    });
        }

    }

    public static int getStatusBarHeight(Resources resource) {
        int result = 0;

        // getIdentifier returns 0 when no such resource exists, and the check below then leaves
        // the height at 0.
        int resourceId = resource.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resource.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
