/*
 * Builds a LayerDrawable with one layer per child, inflating each child through DrawableInflater
 * in array order, so the first child is drawn at the bottom. Afterwards, applyAttribute handles
 * padding mode and opacity at the root, applyAttributes adds root padding, and applyChild sets
 * each layer's size, gravity and insets by its index. Features missing on older API levels are
 * skipped by version checks instead of failing.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONLayerListDrawableInflater extends JSONDrawableInflater {
    public static final String ATTR_PADDING_MODE = "android:paddingMode";
    public static final String ATTR_OPACITY = "android:opacity";

    public static final String ATTR_ID = "android:id";
    public static final String ATTR_LEFT = "android:left";
    public static final String ATTR_TOP = "android:top";
    public static final String ATTR_RIGHT = "android:right";
    public static final String ATTR_BOTTOM = "android:bottom";
    public static final String ATTR_START = "android:start";
    public static final String ATTR_END = "android:end";
    public static final String ATTR_WIDTH = "android:width";
    public static final String ATTR_HEIGHT = "android:height";
    public static final String ATTR_GRAVITY = "android:gravity";

    public static final String ATTR_PADDING_LEFT = "android:paddingLeft";
    public static final String ATTR_PADDING_TOP = "android:paddingTop";
    public static final String ATTR_PADDING_RIGHT = "android:paddingRight";
    public static final String ATTR_PADDING_BOTTOM = "android:paddingBottom";
    public static final String ATTR_PADDING_START = "android:paddingStart";
    public static final String ATTR_PADDING_END = "android:paddingEnd";

    @Override
    public LayerDrawable newInstance(Context context, JSONObject jsonDrawable) throws JSONInflaterException {
        // A missing "children" key gives an empty array and so a LayerDrawable with no layers.
        JSONArray children = jsonDrawable.has("children") ? jsonDrawable.optJSONArray("children") : new JSONArray();

        Drawable[] layers = new Drawable[children.length()];

        for (int i=0; i<children.length(); i++) {
            JSONObject child = children.optJSONObject(i);

            layers[i] = DrawableInflater.inflate(context, child);
        }

        return new LayerDrawable(layers);
    }

    /**
     * The base attributes are applied first, then the padding keys, which applyPadding reads
     * directly from the JSON object.
     */
    @Override
    protected void applyAttributes(Drawable drawable, Context context, JSONObject jsonDrawable) throws JSONInflaterException {
        super.applyAttributes(drawable, context, jsonDrawable);

        LayerDrawable d = (LayerDrawable) drawable;
        applyPadding(d, context, jsonDrawable);
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String key, String value) throws JSONInflaterException {
        LayerDrawable d = (LayerDrawable) drawable;

        switch (key) {
            // The value is resolved through ResourceParser.parseString before mapping. Below the
            // checked API level the key is still consumed, not passed on to the base class, so it
            // has no effect.
            case ATTR_PADDING_MODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    d.setPaddingMode(parsePaddingMode(ResourceParser.parseString(context, value)));
                break;
            case ATTR_OPACITY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    d.setOpacity(parceOpacity(ResourceParser.parseString(context, value)));
                break;
            default:
                super.applyAttribute(drawable, context, key, value);
        }
    }

    /**
     * childIndex is used as the layer index, so it must equal the child's position in the array
     * that newInstance turned into layers. Width, height and gravity are set only on API 23 and
     * up, and inset sides that are absent default to 0.
     */
    @Override
    protected void applyChild(Drawable drawable, Context context, JSONObject jsonChild, int childIndex) {
        LayerDrawable d = (LayerDrawable) drawable;

        int left = 0, top = 0, right = 0, bottom = 0;

        if (Build.VERSION.SDK_INT >= 23) {
            if (jsonChild.has(ATTR_WIDTH)) {
                d.setLayerWidth(childIndex, (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_WIDTH)));
            }
            if (jsonChild.has(ATTR_HEIGHT)) {
                d.setLayerHeight(childIndex, (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_HEIGHT)));
            }
            if (jsonChild.has(ATTR_GRAVITY)) {
                d.setLayerGravity(childIndex, ResourceParser.parseGravity(jsonChild.optString(ATTR_GRAVITY)));
            }
        }

        if (jsonChild.has(ATTR_LEFT)) {
            left = (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_LEFT));
        }

        if (jsonChild.has(ATTR_TOP)) {
            top = (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_TOP));
        }

        if (jsonChild.has(ATTR_RIGHT)) {
            right = (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_RIGHT));
        }

        if (jsonChild.has(ATTR_BOTTOM)) {
            bottom = (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_BOTTOM));
        }

        // Relative insets are used only when both start and end are given, and left and right are
        // then ignored; top and bottom apply in both branches. With start alone, the layer falls
        // back to left and right.
        if (Build.VERSION.SDK_INT >= 23 && jsonChild.has(ATTR_START) && jsonChild.has(ATTR_END)) {
            int start = (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_START));
            int end = (int) ResourceParser.parseDimen(context, jsonChild.optString(ATTR_END));

            d.setLayerInsetRelative(childIndex, start, top, end, bottom);
        } else {
            d.setLayerInset(childIndex, left, top, right, bottom);
        }
    }

    /**
     * Missing sides are passed as -1. Start and end padding replace left and right only when both
     * are present; for example, paddingStart 4 with no paddingEnd uses left and right instead.
     * Below API 23 no padding is applied at all.
     */
    private void applyPadding(LayerDrawable d, Context context, JSONObject jsonDrawable) {
        if (Build.VERSION.SDK_INT >= 23) {
            int paddingLeft = -1, paddingTop = -1, paddingRight = -1, paddingBottom = -1, paddingStart = -1, paddingEnd = -1;

            if (jsonDrawable.has(ATTR_PADDING_BOTTOM)) {
                paddingBottom = (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_PADDING_BOTTOM));
            }

            if (jsonDrawable.has(ATTR_PADDING_END)) {
                paddingEnd = (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_PADDING_END));
            }

            if (jsonDrawable.has(ATTR_PADDING_LEFT)) {
                paddingLeft = (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_PADDING_LEFT));
            }

            if (jsonDrawable.has(ATTR_PADDING_RIGHT)) {
                paddingRight = (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_PADDING_RIGHT));
            }

            if (jsonDrawable.has(ATTR_PADDING_START)) {
                paddingStart = (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_PADDING_START));
            }

            if (jsonDrawable.has(ATTR_PADDING_TOP)) {
                paddingTop = (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_PADDING_TOP));
            }

            if (paddingEnd == -1 || paddingStart == -1)
                d.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            else
                d.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    /**
     * Any name other than "stack", including unrecognised ones, gives nest mode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int parsePaddingMode(String paddingMode) {
        switch (paddingMode) {
            case "stack":
                return LayerDrawable.PADDING_MODE_STACK;
            case "nest":
            default:
                return LayerDrawable.PADDING_MODE_NEST;
        }
    }

    /**
     * Unknown names return 0, the value of PixelFormat.UNKNOWN.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int parceOpacity(String opacity) {
        switch (opacity) {
            case "translucent":
                return PixelFormat.TRANSLUCENT;
            case "opaque":
                return PixelFormat.OPAQUE;
            case "transparent":
                return PixelFormat.TRANSPARENT;
            default:
                return 0;
        }
    }
}
