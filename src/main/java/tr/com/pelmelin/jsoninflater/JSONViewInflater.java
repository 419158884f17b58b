/*
 * Builds an Android View from a JSON object whose keys mirror XML layout attributes, and later
 * re-applies values that were left as data-binding expressions. inflate wraps the context for
 * theme and style, creates the view through the overridable newInstance, wires click events, then
 * walks every key: plain values go straight to the view, nested objects go to the animation or
 * drawable inflaters, and bindable values are parked in a JSONObject kept under the view tag
 * R.id.jsoninflater__data_binding. setBinding reads that tag back, resolves each stored expression
 * against the supplied data and pushes the results through applyBinding and applyEvents. Padding
 * keys are combined in one pass after the per-key loop rather than applied one at a time.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.animation.AnimationInflater;
import tr.com.pelmelin.jsoninflater.drawable.DrawableInflater;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterExecutors;

/**
 * Subclasses can build other widget types by overriding newInstance, and can handle extra keys by
 * overriding applyAttribute, applyBinding or applyComplexAttributes, falling back to these methods
 * for the common View attributes.
 */
@SuppressWarnings("deprecation")
public class JSONViewInflater {

    /**
     * Event name passed to EventHandlerInternal.onEvent when a view built here is clicked; the
     * handler also receives the onClick string from the JSON, so one handler can tell views apart
     * by their action.
     */
    public static final String EVENT_CLICK = "click";

    /**
     * Each ATTR_ constant is a JSON key matched exactly, namespace prefix included, in the switch
     * statements below; a key spelled any other way reaches the default branch and has no effect.
     * Several constants, such as the scrollbar thumb and track keys and stateListAnimator, appear
     * there only as cases that do nothing.
     */
    private static final String ATTR_ACCESSIBILITY_LIVE_REGION = "android:accessibilityLiveRegion";
    private static final String ATTR_ACCESSIBILITY_TRAVERSAL_AFTER = "android:accessibilityTraversalAfter";
    private static final String ATTR_ACCESSIBILITY_TRAVERSAL_BEFORE = "android:accessibilityTraversalBefore";
    private static final String ATTR_ALPHA = "android:alpha";
    private static final String ATTR_ANIMATION = "app:animation";
    private static final String ATTR_BACKGROUND = "android:background";
    private static final String ATTR_BACKGROUND_TINT = "android:backgroundTint";
    private static final String ATTR_BACKGROUND_TINT_MODE = "android:backgroundTintMode";
    private static final String ATTR_CLICKABLE = "android:clickable";
    private static final String ATTR_CONTENT_DESCRIPTION = "android:contentDescription";
    private static final String ATTR_CONTEXT_CLICKABLE = "android:contextClickable";
    private static final String ATTR_DRAWING_CACHE_QUALITY = "android:drawingCacheQuality";
    private static final String ATTR_DUPLICATE_PARENT_STATE = "android:duplicateParentState";
    private static final String ATTR_ELEVATION = "android:elevation";
    private static final String ATTR_ENABLED = "android:enabled";
    private static final String ATTR_FADE_SCROLL_BARS = "android:fadeScrollbars";
    private static final String ATTR_FADING_EDGE_LENGTH = "android:fadingEdgeLength";
    private static final String ATTR_FILTER_TOUCHES_WHEN_OBSCURED = "android:filterTouchesWhenObscured";
    private static final String ATTR_FITS_SYSTEM_WINDOWS = "android:fitsSystemWindows";
    private static final String ATTR_FOCUSABLE = "android:focusable";
    private static final String ATTR_FOCUSABLE_IN_TOUCH_MODE = "android:focusableInTouchMode";
    private static final String ATTR_FORCE_HAS_OVERLAPPING_RENDERING = "android:forceHasOverlappingRendering";
    private static final String ATTR_FOREGROUND = "android:foreground";
    private static final String ATTR_FOREGROUND_GRAVITY = "android:foregroundGravity";
    private static final String ATTR_FOREGROUND_TINT = "android:foregroundTint";
    private static final String ATTR_FOREGROUND_TINT_MODE = "android:foregroundTintMode";
    private static final String ATTR_HAPTIC_FEEDBACK_ENABLED = "android:hapticFeedbackEnabled";
    private static final String ATTR_ID = "android:id";
    private static final String ATTR_IMPORTANT_FOR_ACCESSIBILITY = "android:importantForAccessibility";
    private static final String ATTR_IS_SCROLL_CONTAINER = "android:isScrollContainer";
    private static final String ATTR_KEEP_SCREEN_ON = "android:keepScreenOn";
    private static final String ATTR_LAYER_TYPE = "android:layerType";
    private static final String ATTR_LAYOUT_DIRECTION = "android:layoutDirection";
    private static final String ATTR_LONG_CLICKABLE = "android:longClickable";
    private static final String ATTR_MIN_HEIGHT = "android:minHeight";
    private static final String ATTR_MIN_WIDTH = "android:minWidth";
    private static final String ATTR_NEXT_FOCUS_DOWN = "android:nextFocusDown";
    private static final String ATTR_NEXT_FOCUS_FORWARD = "android:nextFocusForward";
    private static final String ATTR_NEXT_FOCUS_LEFT = "android:nextFocusLeft";
    private static final String ATTR_NEXT_FOCUS_RIGHT = "android:nextFocusRight";
    private static final String ATTR_NEXT_FOCUS_UP = "android:nextFocusUp";
    private static final String ATTR_ON_CLICK = "android:onClick";
    private static final String ATTR_PADDING = "android:padding";
    private static final String ATTR_PADDING_BOTTOM = "android:paddingBottom";
    private static final String ATTR_PADDING_END = "android:paddingEnd";
    private static final String ATTR_PADDING_LEFT = "android:paddingLeft";
    private static final String ATTR_PADDING_RIGHT = "android:paddingRight";
    private static final String ATTR_PADDING_START = "android:paddingStart";
    private static final String ATTR_PADDING_TOP = "android:paddingTop";
    private static final String ATTR_REQUIRES_FADING_EDGE = "android:requiresFadingEdge";
    private static final String ATTR_ROTATION = "android:rotation";
    private static final String ATTR_ROTATION_X = "android:rotationX";
    private static final String ATTR_ROTATION_Y = "android:rotationY";
    private static final String ATTR_SAVE_ENABLED = "android:saveEnabled";
    private static final String ATTR_SCALE_X = "android:scaleX";
    private static final String ATTR_SCALE_Y = "android:scaleY";
    private static final String ATTR_SCROLLBAR_ALWAYS_DRAW_HORIZONTAL_TRACK = "android:scrollbarAlwaysDrawHorizontalTrack";
    private static final String ATTR_SCROLLBAR_ALWAYS_DRAW_VERTICAL_TRACK = "android:scrollbarAlwaysDrawVerticalTrack";
    private static final String ATTR_SCROLLBAR_DEFAULT_DELAY_BEFORE_FADE = "android:scrollbarDefaultDelayBeforeFade";
    private static final String ATTR_SCROLLBAR_FADE_DURATION = "android:scrollbarFadeDuration";
    private static final String ATTR_SCROLLBAR_SIZE = "android:scrollbarSize";
    private static final String ATTR_SCROLLBAR_STYLE = "android:scrollbarStyle";
    private static final String ATTR_SCROLLBAR_THUMB_HORIZONTAL = "android:scrollbarThumbHorizontal";
    private static final String ATTR_SCROLLBAR_THUMB_VERTICAL = "android:scrollbarThumbVertical";
    private static final String ATTR_SCROLLBAR_TRACK_HORIZONTAL = "android:scrollbarTrackHorizontal";
    private static final String ATTR_SCROLLBAR_TRACK_VERTICAL = "android:scrollbarTrackVertical";
    private static final String ATTR_SCROLLBARS = "android:scrollbars";
    private static final String ATTR_SCROLL_INDICATORS = "android:scrollIndicators";
    private static final String ATTR_SCROLL_X = "android:scrollX";
    private static final String ATTR_SCROLL_Y = "android:scrollY";
    private static final String ATTR_SOUND_EFFECTS_ENABLED = "android:soundEffectsEnabled";
    private static final String ATTR_STATE_LIST_ANIMATOR = "android:stateListAnimator";
    /**
     * Unlike the other keys this one has no namespace prefix; it is read only in inflate and has
     * no case in applyAttribute, so in the attribute loop it falls to the default branch.
     */
    private static final String ATTR_STYLE = "style";
    private static final String ATTR_TAG = "android:tag";
    private static final String ATTR_TEXT_ALIGNMENT = "android:textAlignment";
    private static final String ATTR_TEXT_DIRECTION = "android:textDirection";
    /**
     * Read only in inflate, where it wraps the context before the view exists; in the attribute
     * loop it reaches the default branch and does nothing.
     */
    private static final String ATTR_THEME = "android:theme";
    private static final String ATTR_TRANSITION_NAME = "android:transitionName";
    private static final String ATTR_TRANSFORM_PIVOT_X = "android:transformPivotX";
    private static final String ATTR_TRANSFORM_PIVOT_Y = "android:transformPivotY";
    private static final String ATTR_TRANSLATION_X = "android:translationX";
    private static final String ATTR_TRANSLATION_Y = "android:translationY";
    private static final String ATTR_TRANSLATION_Z = "android:translationZ";
    private static final String ATTR_VISIBILITY = "android:visibility";

