/*
 * Builds a ViewGroup from a JSON attribute object: inflate lets the parent inflater create the
 * view and apply its attributes, then passes each entry of the "children" array to the engine with
 * this group as parent. applyLayoutParameters turns size and margin attributes into the
 * MarginLayoutParams that a subclass supplies through newLayoutParamsInstance, and sets them on a
 * view. applyAttribute handles the group-only attribute names with ViewGroup setters and sends
 * every other name on to the parent class.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

/**
 * JSONViewGroup
 */
public abstract class JSONViewGroupInflater extends JSONViewInflater {

    //Group specific setters
    private static final String ATTR_ADD_STATES_FROM_CHILDREN = "android:addStatesFromChildren";
    private static final String ATTR_ALWAYS_DRAW_WITH_CACHE = "android:alwaysDrawnWithCache";
    private static final String ATTR_ANIMATE_LAYOUT_CHANGES = "android:animateLayoutChanges";
    private static final String ATTR_ANIMATION_CACHE = "android:animationCache";
    private static final String ATTR_CLIP_CHILDREN = "android:clipChildren";
    private static final String ATTR_CLIP_TO_PADDING = "android:clipToPadding";
    private static final String ATTR_DESCENDANT_FOCUSABILITY = "android:descendantFocusability";
    private static final String ATTR_LAYOUT_ANIMATION = "android:layoutAnimation";
    private static final String ATTR_LAYOUT_MODE = "android:layoutMode";
    private static final String ATTR_PERSISTENT_DRAWING_CACHE = "android:persistentDrawingCache";
    private static final String ATTR_SPLIT_MOTION_EVENTS = "android:splitMotionEvents";

    //Layout Params Attributes
    private static final String ATTR_LAYOUT_PARAM_WIDTH = "android:layout_width";
    private static final String ATTR_LAYOUT_PARAM_HEIGHT = "android:layout_height";
    private static final String ATTR_LAYOUT_PARAM_MARGIN = "android:layout_margin";
    private static final String ATTR_LAYOUT_PARAM_MARGIN_LEFT = "android:layout_marginLeft";
    private static final String ATTR_LAYOUT_PARAM_MARGIN_RIGHT = "android:layout_marginRight";
    private static final String ATTR_LAYOUT_PARAM_MARGIN_TOP = "android:layout_marginTop";
    private static final String ATTR_LAYOUT_PARAM_MARGIN_BOTTOM = "android:layout_marginBottom";
    private static final String ATTR_LAYOUT_PARAM_MARGIN_START = "android:layout_marginStart";
    private static final String ATTR_LAYOUT_PARAM_MARGIN_END = "android:layout_marginEnd";

    /**
     * Constructor for extensions
     */
    public JSONViewGroupInflater() {
    }

