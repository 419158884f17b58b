/*
 * Builds an AppCompatImageView and applies JSON attribute values to it. String values arrive
 * through the first applyAttribute, which turns each known key into one setter call, parsing the
 * value with ResourceParser or the inherited parseTintMode. A JSON object under android:src
 * arrives through the second applyAttribute and is turned into a Drawable by DrawableInflater. Any
 * key not matched here is passed to the superclass applyAttribute, so attributes this class does
 * not know are still handled there. Attributes whose setters need a newer API level are skipped
 * without error on older devices.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.drawable.DrawableInflater;

/**
 * <p>A JSON view inflater for ImageView.</p>
 */
@SuppressWarnings("ALL")
public class JSONImageViewInflater extends JSONViewInflater {

    private final static String ATTR_ADJUST_VIEW_BOUNDS = "android:adjustViewBounds";
    private final static String ATTR_CROP_TO_PADDING = "android:cropToPadding";
    private final static String ATTR_BASELINE = "android:baseline";
    private final static String ATTR_BASELINE_ALIGN_BOTTOM = "android:baselineAlignBottom";
    private final static String ATTR_MAX_WIDTH = "android:maxWidth";
    private final static String ATTR_MAX_HEIGHT = "android:maxHeight";
    private final static String ATTR_SCALE_TYPE = "android:scaleType";
    private final static String ATTR_SRC = "android:src";
    private final static String ATTR_TINT = "android:tint";
    private final static String ATTR_TINT_MODE = "android:tintMode";

    @Override
    protected ImageView newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject data) {
        return new AppCompatImageView(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String value) throws JSONInflaterException {
        // The cast requires an ImageView, such as the one newInstance builds; any other view
        // throws ClassCastException.
        ImageView imageView = (ImageView) view;

        switch (key) {
            case ATTR_SRC:
                // A string source is resolved to a resource id and set by id; an inline drawable
                // object takes the JSONObject overload instead.
                int drawable = ResourceParser.parseDrawableResource(context, value);
                imageView.setImageResource(drawable);
                break;

            case ATTR_ADJUST_VIEW_BOUNDS:
                boolean adjustViewBounds = ResourceParser.parseBoolean(context, value);
                imageView.setAdjustViewBounds(adjustViewBounds);
                break;

            case ATTR_SCALE_TYPE:
                imageView.setScaleType(parseScaleType(value));
                break;

            case ATTR_MAX_WIDTH:
                // The cast drops any fractional part, so a parsed 12.7 becomes a max width of 12
                // pixels.
                imageView.setMaxWidth((int) ResourceParser.parseDimen(context, value));
                break;

            case ATTR_MAX_HEIGHT:
                imageView.setMaxHeight((int) ResourceParser.parseDimen(context, value));
                break;

            case ATTR_CROP_TO_PADDING:
                // Below JELLY_BEAN the key is consumed but ignored, and it is not passed on to the
                // superclass either.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    break;
                }
                imageView.setCropToPadding(ResourceParser.parseBoolean(context, value));
                break;

            case ATTR_BASELINE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    break;
                }
                // Truncated to int like the max sizes; the value is the baseline offset within the
                // view, in pixels.
                int baseline = (int) ResourceParser.parseDimen(context, value);
                imageView.setBaseline(baseline);
                break;

            case ATTR_BASELINE_ALIGN_BOTTOM:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    break;
                }
                boolean baselineAlignBottom = ResourceParser.parseBoolean(context, value);
                imageView.setBaselineAlignBottom(baselineAlignBottom);
                break;

            case ATTR_TINT:
                // Tint list and tint mode both need LOLLIPOP; on older levels neither is applied,
                // so the image keeps its untinted colors.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                ColorStateList tint = ResourceParser.parseColorStateList(context, value);
                imageView.setImageTintList(tint);
                break;

            case ATTR_TINT_MODE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                PorterDuff.Mode mode = parseTintMode(value);
                imageView.setImageTintMode(mode);
                break;

            default:
                super.applyAttribute(context, view, key, value);
                break;
        }
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, JSONObject value) throws JSONInflaterException {
        ImageView imageView = (ImageView) view;
        switch (key) {
            case ATTR_SRC:
                // The whole object is handed to DrawableInflater, letting android:src describe a
                // drawable inline rather than name a resource.
                Drawable drawable = DrawableInflater.inflate(context, value);
                imageView.setImageDrawable(drawable);
                break;

            default:
                super.applyAttribute(context, view, key, value);
                break;
        }
    }

    /**
     * Maps a scaleType name to the enum by exact, case-sensitive match. "matrix" and every
     * unrecognised name, for example "fitxy", fall to the default and return MATRIX. A null name
     * throws NullPointerException from the string switch.
     */
    private ImageView.ScaleType parseScaleType(String scaleType) {
        switch (scaleType) {
            case "matrix":
            default:
                return ImageView.ScaleType.MATRIX;

            case "fitXY":
                return ImageView.ScaleType.FIT_XY;

            case "fitStart":
                return ImageView.ScaleType.FIT_START;

            case "fitCenter":
                return ImageView.ScaleType.FIT_CENTER;

            case "fitEnd":
                return ImageView.ScaleType.FIT_END;

            case "center":
                return ImageView.ScaleType.CENTER;

            case "centerCrop":
                return ImageView.ScaleType.CENTER_CROP;

            case "centerInside":
                return ImageView.ScaleType.CENTER_INSIDE;

        }
    }
}
