/*
 * Creates ProgressBar instances and maps ProgressBar attribute keys from JSON onto its setters.
 * Each string value is parsed with ResourceParser or the inherited parseTintMode and applied in
 * one setter call. Keys not handled here fall through to JSONViewInflater. A handful of keys are
 * accepted and ignored, and the tint keys are ignored below LOLLIPOP. The indeterminate behaviour
 * and duration keys act only on a view animation already attached to the bar.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * <p>A JSON view inflater for ProgressBar.</p>
 */
@SuppressWarnings("ALL")
public class JSONProgressBarInflater extends JSONViewInflater {

    private final static String ATTR_ANIMATE_RESOLUTION = "android:animationResolution";
    private final static String ATTR_INDETERMINATE = "android:indeterminate";
    private final static String ATTR_INDETERMINATE_BEHAVIOUR = "android:indeterminateBehavior";
    private final static String ATTR_INDETERMINATE_DRAWABLE = "android:indeterminateDrawable";
    private final static String ATTR_INDETERMINATE_DURATION = "android:indeterminateDuration";
    private final static String ATTR_INDETERMINATE_ONLY = "android:indeterminateOnly";
    private final static String ATTR_INDETERMINATE_TINT = "android:indeterminateTint";
    private final static String ATTR_INDETERMINATE_TINT_MODE = "android:indeterminateTintMode";
    private final static String ATTR_INTERPOLATOR = "android:interpolator";
    private final static String ATTR_MAX = "android:max";
    private final static String ATTR_MAX_HEIGHT = "android:maxHeight";
    private final static String ATTR_MAX_WIDTH = "android:maxWidth";
    private final static String ATTR_MIN_HEIGHT = "android:minHeight";
    private final static String ATTR_MIN_WIDTH = "android:minWidth";
    private final static String ATTR_MIRROR_FOR_RTL = "android:mirrorForRtl";
    private static final String ATTR_PROGRESS = "android:progress";
    private static final String ATTR_PROGRESS_BACKGROUND_TINT = "android:progressBackgroundTint";
    private static final String ATTR_PROGRESS_BACKGROUND_TINT_MODE = "android:progressBackgroundTintMode";
    private static final String ATTR_PROGRESS_DRAWABLE = "android:progressDrawable";
    private static final String ATTR_PROGRESS_TINT = "android:progressTint";
    private static final String ATTR_PROGRESS_TINT_MODE = "android:progressTintMode";
    private static final String ATTR_SECONDARY_PROGRESS = "android:secondaryProgress";
    private static final String ATTR_SECONDARY_PROGRESS_TINT = "android:secondaryProgressTint";
    private static final String ATTR_SECONDARY_PROGRESS_TINT_MODE = "android:secondaryProgressTintMode";

