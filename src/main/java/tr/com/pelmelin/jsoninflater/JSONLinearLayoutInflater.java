/*
 * Creates LinearLayout instances, supplies LinearLayout.LayoutParams from newLayoutParamsInstance,
 * and maps LinearLayout attributes plus the layout_gravity and layout_weight params onto setters.
 * Keys it does not know fall through to JSONViewGroupInflater. Orientation names are turned into
 * LinearLayout constants by parseOrientation.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * <p>A JSON view inflater for LinearLayout.</p>
 */
@SuppressWarnings("ALL")
public class JSONLinearLayoutInflater extends JSONViewGroupInflater {

    private final static String ATTR_BASELINE_ALIGNED = "android:baselineAligned";
    private final static String ATTR_BASELINE_ALIGNED_CHILD_INDEX = "android:baselineAlignedChildIndex";
    private final static String ATTR_WEIGHT_SUM = "android:weightSum";
    private final static String ATTR_DIVIDER = "android:divider";
    private final static String ATTR_GRAVITY = "android:gravity";
    private final static String ATTR_ORIENTATION = "android:orientation";
    private final static String ATTR_MEASURE_WITH_LARGEST_CHILD = "android:measureWithLargestChild";
    private final static String ATTR_LAYOUT_PARAM_GRAVITY = "android:layout_gravity";
    private final static String ATTR_LAYOUT_PARAM_WEIGHT = "android:layout_weight";

    @Override
    protected LinearLayout newInstance(Context context, AttributeSet attributeSet, int defStyleAttr, JSONObject data) {
        return new LinearLayout(context, attributeSet, defStyleAttr);
    }

    @Override
    protected LinearLayout.LayoutParams newLayoutParamsInstance(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    @Override
    public void applyLayoutParameters(Context context, View view, JSONObject data) throws JSONInflaterException {
        // The superclass runs first. The cast below relies on the view already holding
        // LinearLayout.LayoutParams, such as those newLayoutParamsInstance builds, and throws
        // ClassCastException otherwise.
        super.applyLayoutParameters(context, view, data);

        LinearLayout.LayoutParams arguments = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (data.has(ATTR_LAYOUT_PARAM_GRAVITY)) {
            int gravity = ResourceParser.parseGravity(data.optString(ATTR_LAYOUT_PARAM_GRAVITY));
            arguments.gravity = gravity;
        }

        if (data.has(ATTR_LAYOUT_PARAM_WEIGHT)) {
            // optString turns a numeric JSON value into text, so a weight given as 1 reaches
            // parseFloat as "1". When a key is absent, the existing weight or gravity is left
            // untouched.
            float weight = ResourceParser.parseFloat(context, data.optString(ATTR_LAYOUT_PARAM_WEIGHT));
            arguments.weight = weight;
        }

        // Reassigning the modified params makes the view request a new layout with them.
        view.setLayoutParams(arguments);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String value) throws JSONInflaterException {
        // The cast requires a LinearLayout, which includes subclasses such as RadioGroup.
        LinearLayout linearLayout = (LinearLayout) view;
        switch (key) {
            case ATTR_BASELINE_ALIGNED:
                linearLayout.setBaselineAligned(ResourceParser.parseBoolean(context, value));
                break;

            case ATTR_BASELINE_ALIGNED_CHILD_INDEX:
                // Index of the child whose baseline the layout aligns to, parsed as a plain int.
                linearLayout.setBaselineAlignedChildIndex(ResourceParser.parseInt(context, value));
                break;

            case ATTR_DIVIDER:
                linearLayout.setDividerDrawable(ResourceParser.parseDrawable(context, value));
                break;

            case ATTR_GRAVITY:
                // Container gravity for the children, unlike layout_gravity, which is written into
                // a child's params above.
                linearLayout.setGravity(ResourceParser.parseGravity(value));
                break;

            case ATTR_ORIENTATION:
                linearLayout.setOrientation(parseOrientation(value));
                break;

            case ATTR_MEASURE_WITH_LARGEST_CHILD:
                linearLayout.setMeasureWithLargestChildEnabled(ResourceParser.parseBoolean(context, value));
                break;

            case ATTR_WEIGHT_SUM:
                linearLayout.setWeightSum(ResourceParser.parseFloat(context, value));
                break;

            default:
                super.applyAttribute(context, view, key, value);
                break;
        }
    }

    /**
     * Only the exact string "vertical" gives VERTICAL. "horizontal" and any other value, for
     * example "Vertical", give HORIZONTAL. A null argument throws NullPointerException at the
     * switch.
     */
    private int parseOrientation(String orientation) {
        boolean vertical = false;
        switch (orientation) {
            case "vertical":
                vertical = true;
                break;

            case "horizontal":
                vertical = false;
                break;
        }

        return vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }
}
