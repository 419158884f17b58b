package tr.com.pelmelin.support.app.utils;

import android.content.Context;

public class DimenUtils {

    /**
     * Converts dp to whole pixels with the context's display density, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