    @Override
    public ViewGroup inflate(Context context, JSONInflaterEngine engine, JSONObject attributes, EventHandlerInternal eventHandler) throws JSONInflaterException {
        // The cast only succeeds if the subclass's newInstance created a ViewGroup. The group's
        // own attributes are applied inside super.inflate, before any child is added.
        ViewGroup viewGroup = (ViewGroup) super.inflate(context, engine, attributes, eventHandler);
        JSONArray children = attributes.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // Children are inflated in array order, so their index in the group follows their
                // position in the JSON array.
                engine.inflate(context, children.optJSONObject(i), viewGroup, true, eventHandler);
            }
        }
        return viewGroup;
    }

    /**
     * Margins follow XML precedence: layout_margin is the default for every side, and a
     * side-specific attribute overrides it for that side only. Example: margin "8dp" with
     * marginLeft "16dp" gives left 16dp and top, right and bottom 8dp, each converted by
     * parseDimen.
     */
    public void applyLayoutParameters(Context context, View view, JSONObject attributes) throws JSONInflaterException {
        ViewGroup.MarginLayoutParams layoutParams = newLayoutParamsInstance(
                parseLayoutParamDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_WIDTH)),
                parseLayoutParamDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_HEIGHT))
        );
        // Stays 0 when layout_margin is absent, so unspecified sides get no margin.
        int defaultMargin = 0;
        if (attributes.has(ATTR_LAYOUT_PARAM_MARGIN)) {
            // The (int) cast truncates toward zero, so a dimension that resolves to 10.7 pixels
            // becomes 10. The same holds for every margin below.
            defaultMargin = (int) ResourceParser.parseDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_MARGIN));
        }

        int left = attributes.has(ATTR_LAYOUT_PARAM_MARGIN_LEFT) ?
                (int) ResourceParser.parseDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_MARGIN_LEFT)) : defaultMargin;
        int top = attributes.has(ATTR_LAYOUT_PARAM_MARGIN_TOP) ?
                (int) ResourceParser.parseDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_MARGIN_TOP)) : defaultMargin;
        int right = attributes.has(ATTR_LAYOUT_PARAM_MARGIN_RIGHT) ?
                (int) ResourceParser.parseDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_MARGIN_RIGHT)) : defaultMargin;
        int bottom = attributes.has(ATTR_LAYOUT_PARAM_MARGIN_BOTTOM) ?
                (int) ResourceParser.parseDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_MARGIN_BOTTOM)) : defaultMargin;

        layoutParams.setMargins(left, top, right, bottom);
        // Start and end margins exist only on API 17+. On those versions they are set only when
        // given, so otherwise the left and right margins stay in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int marginStart = attributes.has(ATTR_LAYOUT_PARAM_MARGIN_START) ?
                    (int) ResourceParser.parseDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_MARGIN_START)) : defaultMargin;
            int marginEnd = attributes.has(ATTR_LAYOUT_PARAM_MARGIN_END) ?
                    (int) ResourceParser.parseDimen(context, attributes.optString(ATTR_LAYOUT_PARAM_MARGIN_END)) : defaultMargin;
            if (attributes.has(ATTR_LAYOUT_PARAM_MARGIN_START)) {
                layoutParams.setMarginStart(marginStart);
            }
            if (attributes.has(ATTR_LAYOUT_PARAM_MARGIN_END)) {
                layoutParams.setMarginEnd(marginEnd);
            }
        }
        // Replaces whatever layout params the view had before, so this must run after anything
        // else that sets them.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Subclasses return the params type their container expects. Width and height arrive already
     * resolved, either as the MATCH_PARENT or WRAP_CONTENT sentinels or as a pixel size.
     */
    protected abstract ViewGroup.MarginLayoutParams newLayoutParamsInstance(int width, int height);

    /**
     * The view must be a ViewGroup or the cast fails. Names not matched here fall to the default
     * branch and reach the parent inflater's handling.
     */
    @Override
    protected void applyAttribute(Context context, View view, String attrName, String attrValue) throws JSONInflaterException {
        ViewGroup viewGroup = (ViewGroup) view;

        switch (attrName) {
            case ATTR_ADD_STATES_FROM_CHILDREN:
                boolean addStatesFromChildren = ResourceParser.parseBoolean(context, attrValue);
                viewGroup.setAddStatesFromChildren(addStatesFromChildren);
                break;
            case ATTR_ALWAYS_DRAW_WITH_CACHE:
                boolean alwaysDrawWithCache = ResourceParser.parseBoolean(context, attrValue);
                viewGroup.setAlwaysDrawnWithCacheEnabled(alwaysDrawWithCache);
                break;
            case ATTR_ANIMATE_LAYOUT_CHANGES:
                //Not supported, intentionally ignored
                break;
            case ATTR_ANIMATION_CACHE:
                boolean animationCache = ResourceParser.parseBoolean(context, attrValue);
                viewGroup.setAnimationCacheEnabled(animationCache);
                break;
            case ATTR_CLIP_CHILDREN:
                boolean clipChildren = ResourceParser.parseBoolean(context, attrValue);
                viewGroup.setClipChildren(clipChildren);
                break;
            case ATTR_CLIP_TO_PADDING:
                boolean clipToPadding = ResourceParser.parseBoolean(context, attrValue);
                viewGroup.setClipToPadding(clipToPadding);
                break;
            case ATTR_DESCENDANT_FOCUSABILITY:
                int focusability = parseFocusability(attrValue);
                viewGroup.setDescendantFocusability(focusability);
                break;
            case ATTR_LAYOUT_ANIMATION:
                Animation animation = ResourceParser.parseAnimation(context, attrValue);
                // The controller wraps the single parsed animation with its default settings, and
                // the group runs it on its children when it lays them out.
                LayoutAnimationController controller = new LayoutAnimationController(animation);
                viewGroup.setLayoutAnimation(controller);
                break;
            case ATTR_LAYOUT_MODE:
                // On versions below API 18 the attribute is dropped: the case still breaks, so it
                // never reaches the parent inflater.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    int layoutMode = parseLayoutMode(attrValue);
                    viewGroup.setLayoutMode(layoutMode);
                }
                break;
            case ATTR_PERSISTENT_DRAWING_CACHE:
                int persistentDrawingCache = parsePersistentDrawingCache(attrValue);
                viewGroup.setPersistentDrawingCache(persistentDrawingCache);
                break;
            case ATTR_SPLIT_MOTION_EVENTS:
                // Below API 11 this attribute is likewise consumed without effect rather than
                // passed to super.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    boolean splitMotionEvents = ResourceParser.parseBoolean(context, attrValue);
                    viewGroup.setMotionEventSplittingEnabled(splitMotionEvents);
                }
                break;
            default:
                super.applyAttribute(context, view, attrName, attrValue);
        }
    }

    /**
     * Any value other than the two names, including misspellings, falls back to clip bounds.
     */
    private int parseLayoutMode(String attrValue) {
        switch (attrValue) {
            case "opticalBounds":
                return ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS;
            case "clipBounds":
                return ViewGroup.LAYOUT_MODE_CLIP_BOUNDS;
        }
        return ViewGroup.LAYOUT_MODE_CLIP_BOUNDS;
    }

    /**
     * Accepts XML-style flag lists joined by "|" and ORs the matching constants. For example,
     * "animation|scrolling" gives PERSISTENT_ANIMATION_CACHE | PERSISTENT_SCROLLING_CACHE. Tokens
     * are not trimmed, so "animation | scrolling" matches neither word, and unknown tokens add
     * nothing.
     */
    private int parsePersistentDrawingCache(String attrValue) {
        int cacheFlag = 0;
        String[] flags = attrValue.split("\\|");
        for (String flag : flags) {
            switch (flag) {
                case "none":
                    cacheFlag |= ViewGroup.PERSISTENT_NO_CACHE;
                    break;
                case "animation":
                    cacheFlag |= ViewGroup.PERSISTENT_ANIMATION_CACHE;
                    break;
                case "scrolling":
                    cacheFlag |= ViewGroup.PERSISTENT_SCROLLING_CACHE;
                    break;
                case "all":
                    cacheFlag |= ViewGroup.PERSISTENT_ALL_CACHES;
                    break;
            }
        }
        return cacheFlag;
    }

    /**
     * "fill_parent" is accepted as the older spelling of match_parent. Any other text is treated
     * as a dimension and truncated to whole pixels.
     */
    private int parseLayoutParamDimen(Context context, String attrValue) {
        switch (attrValue) {
            case "match_parent":
            case "fill_parent":
                return ViewGroup.LayoutParams.MATCH_PARENT;
            case "wrap_content":
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            default:
                return (int) ResourceParser.parseDimen(context, attrValue);
        }
    }

    /**
     * Unrecognised values fall back to FOCUS_BEFORE_DESCENDANTS.
     */
    private int parseFocusability(String attrValue) {
        switch (attrValue) {
            case "beforeDescendants":
                return ViewGroup.FOCUS_BEFORE_DESCENDANTS;
            case "afterDescendants":
                return ViewGroup.FOCUS_AFTER_DESCENDANTS;
            case "blocksDescendants":
                return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        }
        return ViewGroup.FOCUS_BEFORE_DESCENDANTS;
    }
}
