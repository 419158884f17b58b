/*
 * Base fragment that reports ScreenName.EXCLUDE as its screen name and gives subclasses helpers
 * for drawing under the status bar. One helper tints the system bars; the other pushes a toolbar
 * down by the status bar height once it has been laid out.
 */
package chat.meet.date.me.app;

import android.os.Build;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;

import chat.meet.date.me.core.utils.SystemBarTintManager;

import pelmelin.core.app.ScreenName;
import pelmelin.core.app.VLCoreFragment;

public class DateMeFragment extends VLCoreFragment {
    private static final String TAG = "DateMeFragment";

    public interface OnBackPressed {
        void onBackPressed();
    }

    protected void setUpToolbarTintManually(int color) {
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    /**
     * On KitKat and later, this waits for the next layout pass and then sets the toolbar's top
     * padding to the status bar height. Left, right and bottom padding are reset to 0 at the same
     * time.
     */
    protected void setUpToolbar(final Toolbar toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewTreeObserver vto = toolbar.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int statusBarHeight = getStatusBarHeight();
                    if (toolbar.getPaddingTop() != statusBarHeight) {
                        toolbar.setPadding(0, statusBarHeight, 0, 0);
                    }
                    ViewTreeObserver obs = toolbar.getViewTreeObserver();
                    // The listener removes itself after its first run, so each call to
                    // setUpToolbar adjusts the padding only once.
                    obs.removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    protected int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. If the id is not found (0),
        // the height stays 0 and the toolbar gets no top padding.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public ScreenName getScreenName() {
        return ScreenName.EXCLUDE;
    }
}
