/*
 * Builds a GradientDrawable from a JSON node whose "children" array holds sub-objects tagged by
 * their "class" field, like the child elements of an XML shape drawable. newInstance reads only
 * the gradient child, because colors and orientation go through the GradientDrawable constructor.
 * inflate then walks the same children again and applies each recognised tag to the drawable
 * returned by the base inflater. Root attributes arrive one key at a time through applyAttribute,
 * which sets the shape. Every value is converted by ResourceParser against the supplied Context.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONGradientDrawableInflater extends JSONDrawableInflater {
    /**
     * Each child's "class" field is compared with these values; a child with any other class is
     * skipped in both newInstance and inflate.
     */
    public static final String TAG_SOLID = "solid";
    public static final String TAG_STROKE = "stroke";
    public static final String TAG_GRADIENT = "gradient";
    public static final String TAG_PADDING = "padding";
    public static final String TAG_SIZE = "size";
    public static final String TAG_CORNERS = "corners";

    /**
     * These five keys are accepted at the root but change nothing there: applyAttribute consumes
     * them so they never reach the base class. A useLevel inside a gradient child is still applied
     * by setGradient.
     */
    public static final String ATTR_INNER_RADIUS = "android:innerRadius";
    public static final String ATTR_INNER_RADIUS_RATIO = "android:innerRadiusRatio";
    public static final String ATTR_THICKNESS = "android:thickness";
    public static final String ATTR_THICKNESS_RATIO = "android:thicknessRatio";
    public static final String ATTR_USE_LEVEL = "android:useLevel";

    // GradientDrawable
    public static final String ATTR_SHAPE = "android:shape";

    // Solid:
    public static final String ATTR_COLOR = "android:color";

    // Stroke:
    public static final String ATTR_WIDTH = "android:width";
    public static final String ATTR_DASH_WIDTH = "android:dashWidth";
    public static final String ATTR_DASH_GAP = "android:dashGap";

    // Gradient:
    public static final String ATTR_START_COLOR = "android:startColor";
    public static final String ATTR_END_COLOR = "android:endColor";
    public static final String ATTR_CENTER_COLOR = "android:centerColor";
    public static final String ATTR_ANGLE = "android:angle";
    public static final String ATTR_TYPE = "android:type";
    public static final String ATTR_GRADIENT_RADIUS = "android:gradientRadius";
    public static final String ATTR_CENTER_X = "android:centerX";
    public static final String ATTR_CENTER_Y = "android:centerY";

    // Size:
    public static final String ATTR_HEIGHT = "android:height";

    // Padding:
    public static final String ATTR_PADDING_LEFT = "android:left";
    public static final String ATTR_PADDING_TOP = "android:top";
    public static final String ATTR_PADDING_RIGHT = "android:right";
    public static final String ATTR_PADDING_BOTTOM = "android:bottom";

    // Corners:
    public static final String ATTR_RADIUS = "android:radius";
    public static final String ATTR_TOP_LEFT_RADIUS = "android:topLeftRadius";
    public static final String ATTR_TOP_RIGHT_RADIUS = "android:topRightRadius";
    public static final String ATTR_BOTTOM_RIGHT_RADIUS = "android:bottomRightRadius";
    public static final String ATTR_BOTTOM_LEFT_RADIUS = "android:bottomLeftRadius";

    /**
     * Scans the children only for gradient entries. If several exist, each one overwrites the
     * collected angle and colors, so the last one wins, and a missing color becomes 0. Without any
     * gradient child a plain GradientDrawable is returned, and a solid child can later supply its
     * fill.
     */
    @Override
    public GradientDrawable newInstance(Context context, JSONObject jsonDrawable) throws JSONInflaterException {
        boolean hasGradient = false;

        int startColor = 0, centerColor = 0, endColor = 0;
        int angle = 0;
        {
            // A missing "children" key yields an empty array, so the loop does not run.
            JSONArray children = jsonDrawable.has("children") ? jsonDrawable.optJSONArray("children") : new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);

                switch (child.optString("class")) {
                    case TAG_GRADIENT:
                        // The angle is checked only later, by parseGradientOrientation, which
                        // throws for anything that does not reduce to a multiple of 45.
                        angle = child.has(ATTR_ANGLE) ? ResourceParser.parseInt(context, child.optString(ATTR_ANGLE)) : 0;

                        if (child.has(ATTR_START_COLOR)) {
                            startColor = ResourceParser.parseColor(context, child.optString(ATTR_START_COLOR));
                        } else {
                            startColor = 0;
                        }

                        if (child.has(ATTR_CENTER_COLOR)) {
                            centerColor = ResourceParser.parseColor(context, child.optString(ATTR_CENTER_COLOR));
                        } else {
                            centerColor = 0;
                        }

                        if (child.has(ATTR_END_COLOR)) {
                            endColor = ResourceParser.parseColor(context, child.optString(ATTR_END_COLOR));
                        } else {
                            endColor = 0;
                        }

                        hasGradient = true;
                        break;
                }
            }
        }

        GradientDrawable d;
        if (hasGradient) {
            // A center color whose value is 0 is treated as absent. For example, start A and end B
            // with no center give the two stops {A, B}, while a non-zero center C gives {A, C, B}.
            int[] colors = centerColor == 0 ?
                    new int[]{startColor, endColor} : new int[]{startColor, centerColor, endColor};
            d = new GradientDrawable(
                    parseGradientOrientation(angle),
                    colors
            );
        } else {
            d = new GradientDrawable();
        }

        return d;
    }

    /**
     * Runs after the base inflate, whose result is cast to GradientDrawable. Children are applied
     * in array order, so with two solid children the later color replaces the earlier one. The
     * gradient child is visited a second time here to set center, radius, type and useLevel, which
     * the constructor call in newInstance does not cover.
     */
    @Override
    public GradientDrawable inflate(Context context, JSONObject jsonDrawable) throws JSONInflaterException {
        GradientDrawable d = (GradientDrawable) super.inflate(context, jsonDrawable);

        JSONArray children = jsonDrawable.has("children") ? jsonDrawable.optJSONArray("children") : new JSONArray();
        for (int i = 0; i < children.length(); i++) {
            JSONObject jsonChild = children.optJSONObject(i);

            switch (jsonChild.optString("class")) {
                case TAG_SOLID:
                    setSolid(d, context, jsonChild);
                    break;
                case TAG_STROKE:
                    setStroke(d, context, jsonChild);
                    break;
                case TAG_GRADIENT:
                    setGradient(d, context, jsonChild);
                    break;
                case TAG_PADDING:
                    setPadding(d, context, jsonChild);
                    break;
                case TAG_SIZE:
                    setSize(d, context, jsonChild);
                    break;
                case TAG_CORNERS:
                    setCorners(d, context, jsonChild);
                    break;
            }
        }

        return d;
    }

    /**
     * Only android:shape changes the drawable here; keys not listed fall through to the base
     * class.
     */
    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attributeKey, String attributeVal) throws JSONInflaterException {
        GradientDrawable d = (GradientDrawable) drawable;

        switch (attributeKey) {
            case ATTR_SHAPE:
                d.setShape(getShape(attributeVal));
                break;
            case ATTR_INNER_RADIUS:
                break;
            case ATTR_INNER_RADIUS_RATIO:
                break;
            case ATTR_THICKNESS:
                break;
            case ATTR_THICKNESS_RATIO:
                break;
            case ATTR_USE_LEVEL:
                break;
            default:
                super.applyAttribute(drawable, context, attributeKey, attributeVal);
                break;
        }
    }

    /**
     * Each missing stroke value stays 0. The width is truncated to an int, so a parsed 2.75
     * becomes 2, while dash width and gap keep their fractions. A dashWidth of 0 makes
     * GradientDrawable draw a solid stroke.
     */
    private void setStroke(GradientDrawable d, Context context, JSONObject jsonStroke) {
        int width = 0, color = 0;
        float dashWidth = 0, dashGap = 0;

        if (jsonStroke.has(ATTR_WIDTH)) {
            width = (int) ResourceParser.parseDimen(context, jsonStroke.optString(ATTR_WIDTH));
        }

        if (jsonStroke.has(ATTR_COLOR)) {
            color = ResourceParser.parseColor(context, jsonStroke.optString(ATTR_COLOR));
        }

        if (jsonStroke.has(ATTR_DASH_GAP)) {
            dashGap = ResourceParser.parseDimen(context, jsonStroke.optString(ATTR_DASH_GAP));
        }

        if (jsonStroke.has(ATTR_DASH_WIDTH)) {
            dashWidth = ResourceParser.parseDimen(context, jsonStroke.optString(ATTR_DASH_WIDTH));
        }

        d.setStroke(width, color, dashWidth, dashGap);
    }

    /**
     * Without android:color the current fill or gradient colors are left unchanged.
     */
    private void setSolid(GradientDrawable d, Context context, JSONObject jsonSolid) {
        if (jsonSolid.has(ATTR_COLOR)) {
            d.setColor(ResourceParser.parseColor(context, jsonSolid.optString(ATTR_COLOR)));
        }
    }

    /**
     * The center is always set, defaulting to 0.5f on each axis, so a gradient child without
     * centerX or centerY puts the center in the middle. The radius is parsed as an int and then
     * widened to the float that setGradientRadius takes, which drops any fraction.
     */
    private void setGradient(GradientDrawable d, Context context, JSONObject jsonGradient) {
        d.setGradientCenter(
                jsonGradient.has(ATTR_CENTER_X) ? ResourceParser.parseFloat(context, jsonGradient.optString(ATTR_CENTER_X)) : 0.5f,
                jsonGradient.has(ATTR_CENTER_Y) ? ResourceParser.parseFloat(context, jsonGradient.optString(ATTR_CENTER_Y)) : 0.5f
        );

        if (jsonGradient.has(ATTR_GRADIENT_RADIUS)) {
            d.setGradientRadius(ResourceParser.parseInt(context, jsonGradient.optString(ATTR_GRADIENT_RADIUS)));
        }

        if (jsonGradient.has(ATTR_TYPE)) {
            d.setGradientType(getGradientType(jsonGradient.optString(ATTR_TYPE)));
        }

        if (jsonGradient.has(ATTR_USE_LEVEL)) {
            d.setUseLevel(ResourceParser.parseBoolean(context, jsonGradient.optString(ATTR_USE_LEVEL)));
        }
    }

    /**
     * Unknown names return 0, the value of LINEAR_GRADIENT, so they behave as a linear gradient.
     */
    private int getGradientType(String type) {
        switch (type) {
            case "linear":
                return GradientDrawable.LINEAR_GRADIENT;
            case "radial":
                return GradientDrawable.RADIAL_GRADIENT;
            case "sweep":
                return GradientDrawable.SWEEP_GRADIENT;
        }

        return 0;
    }

    /**
     * Sides absent from the child stay 0, and every value is truncated to an int.
     */
    private void setPadding(GradientDrawable d, Context context, JSONObject jsonPadding) {
        int left = 0, top = 0, right = 0, bottom = 0;

        if (jsonPadding.has(ATTR_PADDING_LEFT)) {
            left = (int) ResourceParser.parseDimen(context, jsonPadding.optString(ATTR_PADDING_LEFT));
        }

        if (jsonPadding.has(ATTR_PADDING_TOP)) {
            top = (int) ResourceParser.parseDimen(context, jsonPadding.optString(ATTR_PADDING_TOP));
        }

        if (jsonPadding.has(ATTR_PADDING_RIGHT)) {
            right = (int) ResourceParser.parseDimen(context, jsonPadding.optString(ATTR_PADDING_RIGHT));
        }

        if (jsonPadding.has(ATTR_PADDING_BOTTOM)) {
            bottom = (int) ResourceParser.parseDimen(context, jsonPadding.optString(ATTR_PADDING_BOTTOM));
        }

        // GradientDrawable takes padding from API 29 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            d.setPadding(left, top, right, bottom);
        }
    }

    /**
     * A side absent from the child is passed as -1, and both dimensions are truncated to ints.
     */
    private void setSize(GradientDrawable d, Context context, JSONObject jsonSize) {
        int width = -1, height = -1;

        if (jsonSize.has(ATTR_WIDTH)) {
            width = (int) ResourceParser.parseDimen(context, jsonSize.optString(ATTR_WIDTH));
        }

        if (jsonSize.has(ATTR_HEIGHT)) {
            height = (int) ResourceParser.parseDimen(context, jsonSize.optString(ATTR_HEIGHT));
        }

        d.setSize(width, height);
    }

    /**
     * Unrecognised shape names return 0, the value of RECTANGLE, so they fall back to a rectangle.
     */
    private int getShape(String shapeType) throws JSONInflaterException {
        switch (shapeType) {
            case "rectangle":
                return GradientDrawable.RECTANGLE;
            case "oval":
                return GradientDrawable.OVAL;
            case "line":
                return GradientDrawable.LINE;
            case "ring":
                return GradientDrawable.RING;
        }

        return 0;
    }

    /**
     * Each corner uses its own key when present and otherwise android:radius, which itself
     * defaults to 0.
     */
    private void setCorners(GradientDrawable d, Context context, JSONObject jsonCorners) {
        float radius = 0;
        float tlRadius = 0, trRadius = 0, brRadius = 0, blRadius = 0;

        if (jsonCorners.has(ATTR_RADIUS)) {
            radius = ResourceParser.parseDimen(context, jsonCorners.optString(ATTR_RADIUS));
        }

        tlRadius = jsonCorners.has(ATTR_TOP_LEFT_RADIUS) ?
                ResourceParser.parseDimen(context, jsonCorners.optString(ATTR_TOP_LEFT_RADIUS)) : radius;
        trRadius = jsonCorners.has(ATTR_TOP_RIGHT_RADIUS) ?
                ResourceParser.parseDimen(context, jsonCorners.optString(ATTR_TOP_RIGHT_RADIUS)) : radius;
        brRadius = jsonCorners.has(ATTR_BOTTOM_RIGHT_RADIUS) ?
                ResourceParser.parseDimen(context, jsonCorners.optString(ATTR_BOTTOM_RIGHT_RADIUS)) : radius;
        blRadius = jsonCorners.has(ATTR_BOTTOM_LEFT_RADIUS) ?
                ResourceParser.parseDimen(context, jsonCorners.optString(ATTR_BOTTOM_LEFT_RADIUS)) : radius;

        // setCornerRadii takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left. With radius 8 and topLeftRadius 0 the array is
        // {0,0,8,8,8,8,8,8}. Each corner gets equal x and y values, so every corner is circular.
        float[] radii = new float[8];
        radii[0] = radii[1] = tlRadius;
        radii[2] = radii[3] = trRadius;
        radii[4] = radii[5] = brRadius;
        radii[6] = radii[7] = blRadius;

        d.setCornerRadii(radii);
    }

    /**
     * Angles reduced modulo 360 map counterclockwise in 45 degree steps, starting from
     * left-to-right at 0; for example, 405 becomes 45 and yields BL_TR. Any other remainder
     * throws, including negative ones, since -90 % 360 stays -90 in Java.
     */
    private GradientDrawable.Orientation parseGradientOrientation(int angle) throws JSONInflaterException {
        switch (angle % 360) {
            case 0:
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case 45:
                return GradientDrawable.Orientation.BL_TR;
            case 90:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 135:
                return GradientDrawable.Orientation.BR_TL;
            case 180:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 225:
                return GradientDrawable.Orientation.TR_BL;
            case 270:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 315:
                return GradientDrawable.Orientation.TL_BR;
        }

        throw new JSONInflaterException("Invalid Gradient angle: " + angle);
    }
}
