/*
 * Creates RelativeLayout views from JSON descriptions and turns the RelativeLayout positioning
 * attributes on a view into RelativeLayout.LayoutParams rules. newInstance builds the layout,
 * applyAttribute handles one attribute string at a time, and applyLayoutParameters receives the
 * view's whole attribute object. Only ignoreGravity and gravity are handled in applyAttribute;
 * every other key goes to the superclass. In applyLayoutParameters the superclass runs first. Each
 * rule attribute that is present is then parsed into either a view id or a boolean flag and added
 * to the params, which are finally set back on the view.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class JSONRelativeLayoutInflater extends JSONViewGroupInflater {

    /**
     * These strings are matched verbatim against JSON keys in switch cases and has() lookups, so
     * the "android:" prefix is part of each key.
     */
    private static final String ATTR_GRAVITY = "android:gravity";
    private static final String ATTR_BACKGROUND = "android:background";
    private static final String ATTR_IGNORE_GRAVITY = "android:ignoreGravity";

    /**
     * Anchor rules (above, below, toLeftOf, alignTop and the rest) take a sibling view id, while
     * alignParent*, center* and alignWithParentIfMissing take a boolean.
     */
    private static final String ATTR_LAYOUT_PARAM_ABOVE = "android:layout_above";
    private static final String ATTR_LAYOUT_PARAM_BELOW = "android:layout_below";
    private static final String ATTR_LAYOUT_PARAM_TO_LEFT_OF = "android:layout_toLeftOf";
    private static final String ATTR_LAYOUT_PARAM_TO_RIGHT_OF = "android:layout_toRightOf";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_BASELINE = "android:layout_alignBaseline";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_BOTTOM = "android:layout_alignBottom";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_LEFT = "android:layout_alignLeft";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_RIGHT = "android:layout_alignRight";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_TOP = "android:layout_alignTop";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_PARENT_BOTTOM = "android:layout_alignParentBottom";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_PARENT_LEFT = "android:layout_alignParentLeft";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_PARENT_RIGHT = "android:layout_alignParentRight";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_PARENT_TOP = "android:layout_alignParentTop";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_WITH_PARENT_IF_MISSING = "android:layout_alignWithParentIfMissing";
    private static final String ATTR_LAYOUT_PARAM_CENTER_HORIZONTAL = "android:layout_centerHorizontal";
    private static final String ATTR_LAYOUT_PARAM_CENTER_VERTICAL = "android:layout_centerVertical";
    private static final String ATTR_LAYOUT_PARAM_CENTER_IN_PARENT = "android:layout_centerInParent";

    /**
     * Start/end variants are read only on API 17 (JELLY_BEAN_MR1) and later, where RelativeLayout
     * defines these rule verbs.
     */
    private static final String ATTR_LAYOUT_PARAM_TO_END_OF = "android:layout_toEndOf";
    private static final String ATTR_LAYOUT_PARAM_TO_START_OF = "android:layout_toStartOf";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_END = "android:layout_alignEnd";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_START = "android:layout_alignStart";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_PARENT_END = "android:layout_alignParentEnd";
    private static final String ATTR_LAYOUT_PARAM_ALIGN_PARENT_START = "android:layout_alignParentStart";

    @Override
    protected ViewGroup.MarginLayoutParams newLayoutParamsInstance(int width, int height) {
        // Returning RelativeLayout.LayoutParams gives callers a params type that supports addRule
        // and alignWithParent; width and height pass through unchanged.
        return new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    protected View newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject attributes) {
        // The attributes object is not consulted here, unlike the spinner inflater, which must
        // pick a mode before the view exists.
        return new RelativeLayout(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attribute, String value) throws JSONInflaterException {
        // The cast assumes this inflater only receives RelativeLayout views, which newInstance
        // produces; any other view type throws ClassCastException.
        RelativeLayout layout = (RelativeLayout) view;
        switch (attribute) {
            case ATTR_IGNORE_GRAVITY:
                // ignoreGravity takes the id of one child that the layout's gravity should leave
                // in place, so the value is parsed as an id.
                layout.setIgnoreGravity(ResourceParser.parseId(value));
                break;
            case ATTR_GRAVITY:
                // parseGravity turns the text value into the Gravity flag int that setGravity
                // expects.
                layout.setGravity(ResourceParser.parseGravity(value));
                break;
            case ATTR_BACKGROUND:
                super.applyAttribute(context, view, attribute, value);
                break;
            default:
                // Keys that are not specific to RelativeLayout are delegated so that shared View
                // and ViewGroup attributes still apply.
                super.applyAttribute(context, view, attribute, value);
                break;
        }
    }

    @Override
    public void applyLayoutParameters(Context context, View view, JSONObject attributes) throws JSONInflaterException {
        // The superclass runs first, so anything it sets on the view's layout params is in place
        // before rules are added. The cast below needs those params to be
        // RelativeLayout.LayoutParams; otherwise it throws ClassCastException.
        super.applyLayoutParameters(context, view, attributes);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // A rule is added only when its key exists, so absent keys leave the params untouched.
        // optString returns the value as text, so a JSON true or a number arrives in its string
        // form.
        if (attributes.has(ATTR_LAYOUT_PARAM_ABOVE)) {
            layoutParams.addRule(RelativeLayout.ABOVE, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ABOVE)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_BELOW)) {
            layoutParams.addRule(RelativeLayout.BELOW, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_BELOW)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_TO_LEFT_OF)) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_TO_LEFT_OF)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_TO_RIGHT_OF)) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_TO_RIGHT_OF)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_BASELINE)) {
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_BASELINE)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_BOTTOM)) {
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_BOTTOM)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_LEFT)) {
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_LEFT)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_RIGHT)) {
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_RIGHT)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_TOP)) {
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_TOP)));
        }

        // Boolean rules store RelativeLayout.TRUE when enabled and 0 otherwise. A 0 subject leaves
        // the verb inactive, so "false" cancels the rule instead of setting it.
        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_PARENT_BOTTOM)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_PARENT_BOTTOM)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_PARENT_LEFT)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_PARENT_LEFT)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_PARENT_RIGHT)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_PARENT_RIGHT)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_PARENT_TOP)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_PARENT_TOP)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_WITH_PARENT_IF_MISSING)) {
            // alignWithParent is a plain boolean field rather than an addRule verb, so it uses
            // ResourceParser.parseBoolean with the context instead of parseLayoutParamBoolean.
            layoutParams.alignWithParent = ResourceParser.parseBoolean(context, attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_WITH_PARENT_IF_MISSING));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_CENTER_HORIZONTAL)) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_CENTER_HORIZONTAL)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_CENTER_VERTICAL)) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_CENTER_VERTICAL)));
        }

        if (attributes.has(ATTR_LAYOUT_PARAM_CENTER_IN_PARENT)) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_CENTER_IN_PARENT)));
        }

        // Below API 17 the start/end keys are skipped without error, so a layout that relies only
        // on them loses those constraints on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (attributes.has(ATTR_LAYOUT_PARAM_TO_END_OF)) {
                layoutParams.addRule(RelativeLayout.END_OF, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_TO_END_OF)));
            }

            if (attributes.has(ATTR_LAYOUT_PARAM_TO_START_OF)) {
                layoutParams.addRule(RelativeLayout.START_OF, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_TO_START_OF)));
            }

            if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_END)) {
                layoutParams.addRule(RelativeLayout.ALIGN_END, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_END)));
            }

            if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_START)) {
                layoutParams.addRule(RelativeLayout.ALIGN_START, ResourceParser.parseId(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_START)));
            }

            if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_PARENT_END)) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_PARENT_END)));
            }

            if (attributes.has(ATTR_LAYOUT_PARAM_ALIGN_PARENT_START)) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, parseLayoutParamBoolean(attributes.optString(ATTR_LAYOUT_PARAM_ALIGN_PARENT_START)));
            }
        }

        // Setting the params again after changing them makes the view request a new layout, so the
        // added rules take effect.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Maps text to the int form that addRule expects for boolean verbs. "true" in any letter case
     * gives RelativeLayout.TRUE, while "false", "", "1" or "yes" give 0.
     */
    private int parseLayoutParamBoolean(String text) throws JSONInflaterException {
        try {
            return Boolean.parseBoolean(text) ? RelativeLayout.TRUE : 0;
        } catch (Exception e) {
            throw new JSONInflaterException();
        }
    }
}