    /**
     * Keys of the JSONObject stored under the data-binding view tag: the "attr" map holds
     * attribute keys with their raw expressions and the "event" map holds event keys such as
     * android:onClick with theirs.
     */
    private static final String BINDING_ATTR = "attr";
    private static final String BINDING_EVENT = "event";

    /**
     * Factory hook called once per inflate after theme and style are resolved; inflate always
     * passes null attrs, and the base version ignores json and creates a plain View with the given
     * defStyleAttr, which is 0 when the style was folded into the context.
     */
    protected View newInstance(Context context, AttributeSet attrs, int styleAttr, JSONObject json) {
        return new View(context, attrs, styleAttr);
    }

    /**
     * Inflates the view with the shared {@link JSONInflaterEngine} instance.
     *
     * @param context interactive application environment
     * @param json    JSON description of the view
     * @return instance of created view
     */
    @Deprecated
    public View inflate(Context context, JSONObject json, final EventHandlerInternal eventHandler)
            throws JSONInflaterException {
        // Delegates to the four-argument overload with the shared engine from
        // JSONInflaterEngine.getInstance().
        return inflate(context, JSONInflaterEngine.getInstance(), json, eventHandler);
    }

    public View inflate(Context context, JSONInflaterEngine inflaterEngine, JSONObject json, final EventHandlerInternal eventHandler)
            throws JSONInflaterException {
        // The theme wrapper is built first so that the style reference below is resolved against
        // the themed context; every later lookup also uses it, because the same context is passed
        // to applyAttributes.
        if (json.has(ATTR_THEME)) {
            context = new ContextThemeWrapper(context,
                    ResourceParser.parseResource(context, json.optString(ATTR_THEME)));
        }

        // A missing style key gives 0, which the View constructor treats as no default style
        // attribute.
        int style = json.has(ATTR_STYLE) ? ResourceParser.parseResource(context, json.optString(ATTR_STYLE)) : 0;
        // Only ?attr/xStyle is a defStyleAttr; an @style/X is laid over the theme, whose values
        // the view reads as its defaults.
        if (style != 0 && "style".equals(context.getResources().getResourceTypeName(style))) {
            // After this reset the constructor gets no defStyleAttr, so the style's values reach
            // the view only through the wrapped theme.
            context = new ContextThemeWrapper(context, style);
            style = 0;
        }
        // The view receives the possibly wrapped context, so view.getContext() later returns it;
        // applyBinding relies on that when it re-parses bound values.
        View view = newInstance(context, null, style, json);

        // Events are wired before attributes: setOnClickListener marks the view clickable, so an
        // explicit android:clickable in the JSON, applied afterwards, still decides the final
        // state. With a null handler no click listener is installed at all.
        if (eventHandler != null) {
            applyEvents(view, json, eventHandler);
        }
        // Padding is finalised last inside applyAttributes, through applyComplexAttributes, after
        // every other key has been set.
        applyAttributes(context, view, json);

        return view;
    }