    @Override
    protected ProgressBar newInstance(Context context, AttributeSet attributeSet, int def, JSONObject data) {
        // A defStyleAttr of 0 is replaced by the progressBarStyle theme attribute, so a bar built
        // without an explicit style still gets the theme's progress bar look.
        if(def == 0) {
            def = R.attr.progressBarStyle;
        }
        return new ProgressBar(context, attributeSet, def);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String value) throws JSONInflaterException {
        // The cast requires a ProgressBar, such as the one newInstance returns.
        ProgressBar progressBar = (ProgressBar) view;
        switch (key) {
            // These keys are consumed with no effect, which also keeps them from reaching the
            // superclass.
            case ATTR_ANIMATE_RESOLUTION:
            case ATTR_INDETERMINATE_ONLY:
            case ATTR_MAX_WIDTH:
            case ATTR_MAX_HEIGHT:
            case ATTR_MIRROR_FOR_RTL:
                break;

            case ATTR_INDETERMINATE:
                progressBar.setIndeterminate(ResourceParser.parseBoolean(context, value));
                break;

            case ATTR_INDETERMINATE_BEHAVIOUR:
                if (progressBar.getAnimation() == null) break; // no view animation to act on
                // Only "repeat" and "cycle" are recognised, mapping to RESTART and REVERSE; any
                // other value leaves the repeat mode as it was.
                switch(value) {
                    case "repeat":
                        progressBar.getAnimation().setRepeatMode(Animation.RESTART);
                        break;

                    case "cycle":
                        progressBar.getAnimation().setRepeatMode(Animation.REVERSE);
                        break;
                }
                break;

            case ATTR_INDETERMINATE_DRAWABLE:
                progressBar.setIndeterminateDrawable(ResourceParser.parseDrawable(context, value));
                break;

            case ATTR_INDETERMINATE_DURATION:
                // The duration is parsed as an int number of milliseconds and widened to long.
                // With no view animation attached, the key is ignored.
                if (progressBar.getAnimation() != null) progressBar.getAnimation().setDuration((long) ResourceParser.parseInt(context, value));
                break;

            case ATTR_INDETERMINATE_TINT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                // The color state list tints the indeterminate drawable. This key and every other
                // tint and tint mode key need LOLLIPOP and are dropped without error on older
                // levels.
                ColorStateList colorStateList = ResourceParser.parseColorStateList(context, value);
                progressBar.setIndeterminateTintList(colorStateList);
                break;

            case ATTR_INDETERMINATE_TINT_MODE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                PorterDuff.Mode mode = parseTintMode(value);
                progressBar.setIndeterminateTintMode(mode);
                break;

            case ATTR_INTERPOLATOR:
                // The value is resolved to a resource id and loaded as an interpolator;
                // AnimationUtils throws Resources.NotFoundException when the id names no resource.
                int interpolatorId = ResourceParser.parseResource(context, value);
                Interpolator interpolator = AnimationUtils.loadInterpolator(context, interpolatorId);
                progressBar.setInterpolator(interpolator);
                break;

            case ATTR_MAX:
                // ProgressBar clamps progress to its current max. If android:progress is applied
                // while max is still the default 100, a progress of 150 is stored as 100 and is
                // not restored when max is raised afterwards.
                int max = ResourceParser.parseInt(context, value);
                progressBar.setMax(max);
                break;

            case ATTR_MIN_HEIGHT:
                // Parsed as a plain int and passed to setMinimumHeight, which takes pixels; the
                // same holds for the min width below.
                int minHeight = ResourceParser.parseInt(context, value);
                progressBar.setMinimumHeight(minHeight);
                break;

            case ATTR_MIN_WIDTH:
                int minWidth = ResourceParser.parseInt(context, value);
                progressBar.setMinimumWidth(minWidth);
                break;

            case ATTR_PROGRESS:
                // Clamped into the bar's range as it stands at the moment this key is applied.
                progressBar.setProgress(ResourceParser.parseInt(context, value));
                break;

            case ATTR_PROGRESS_BACKGROUND_TINT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                // Tints the background layer, while progressTint and secondaryProgressTint below
                // tint the primary and secondary progress layers.
                progressBar.setProgressBackgroundTintList(ResourceParser.parseColorStateList(context, value));
                break;

            case ATTR_PROGRESS_BACKGROUND_TINT_MODE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                progressBar.setProgressBackgroundTintMode(parseTintMode(value));
                break;

            case ATTR_PROGRESS_DRAWABLE:
                // Replaces the drawable used in determinate mode; the indeterminate drawable set
                // above is kept separately.
                progressBar.setProgressDrawable(ResourceParser.parseDrawable(context, value));
                break;

            case ATTR_PROGRESS_TINT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                progressBar.setProgressTintList(ResourceParser.parseColorStateList(context, value));
                break;

            case ATTR_PROGRESS_TINT_MODE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                progressBar.setProgressTintMode(parseTintMode(value));
                break;

            case ATTR_SECONDARY_PROGRESS:
                // Secondary progress is clamped the same way as primary progress, against the max
                // in place when it is applied.
                progressBar.setSecondaryProgress(ResourceParser.parseInt(context, value));
                break;

            case ATTR_SECONDARY_PROGRESS_TINT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                progressBar.setSecondaryProgressTintList(ResourceParser.parseColorStateList(context, value));
                break;

            case ATTR_SECONDARY_PROGRESS_TINT_MODE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                progressBar.setSecondaryProgressTintMode(parseTintMode(value));
                break;

            default:
                // Keys not listed above are applied by JSONViewInflater.
                super.applyAttribute(context, view, key, value);
                break;
        }
    }

}
