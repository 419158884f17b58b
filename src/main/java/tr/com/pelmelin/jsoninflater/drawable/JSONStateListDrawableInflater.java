/*
 * Builds a StateListDrawable from JSON. Each child object is inflated and added together with a
 * state set built from the boolean state keys on that child. List-level fade durations are applied
 * on SDK 11 and above, while the constant-size and variable-padding keys are accepted but not
 * applied.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 States are:
 <pre>
     {@link android.R.attr#state_first              android:state_first},
     {@link android.R.attr#state_middle             android:state_middle},
     {@link android.R.attr#state_last               android:state_last},
     {@link android.R.attr#state_single             android:state_single},
     {@link android.R.attr#state_pressed            android:state_pressed},
     {@link android.R.attr#state_focused            android:state_focused},
     {@link android.R.attr#state_selected           android:state_selected},
     {@link android.R.attr#state_checkable          android:state_checkable},
     {@link android.R.attr#state_checked            android:state_checked},
     {@link android.R.attr#state_enabled            android:state_enabled},
     {@link android.R.attr#state_activated          android:state_activated},
     {@link android.R.attr#state_window_focused     android:state_window_focused},
     {@link android.R.attr#state_active             android:state_active},
     {@link android.R.attr#state_hovered            android:state_hovered},
     {@link android.R.attr#state_accelerated        android:state_accelerated},
     {@link android.R.attr#state_drag_can_accept    android:state_drag_can_accept},
     {@link android.R.attr#state_drag_hovered       android:state_drag_hovered}.
 </pre>
 */

public class JSONStateListDrawableInflater extends JSONDrawableInflater {
    /**
     * These keys are read from each child object, not from the list itself, to build that child's
     * state set.
     */
    public static final String ATTR_STATE_FIRST = "android:state_first";
    public static final String ATTR_STATE_MIDDLE = "android:state_middle";
    public static final String ATTR_STATE_LAST = "android:state_last";
    public static final String ATTR_STATE_SINGLE = "android:state_single";
    public static final String ATTR_STATE_PRESSED = "android:state_pressed";
    public static final String ATTR_STATE_FOCUSED = "android:state_focused";
    public static final String ATTR_STATE_SELECTED = "android:state_selected";
    public static final String ATTR_STATE_CHECKABLE = "android:state_checkable";
    public static final String ATTR_STATE_CHECKED = "android:state_checked";
    public static final String ATTR_STATE_ENABLED = "android:state_enabled";
    public static final String ATTR_STATE_ACTIVATED = "android:state_activated";
    public static final String ATTR_STATE_WINDOW_FOCUSED = "android:state_window_focused";
    public static final String ATTR_STATE_ACTIVE = "android:state_active";
    public static final String ATTR_STATE_HOVERED = "android:state_hovered";
    public static final String ATTR_STATE_ACCELERATED = "android:state_accelerated";
    public static final String ATTR_STATE_DRAG_CAN_ACCEPT = "android:state_drag_can_accept";
    public static final String ATTR_STATE_DRAG_HOVERED = "android:state_drag_hovered";
    /**
     * These four keys are list-level attributes handled in applyAttribute.
     */
    public static final String ATTR_CONSTANT_SIZE = "android:constantSize";
    public static final String ATTR_VARIABLE_PADDING = "android:variablePadding";
    public static final String ATTR_ENTER_FADE_DURATION = "android:enterFadeDuration";
    public static final String ATTR_EXIT_FADE_DURATION = "android:exitFadeDuration";