    /**
     * Works only from what inflate recorded under the data-binding tag, so a view that had no
     * bindable values returns at once. Because the raw expressions stay stored, it can be called
     * repeatedly with new data. Attribute bindings are applied even with a null handler; event
     * bindings need one.
     */
    public void setBinding(JSONInflaterEngine inflaterEngine, Context context, View view, JSONObject bindingData, final EventHandlerInternal eventHandler)
            throws JSONInflaterException {
        // The two add methods at the end of this class are what store this tag, and both always
        // store a JSONObject.
        JSONObject bindingInformation = (JSONObject) view.getTag(R.id.jsoninflater__data_binding);
        if (bindingInformation == null) {
            return;
        }

        // process attribute bindings
        JSONObject attributeObj = bindingInformation.optJSONObject(BINDING_ATTR);

        Iterator<String> keys;
        String key, rawValue;
        if (attributeObj != null) {
            keys = attributeObj.keys();
            while (keys.hasNext()) {
                key = keys.next();
                // The tag keeps the raw expression rather than a resolved value, so each call
                // resolves afresh against the current bindingData.
                rawValue = attributeObj.optString(key);
                // Resolved values go through applyBinding rather than applyAttribute so that
                // padding keys, which applyAttribute ignores, still take effect when rebinding.
                applyBinding(view, key, ResourceParser.getBoundValue(bindingData, rawValue));
            }
        }

        if (eventHandler != null) {
            // process event bindings
            JSONObject eventObj = bindingInformation.optJSONObject(BINDING_EVENT);
            // Returning here skips only the event bindings; the attribute bindings above have
            // already been applied.
            if (eventObj == null) {
                return;
            }

            // Resolved values are collected in the same shape as inflate's JSON so applyEvents can
            // be reused; if a resolved value still passes isBindable, applyEvents records it again
            // instead of installing a listener.
            JSONObject parsedEventObj = new JSONObject();

            String value;
            keys = eventObj.keys();
            while (keys.hasNext()) {
                key = keys.next();
                rawValue = eventObj.optString(key);
                value = ResourceParser.getBoundValue(bindingData, rawValue);
                try {
                    // org.json throws here for a null key or a non-finite number; keys come from
                    // the iterator and values are strings, so the catch is not expected to run.
                    parsedEventObj.put(key, value);
                } catch (JSONException e) {
                    // empty
                }
            }

            // The listener uses the resolved action, e.g. an expression that resolves to
            // "openDetails" makes a click call onEvent(view, "click", "openDetails").
            applyEvents(view, parsedEventObj, eventHandler);
        }
    }

