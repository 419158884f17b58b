/*
 * Finds a Toolbar in an activity, installs it as the support action bar, and raises it by a fixed
 * elevation. A layout passed by the caller gets the same elevation. The up-enabled variants also
 * show a navigation button that hides the soft keyboard and finishes the activity. The shorter
 * overloads pass a null layout, so only the toolbar is raised.
 */
package tr.com.pelmelin.support.app.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

public class ToolbarUtils {

    /**
     * Elevation in dp. It is converted to pixels on each call through DimenUtils.dpToPx, using the
     * activity as the context.
     */
    private static final int ELEVATION_DP = 4;

    public static Toolbar setHomeAsUpEnabled(final AppCompatActivity activity, int toolbarId) {
        return setHomeAsUpEnabled(activity, toolbarId, null);
    }

    public static Toolbar setHomeAsUpEnabled(final AppCompatActivity activity, int toolbarId, View activityLayout) {
        Toolbar toolbar = setSupportActionBar(activity, toolbarId, activityLayout);
        // Only valid after setSupportActionBar above has installed the toolbar, which makes
        // getSupportActionBar return it.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                View currentFocus = activity.getCurrentFocus();
                // The keyboard can only be hidden by window token, so this step is skipped when no
                // view in the activity has focus.
                if (currentFocus != null) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The navigation button closes the activity directly rather than going through
                // back-press handling.
                activity.finish();
            }
        });
        return toolbar;
    }

    public static Toolbar setSupportActionBar(AppCompatActivity activity, int toolbarId) {
        return setSupportActionBar(activity, toolbarId, null);
    }

    public static Toolbar setSupportActionBar(AppCompatActivity activity, int toolbarId, View activityLayout) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        // If the id is not in the layout, the toolbar is null and setElevation skips it.
        setElevation(activity, toolbar, activityLayout);
        return toolbar;
    }

    /**
     * Sets the elevation of the toolbar and of the given layout.
     *
     * @param context        Context parameter used to get screen density.
     * @param toolbar        Set this elevation value.
     * @param activityLayout Set this elevation value. Usually this means activity layout, composed by toolbar and content
     *                       views of the activity.
     */
    private static void setElevation(Context context, Toolbar toolbar, View activityLayout) {
        if (activityLayout != null) {
            ViewCompat.setElevation(activityLayout, DimenUtils.dpToPx(context, ELEVATION_DP));
        }
        if (toolbar != null) {
            ViewCompat.setElevation(toolbar, DimenUtils.dpToPx(context, ELEVATION_DP));
        }
    }
}