    @Override
    public Drawable newInstance(Context context, JSONObject obj) throws JSONInflaterException {
        return new StateListDrawable();
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attr, String value) throws JSONInflaterException {
        StateListDrawable stateListDrawable = ((StateListDrawable) drawable);
        switch (attr) {
            case ATTR_CONSTANT_SIZE:
            // These keys break here so the superclass never sees them.
            case ATTR_VARIABLE_PADDING: break;
            case ATTR_ENTER_FADE_DURATION:
                // Below SDK 11 the duration is skipped; the inner break and the outer break both
                // simply leave the switch.
                if(Build.VERSION.SDK_INT >= 11) {
                    // The value is parsed as an int number of milliseconds through ResourceParser.
                    stateListDrawable.setEnterFadeDuration(ResourceParser.parseInt(context, value)); break;
                }
                break;
            case ATTR_EXIT_FADE_DURATION:
                if(Build.VERSION.SDK_INT >= 11) {
                    stateListDrawable.setExitFadeDuration(ResourceParser.parseInt(context, value)); break;
                }
                break;
            // Any other key goes to the superclass.
            default: super.applyAttribute(drawable, context, attr, value); break;
        }
    }

    @Override
    protected void applyChild(Drawable drawable, Context context, JSONObject child, int position) throws JSONInflaterException {
        StateListDrawable stateListDrawable = ((StateListDrawable) drawable);
        // The whole child object, state keys included, is passed to DrawableInflater before its
        // states are read.
        Drawable childDrawable = DrawableInflater.inflate(context, child);
        // states and androidStates are parallel arrays: entry i in each must name the same state,
        // so any reordering or addition has to be made in both.
        String[] states = new String[] {
            ATTR_STATE_ACCELERATED,
            ATTR_STATE_ACTIVATED,
            ATTR_STATE_ACTIVE,
            ATTR_STATE_CHECKABLE,
            ATTR_STATE_CHECKED,
            ATTR_STATE_DRAG_CAN_ACCEPT,
            ATTR_STATE_DRAG_HOVERED,
            ATTR_STATE_ENABLED,
            ATTR_STATE_FIRST,
            ATTR_STATE_FOCUSED,
            ATTR_STATE_HOVERED,
            ATTR_STATE_LAST,
            ATTR_STATE_MIDDLE,
            ATTR_STATE_PRESSED,
            ATTR_STATE_SELECTED,
            ATTR_STATE_SINGLE,
            ATTR_STATE_WINDOW_FOCUSED
        };
        // On SDK levels where a state attribute is unavailable its slot holds 0, and the loop
        // below skips any 0 entry.
        int[] androidStates = new int[]{
                Build.VERSION.SDK_INT >= 11 ? android.R.attr.state_accelerated : 0,
                Build.VERSION.SDK_INT >= 11 ? android.R.attr.state_activated : 0,
                android.R.attr.state_active,
                android.R.attr.state_checkable,
                android.R.attr.state_checked,
                Build.VERSION.SDK_INT >= 14 ? android.R.attr.state_drag_can_accept : 0,
                Build.VERSION.SDK_INT >= 14 ? android.R.attr.state_drag_hovered : 0,
                android.R.attr.state_enabled,
                android.R.attr.state_first,
                android.R.attr.state_focused,
                Build.VERSION.SDK_INT >= 14 ? android.R.attr.state_hovered : 0,
                android.R.attr.state_last,
                android.R.attr.state_middle,
                android.R.attr.state_pressed,
                android.R.attr.state_selected,
                android.R.attr.state_single,
                android.R.attr.state_window_focused
        };
        // index counts the entries written so far; state is sized for the case where every key is
        // present.
        int index = 0;
        int[] state = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            String stateString = states[i];
            if (androidStates[i] == 0) {
                continue; // ignore state not compatible with actual SDK version
            }
            // A missing key adds nothing, so that state is not checked. true stores the positive
            // attribute id and false stores the negated id, which StateSet reads as "must not be
            // set". For example, pressed true with enabled false yields [-enabled, pressed] in
            // loop order, with index 2.
            if (child.has(stateString)) {
                // optBoolean also accepts the string "true"; any other non-boolean value counts as
                // false and so adds the negated id.
                state[index++] = child.optBoolean(stateString)? androidStates[i] : -androidStates[i];
            }
        }
        // trimStateSet keeps the first index entries. A child with no state keys gives an empty
        // set, which matches any state, so StateListDrawable uses it whenever no earlier entry
        // matches; such a child belongs last in the list.
        stateListDrawable.addState(StateSet.trimStateSet(state, index), childDrawable);
    }
}