    /**
     * Padding keys are set here one side at a time, each keeping the view's other current padding,
     * because during binding there is no full JSON object for applyPaddingValues to combine; every
     * other key goes to applyAttribute.
     */
    protected void applyBinding(View view, String key, String value)
            throws JSONInflaterException {
        final Context context = view.getContext();

        switch (key) {
            case ATTR_PADDING:
                // The int cast truncates toward zero, e.g. 10.6 becomes 10; the same value is
                // written to all four sides.
                int padding = (int) ResourceParser.parseDimen(context, value);
                view.setPadding(padding, padding, padding, padding);
                break;
            case ATTR_PADDING_BOTTOM: {
                int paddingBottom = (int) ResourceParser.parseDimen(context, value);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                        view.getPaddingRight(), paddingBottom);
                break;
            }
            case ATTR_PADDING_END: {
                int paddingEnd = (int) ResourceParser.parseDimen(context, value);
                // From API 17 end padding is set relatively so it follows the layout direction and
                // keeps the current start padding; older versions have no relative padding, so end
                // is written as right.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(),
                            paddingEnd, view.getPaddingBottom());
                } else {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                            paddingEnd, view.getPaddingBottom());
                }
                break;
            }
            case ATTR_PADDING_LEFT: {
                int paddingLeft = (int) ResourceParser.parseDimen(context, value);
                view.setPadding(paddingLeft, view.getPaddingTop(),
                        view.getPaddingRight(), view.getPaddingBottom());
                break;
            }
            case ATTR_PADDING_RIGHT: {
                int paddingRight = (int) ResourceParser.parseDimen(context, value);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                        paddingRight, view.getPaddingBottom());
                break;
            }
            case ATTR_PADDING_START: {
                int paddingStart = (int) ResourceParser.parseDimen(context, value);
                // Mirrors the end case: before API 17 start is written as left padding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    view.setPaddingRelative(paddingStart, view.getPaddingTop(),
                            view.getPaddingEnd(), view.getPaddingBottom());
                } else {
                    view.setPadding(paddingStart, view.getPaddingTop(),
                            view.getPaddingRight(), view.getPaddingBottom());
                }
                break;
            }
            case ATTR_PADDING_TOP: {
                int paddingTop = (int) ResourceParser.parseDimen(context, value);
                view.setPadding(view.getPaddingLeft(), paddingTop,
                        view.getPaddingRight(), view.getPaddingBottom());
                break;
            }
            default:
                // Keys without a padding case here, android:onClick included, take the normal
                // attribute path.
                applyAttribute(context, view, key, value);
        }
    }

    /**
     * Only android:onClick is recognised. A bindable value is stored in the event map for
     * setBinding; any other value becomes a listener. inflate calls this with the full JSON and
     * setBinding with its resolved event map.
     */
    protected void applyEvents(View view, JSONObject json, final EventHandlerInternal eventHandler) {
        // click events
        if (json.has(ATTR_ON_CLICK)) {
            final String action = json.optString(ATTR_ON_CLICK);
            if (ResourceParser.isBindable(action)) {
                addToBindableEvents(view, ATTR_ON_CLICK, action);
            } else {
                // The anonymous listener captures action and eventHandler, so the view keeps the
                // handler referenced until the listener is replaced.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        eventHandler.onEvent(view, EVENT_CLICK, action);
                    }
                });
            }
        }
    }

    /**
     * Routes each key by the type of its value, in the order the JSON object's iterator yields the
     * keys. Padding keys also pass through applyAttribute in the loop, which ignores them, and are
     * set together once the loop ends.
     */
    protected void applyAttributes(Context context, View view, JSONObject json) throws JSONInflaterException {
        Iterator<String> keys = json.keys();
        String key;
        Object valueObj;
        String value;
        while (keys.hasNext()) {
            key = keys.next();

            // A key containing "layout_" anywhere is skipped, e.g. "android:layout_width"; such
            // keys never reach applyAttribute or the binding tag.
            if (key.contains("layout_")) {
                continue;
            }

            valueObj = json.opt(key);

            if (valueObj instanceof JSONObject) {
                // Nested objects, such as an inline animation or drawable description, are applied
                // straight away and are never checked for binding expressions.
                applyAttribute(context, view, key, (JSONObject) valueObj);
                continue;
            } else if (valueObj instanceof JSONArray) {
                // Arrays have no meaning for this base View and are dropped.
                continue;
            }

            // Non-string JSON values become text here, e.g. true becomes "true" and 0.5 becomes
            // "0.5", so boolean and number literals reach the same parsers as strings;
            // JSONObject.NULL becomes "null".
            value = String.valueOf(valueObj);

            // bound values are applied later by setBinding
            if (ResourceParser.isBindable(value)) {
                // The key is not applied now; its raw value waits in the tag until setBinding
                // supplies data.
                addToBindableAttributes(view, key, value);
                continue;
            }
            applyAttribute(context, view, key, value);
        }
        // Runs after the loop so padding can combine all padding keys regardless of where they
        // appeared in the object.
        applyComplexAttributes(context, view, json);
    }

    /**
     * Hook for attributes that depend on several keys at once; an override that skips this base
     * call also skips padding.
     */
    protected void applyComplexAttributes(Context context, View view, JSONObject json) throws JSONInflaterException {
        applyPaddingValues(context, view, json);
    }

    /**
     * Each side resolves in order: its own key, then android:padding, then the view's current
     * padding when both are absent (optString yields "" for a missing key). Start defaults to the
     * resolved left string and end to the resolved right string. Example:
     * {"android:padding":"8dp","android:paddingLeft":"4dp"} gives left 4dp, top, right and bottom
     * 8dp, start 4dp and end 8dp.
     */
    private void applyPaddingValues(Context context, View view, JSONObject json) {
        String fallback = json.optString(ATTR_PADDING);

        String paddingLeft = json.optString(ATTR_PADDING_LEFT, fallback);
        String paddingRight = json.optString(ATTR_PADDING_RIGHT, fallback);
        String paddingTop = json.optString(ATTR_PADDING_TOP, fallback);
        String paddingBottom = json.optString(ATTR_PADDING_BOTTOM, fallback);
        String paddingStart = json.optString(ATTR_PADDING_START, paddingLeft);
        String paddingEnd = json.optString(ATTR_PADDING_END, paddingRight);

        int finalPaddingLeft = TextUtils.isEmpty(paddingLeft)
                ? view.getPaddingLeft()
                : (int) ResourceParser.parseDimen(context, paddingLeft);

        int finalPaddingRight = TextUtils.isEmpty(paddingRight)
                ? view.getPaddingRight()
                : (int) ResourceParser.parseDimen(context, paddingRight);

        int finalPaddingTop = TextUtils.isEmpty(paddingTop)
                ? view.getPaddingTop()
                : (int) ResourceParser.parseDimen(context, paddingTop);

        int finalPaddingBottom = TextUtils.isEmpty(paddingBottom)
                ? view.getPaddingBottom()
                : (int) ResourceParser.parseDimen(context, paddingBottom);

        // From API 17 only start and end are written, so left and right reach the view only as the
        // defaults of start and end, and an explicit paddingStart or paddingEnd takes precedence
        // over them. Below 17, start and end are not read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int finalPaddingStart = TextUtils.isEmpty(paddingStart)
                    ? view.getPaddingStart()
                    : (int) ResourceParser.parseDimen(context, paddingStart);

            int finalPaddingEnd = TextUtils.isEmpty(paddingEnd)
                    ? view.getPaddingEnd()
                    : (int) ResourceParser.parseDimen(context, paddingEnd);

            view.setPaddingRelative(finalPaddingStart, finalPaddingTop,
                    finalPaddingEnd, finalPaddingBottom);
        } else {
            view.setPadding(finalPaddingLeft, finalPaddingTop,
                    finalPaddingRight, finalPaddingBottom);
        }
    }

    /**
     * One case per key; values may be literals or resource references, resolved through
     * ResourceParser in the given context. Attributes whose setter needs a newer API level are
     * skipped without notice on older devices.
     */
    protected void applyAttribute(Context context, View view, String key, String value) throws JSONInflaterException {
        switch (key) {
            case ATTR_ACCESSIBILITY_LIVE_REGION:
                ViewCompat.setAccessibilityLiveRegion(view, parseAccessibilityLiveRegion(context, value));
                break;
            case ATTR_ACCESSIBILITY_TRAVERSAL_AFTER:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    view.setAccessibilityTraversalAfter(ResourceParser.parseId(value));
                }
                break;
            case ATTR_ACCESSIBILITY_TRAVERSAL_BEFORE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    view.setAccessibilityTraversalBefore(ResourceParser.parseId(value));
                }
                break;
            case ATTR_ALPHA:
                ViewCompat.setAlpha(view, ResourceParser.parseFloat(context, value));
                break;
            case ATTR_BACKGROUND:
                // A reference becomes a background resource; anything else is parsed as a colour
                // and set as a solid background colour.
                if (ResourceParser.isReference(value)) {
                    view.setBackgroundResource(ResourceParser.parseDrawableResource(context, value));
                } else {
                    view.setBackgroundColor(ResourceParser.parseColorFromString(value));
                }
                break;
            case ATTR_BACKGROUND_TINT:
                ViewCompat.setBackgroundTintList(view, ResourceParser.parseColorStateList(context, value));
                break;
            case ATTR_BACKGROUND_TINT_MODE:
                ViewCompat.setBackgroundTintMode(view, parseTintMode(value));
                break;
            case ATTR_CLICKABLE:
                view.setClickable(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_CONTEXT_CLICKABLE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setContextClickable(ResourceParser.parseBoolean(context, value));
                }
                break;
            case ATTR_CONTENT_DESCRIPTION:
                view.setContentDescription(ResourceParser.parseString(context, value));
                break;
            case ATTR_DRAWING_CACHE_QUALITY:
                view.setDrawingCacheQuality(parseDrawingCacheQuality(value));
                break;
            case ATTR_DUPLICATE_PARENT_STATE:
                view.setDuplicateParentStateEnabled(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_ELEVATION:
                ViewCompat.setElevation(view, ResourceParser.parseDimen(context, value));
                break;
            case ATTR_ENABLED: {
                final boolean enabled = ResourceParser.parseBoolean(context, value);
                // Only setEnabled is handed to JSONInflaterExecutors.syncRunOnMainThread; every
                // other setter in this switch runs on the calling thread.
                JSONInflaterExecutors.syncRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(enabled);
                    }
                });
                break;
            }
            case ATTR_FADE_SCROLL_BARS:
                view.setScrollbarFadingEnabled(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_FADING_EDGE_LENGTH:
                view.setFadingEdgeLength((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_FILTER_TOUCHES_WHEN_OBSCURED:
                view.setFilterTouchesWhenObscured(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_FITS_SYSTEM_WINDOWS:
                ViewCompat.setFitsSystemWindows(view, ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_FOCUSABLE:
                view.setFocusable(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_FOCUSABLE_IN_TOUCH_MODE:
                view.setFocusableInTouchMode(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_FORCE_HAS_OVERLAPPING_RENDERING:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.forceHasOverlappingRendering(ResourceParser.parseBoolean(context, value));
                }
                break;
            case ATTR_FOREGROUND:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setForeground(ResourceParser.parseDrawable(context, value));
                }
                break;
            case ATTR_FOREGROUND_GRAVITY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setForegroundGravity(ResourceParser.parseGravity(value));
                }
                break;
            case ATTR_FOREGROUND_TINT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setForegroundTintList(ResourceParser.parseColorStateList(context, value));
                }
                break;
            case ATTR_FOREGROUND_TINT_MODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setForegroundTintMode(parseTintMode(value));
                }
                break;
            case ATTR_HAPTIC_FEEDBACK_ENABLED:
                view.setHapticFeedbackEnabled(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_ID:
                view.setId(ResourceParser.parseId(value));
                break;
            case ATTR_IMPORTANT_FOR_ACCESSIBILITY:
                ViewCompat.setImportantForAccessibility(view, parseImportanceForAccessibility(context, value));
                break;
            case ATTR_IS_SCROLL_CONTAINER:
                view.setScrollContainer(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_KEEP_SCREEN_ON:
                view.setKeepScreenOn(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_LAYER_TYPE:
                ViewCompat.setLayerType(view, parseLayerType(value), null);
                break;
            case ATTR_LAYOUT_DIRECTION:
                ViewCompat.setLayoutDirection(view, parseLayoutDirection(value));
                break;
            case ATTR_LONG_CLICKABLE:
                view.setLongClickable(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_MIN_HEIGHT:
                view.setMinimumHeight((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_MIN_WIDTH:
                view.setMinimumWidth((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_NEXT_FOCUS_DOWN:
                view.setNextFocusDownId(ResourceParser.parseId(value));
                break;
            case ATTR_NEXT_FOCUS_FORWARD:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.setNextFocusForwardId(ResourceParser.parseId(value));
                }
                break;
            case ATTR_NEXT_FOCUS_LEFT:
                view.setNextFocusLeftId(ResourceParser.parseId(value));
                break;
            case ATTR_NEXT_FOCUS_RIGHT:
                view.setNextFocusRightId(ResourceParser.parseId(value));
                break;
            case ATTR_NEXT_FOCUS_UP:
                view.setNextFocusUpId(ResourceParser.parseId(value));
                break;
            case ATTR_REQUIRES_FADING_EDGE:
                // The value may list several flags separated by "|", which applyRequiredFadingEdge
                // splits.
                applyRequiredFadingEdge(view, value);
                break;
            case ATTR_ROTATION:
                ViewCompat.setRotation(view, ResourceParser.parseFloat(context, value));
                break;
            case ATTR_ROTATION_X:
                ViewCompat.setRotationX(view, ResourceParser.parseFloat(context, value));
                break;
            case ATTR_ROTATION_Y:
                ViewCompat.setRotationY(view, ResourceParser.parseFloat(context, value));
                break;
            case ATTR_SAVE_ENABLED:
                view.setSaveEnabled(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_SCALE_X:
                ViewCompat.setScaleX(view, ResourceParser.parseFloat(context, value));
                break;
            case ATTR_SCALE_Y:
                ViewCompat.setScaleY(view, ResourceParser.parseFloat(context, value));
                break;
            case ATTR_SCROLL_INDICATORS:
                ViewCompat.setScrollIndicators(view, parseScrollIndicator(value));
                break;
            case ATTR_SCROLL_X: {
                int scrollX = (int) ResourceParser.parseDimen(context, value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    view.setScrollX(scrollX);
                } else {
                    view.scrollTo(scrollX, view.getScrollY());
                }
                break;
            }
            case ATTR_SCROLL_Y: {
                int scrollY = (int) ResourceParser.parseDimen(context, value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    view.setScrollY(scrollY);
                } else {
                    view.scrollTo(view.getScrollX(), scrollY);
                }
                break;
            }
            case ATTR_SCROLLBAR_DEFAULT_DELAY_BEFORE_FADE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setScrollBarDefaultDelayBeforeFade(ResourceParser.parseInt(context, value));
                }
                break;
            case ATTR_SCROLLBAR_FADE_DURATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setScrollBarFadeDuration(ResourceParser.parseInt(context, value));
                }
                break;
            case ATTR_SCROLLBAR_SIZE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setScrollBarSize((int) ResourceParser.parseDimen(context, value));
                }
                break;
            case ATTR_SCROLLBAR_STYLE:
                view.setScrollBarStyle(parseScrollbarStyle(value));
                break;
            case ATTR_SCROLLBARS:
                // Like requiresFadingEdge, the value may list several directions separated by "|".
                applyScrollbars(view, value);
                break;
            case ATTR_SOUND_EFFECTS_ENABLED:
                view.setSoundEffectsEnabled(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_TAG:
                // The raw string is stored unparsed with the untyped setTag, a different slot from
                // the keyed R.id.jsoninflater__data_binding tag, so it leaves binding data
                // untouched.
                view.setTag(value);
                break;
            case ATTR_TEXT_ALIGNMENT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    view.setTextAlignment(parseTextAlignment(context, value));
                }
                break;
            case ATTR_TEXT_DIRECTION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    view.setTextDirection(parseTextDirection(context, value));
                }
                break;
            case ATTR_TRANSFORM_PIVOT_X:
                ViewCompat.setPivotX(view, ResourceParser.parseDimen(context, value));
                break;
            case ATTR_TRANSFORM_PIVOT_Y:
                ViewCompat.setPivotY(view, ResourceParser.parseDimen(context, value));
                break;
            case ATTR_TRANSITION_NAME:
                ViewCompat.setTransitionName(view, ResourceParser.parseString(context, value));
                break;
            case ATTR_TRANSLATION_X:
                ViewCompat.setTranslationX(view, ResourceParser.parseDimen(context, value));
                break;
            case ATTR_TRANSLATION_Y:
                ViewCompat.setTranslationY(view, ResourceParser.parseDimen(context, value));
                break;
            case ATTR_TRANSLATION_Z:
                ViewCompat.setTranslationZ(view, ResourceParser.parseDimen(context, value));
                break;
            case ATTR_VISIBILITY:
                // Unknown names fall back to visible inside getVisibility.
                view.setVisibility(getVisibility(context, value));
                break;
            case ATTR_ANIMATION:
                // The animation starts as soon as the attribute is applied, which during inflate
                // means on the freshly created view.
                view.startAnimation(ResourceParser.parseAnimation(context, value));
                break;
            // These keys reach this switch from the attribute loop and from applyBinding's default
            // branch but change nothing here; during rebinding padding is set in applyBinding
            // before this switch is reached.
            case ATTR_PADDING:
            case ATTR_PADDING_BOTTOM:
            case ATTR_PADDING_END:
            case ATTR_PADDING_LEFT:
            case ATTR_PADDING_RIGHT:
            case ATTR_PADDING_START:
            case ATTR_PADDING_TOP:
                // padding is applied together in applyPaddingValues
            case ATTR_SCROLLBAR_ALWAYS_DRAW_HORIZONTAL_TRACK:
            case ATTR_SCROLLBAR_ALWAYS_DRAW_VERTICAL_TRACK:
            case ATTR_SCROLLBAR_THUMB_HORIZONTAL:
            case ATTR_SCROLLBAR_THUMB_VERTICAL:
            case ATTR_SCROLLBAR_TRACK_HORIZONTAL:
            case ATTR_SCROLLBAR_TRACK_VERTICAL:
            case ATTR_STATE_LIST_ANIMATOR:
            // Every unrecognised key, including android:onClick, style and android:theme, ends
            // here with no effect.
            default:
                break;
        }
    }

    /**
     * Only animation, background and foreground accept an inline object; any other key receives
     * the object's serialised JSON text through the string overload.
     */
    protected void applyAttribute(Context context, View view, String key, JSONObject json) throws JSONInflaterException {
        switch (key) {
            case ATTR_ANIMATION:
                view.startAnimation(AnimationInflater.inflate(context, json));
                break;
            case ATTR_BACKGROUND:
                ViewCompat.setBackground(view, DrawableInflater.inflate(context, json));
                break;
            case ATTR_FOREGROUND:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setForeground(DrawableInflater.inflate(context, json));
                }
                break;
            default:
                applyAttribute(context, view, key, json.toString());
        }
    }

    /**
     * Unrecognised names, an empty string among them, fall back to left-to-right.
     */
    private int parseLayoutDirection(String layoutDirection) {
        switch (layoutDirection) {
            case "rtl":
                return View.LAYOUT_DIRECTION_RTL;
            case "ltr":
                return View.LAYOUT_DIRECTION_LTR;
            case "inherit":
                return View.LAYOUT_DIRECTION_INHERIT;
            case "locale":
                return View.LAYOUT_DIRECTION_LOCALE;
        }
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * A resource reference is read as an integer in the context, bypassing the name table; unknown
     * names mean no live region.
     */
    protected int parseAccessibilityLiveRegion(Context context, String value) {
        if (ResourceParser.isReference(value)) {
            return ResourceParser.parseInt(context, value);
        }
        switch (value) {
            case "polite":
                return ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE;
            case "assertive":
                return ViewCompat.ACCESSIBILITY_LIVE_REGION_ASSERTIVE;
            case "none":
                return ViewCompat.ACCESSIBILITY_LIVE_REGION_NONE;
        }
        return ViewCompat.ACCESSIBILITY_LIVE_REGION_NONE;
    }

    protected int getVisibility(Context context, String value) {
        // Unlike the sibling parsers, this one resolves the value through parseString first, so a
        // string resource holding "gone" works as well as the literal.
        value = ResourceParser.parseString(context, value);
        switch (value) {
            case "visible":
                return View.VISIBLE;
            case "gone":
                return View.GONE;
            case "invisible":
                return View.INVISIBLE;
        }
        return View.VISIBLE;
    }

    /**
     * Protected so a subclass can change tint-mode parsing for both backgroundTintMode and
     * foregroundTintMode at once.
     */
    protected PorterDuff.Mode parseTintMode(String value) {
        return ResourceParser.parseTintMode(value);
    }

    /**
     * Unknown names map to auto.
     */
    protected int parseDrawingCacheQuality(String drawingCacheQuality) {
        switch (drawingCacheQuality) {
            case "auto":
                return View.DRAWING_CACHE_QUALITY_AUTO;
            case "high":
                return View.DRAWING_CACHE_QUALITY_HIGH;
            case "low":
                return View.DRAWING_CACHE_QUALITY_LOW;
        }
        return View.DRAWING_CACHE_QUALITY_AUTO;
    }

    /**
     * A resource reference is read as an integer; unknown names map to auto.
     */
    private int parseImportanceForAccessibility(Context context, String value) {
        if (ResourceParser.isReference(value)) {
            return ResourceParser.parseInt(context, value);
        }
        switch (value) {
            case "auto":
                return View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
            case "yes":
                return View.IMPORTANT_FOR_ACCESSIBILITY_YES;
            case "no":
                return View.IMPORTANT_FOR_ACCESSIBILITY_NO;
            case "noHideDescendants":
                return View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
        }
        return View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
    }

    /**
     * Splits on "|" and only ever enables: "vertical|horizontal" turns both edges on, while "none"
     * or any unknown part changes nothing, so an edge that is already on stays on.
     */
    private void applyRequiredFadingEdge(View view, String value) {
        String[] parts = value.split("\\|");
        for (String part : parts) {
            switch (part) {
                case "vertical":
                    view.setVerticalFadingEdgeEnabled(true);
                    break;
                case "horizontal":
                    view.setHorizontalFadingEdgeEnabled(true);
                    break;
            }
        }
    }

    /**
     * Builds a bit mask by OR-ing one flag per part, e.g. "top|bottom" yields SCROLL_INDICATOR_TOP
     * | SCROLL_INDICATOR_BOTTOM; "none", unknown parts and an empty string add nothing, leaving 0.
     */
    private int parseScrollIndicator(String value) {
        int result = 0;
        String[] parts = value.split("\\|");
        for (String part : parts) {
            switch (part) {
                case "bottom":
                    result |= View.SCROLL_INDICATOR_BOTTOM;
                    break;
                case "end":
                    result |= View.SCROLL_INDICATOR_END;
                    break;
                case "left":
                    result |= View.SCROLL_INDICATOR_LEFT;
                    break;
                case "none":
                    break;
                case "right":
                    result |= View.SCROLL_INDICATOR_RIGHT;
                    break;
                case "start":
                    result |= View.SCROLL_INDICATOR_START;
                    break;
                case "top":
                    result |= View.SCROLL_INDICATOR_TOP;
                    break;
            }
        }
        return result;
    }

    /**
     * Unknown names map to insideOverlay.
     */
    private int parseScrollbarStyle(String value) {
        switch (value) {
            case "insideInset":
                return View.SCROLLBARS_INSIDE_INSET;
            case "insideOverlay":
                return View.SCROLLBARS_INSIDE_OVERLAY;
            case "outsideInset":
                return View.SCROLLBARS_OUTSIDE_INSET;
            case "outsideOverlay":
                return View.SCROLLBARS_OUTSIDE_OVERLAY;
        }
        return View.SCROLLBARS_INSIDE_OVERLAY;
    }

    /**
     * Listed directions are enabled; nothing in this method disables a scrollbar, so "none" leaves
     * the current state as it is.
     */
    private void applyScrollbars(View view, String value) {
        String[] parts = value.split("\\|");
        for (String part : parts) {
            switch (part) {
                case "vertical":
                    view.setVerticalScrollBarEnabled(true);
                    break;
                case "horizontal":
                    view.setHorizontalScrollBarEnabled(true);
                    break;
            }
        }
    }

    /**
     * A resource reference is read as an integer; unknown names map to inherit.
     */
    private int parseTextAlignment(Context context, String value) {
        if (ResourceParser.isReference(value)) {
            return ResourceParser.parseInt(context, value);
        }
        switch (value) {
            case "inherit":
                return View.TEXT_ALIGNMENT_INHERIT;
            case "gravity":
                return View.TEXT_ALIGNMENT_GRAVITY;
            case "textStart":
                return View.TEXT_ALIGNMENT_TEXT_START;
            case "textEnd":
                return View.TEXT_ALIGNMENT_TEXT_END;
            case "center":
                return View.TEXT_ALIGNMENT_CENTER;
            case "viewStart":
                return View.TEXT_ALIGNMENT_VIEW_START;
            case "viewEnd":
                return View.TEXT_ALIGNMENT_VIEW_END;
        }
        return View.TEXT_ALIGNMENT_INHERIT;
    }

    /**
     * A resource reference is read as an integer; unknown names map to inherit.
     */
    private int parseTextDirection(Context context, String value) {
        if (ResourceParser.isReference(value)) {
            return ResourceParser.parseInt(context, value);
        }
        switch (value) {
            case "inherit":
                return View.TEXT_DIRECTION_INHERIT;
            case "firstStrong":
                return View.TEXT_DIRECTION_FIRST_STRONG;
            case "anyRtl":
                return View.TEXT_DIRECTION_ANY_RTL;
            case "ltr":
                return View.TEXT_DIRECTION_LTR;
            case "rtl":
                return View.TEXT_DIRECTION_RTL;
            case "locale":
                return View.TEXT_DIRECTION_LOCALE;
            case "firstStrongLtr":
                // Before API 23 these two names give 0, the value of TEXT_DIRECTION_INHERIT,
                // because their constants exist only from that level.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? View.TEXT_DIRECTION_FIRST_STRONG_LTR
                        : 0;
            case "firstStrongRtl":
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? View.TEXT_DIRECTION_FIRST_STRONG_RTL
                        : 0;
        }
        return View.TEXT_DIRECTION_INHERIT;
    }

    /**
     * Unknown names map to none; the caller passes a null Paint with the chosen type.
     */
    private int parseLayerType(String value) {
        switch (value) {
            case "none":
                return View.LAYER_TYPE_NONE;
            case "software":
                return View.LAYER_TYPE_SOFTWARE;
            case "hardware":
                return View.LAYER_TYPE_HARDWARE;
        }
        return View.LAYER_TYPE_NONE;
    }

    /**
     * Creates the tag object and its "attr" map on first use; a second call for the same key
     * replaces the earlier expression, and a failing put is only printed.
     */
    protected void addToBindableAttributes(View view, String key, String value) {
        JSONObject bindingInformation = (JSONObject) view.getTag(R.id.jsoninflater__data_binding);
        if (bindingInformation == null) {
            bindingInformation = new JSONObject();
            view.setTag(R.id.jsoninflater__data_binding, bindingInformation);
        }

        JSONObject attributeObj = bindingInformation.optJSONObject(BINDING_ATTR);

        try {
            if (attributeObj == null) {
                attributeObj = new JSONObject();
                bindingInformation.put(BINDING_ATTR, attributeObj);
            }
            attributeObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addToBindableAttributes but for the "event" map; both maps live in one tag object,
     * so a view's attribute and event bindings are read back together by setBinding.
     */
    protected void addToBindableEvents(View view, String key, String value) {
        JSONObject bindingInformation = (JSONObject) view.getTag(R.id.jsoninflater__data_binding);
        if (bindingInformation == null) {
            bindingInformation = new JSONObject();
            view.setTag(R.id.jsoninflater__data_binding, bindingInformation);
        }

        JSONObject eventsObj = bindingInformation.optJSONObject(BINDING_EVENT);

        try {
            if (eventsObj == null) {
                eventsObj = new JSONObject();
                bindingInformation.put(BINDING_EVENT, eventsObj);
            }
            eventsObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
