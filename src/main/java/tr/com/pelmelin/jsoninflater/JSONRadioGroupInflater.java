/*
 * Inflates a RadioGroup, a LinearLayout subclass, through the LinearLayout inflater.
 * android:checkedButton is swallowed during attribute application and read in inflate once
 * super.inflate has built the whole group.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

/**
 * <p>A JSON view inflater for RadioGroup.</p>
 */
@SuppressWarnings("ALL")
public class JSONRadioGroupInflater extends JSONLinearLayoutInflater {

    private final static String ATTR_CHECKED_BUTTON = "android:checkedButton";

    @Override
    public ViewGroup inflate(Context context, JSONInflaterEngine inflater, JSONObject data, EventHandlerInternal eventHandlers) throws JSONInflaterException {
        ViewGroup injectedView = super.inflate(context, inflater, data, eventHandlers);
        // The checked button is applied after the children have been inflated
        if(data.has(ATTR_CHECKED_BUTTON)) {
            RadioGroup parent = (RadioGroup) injectedView;
            // The value is turned into a view id and passed to check, which marks the child radio
            // button with that id as checked.
            int viewId = ResourceParser.parseId(data.optString(ATTR_CHECKED_BUTTON));
            parent.check(viewId);
        }
        return injectedView;
    }

    @Override
    protected RadioGroup newInstance(Context context, AttributeSet attributeSet, int def, JSONObject data) {
        // RadioGroup has no constructor taking a defStyleAttr, so def and data are not used here.
        RadioGroup radioGroup = new RadioGroup(context, attributeSet);
        return radioGroup;
    }

    @Override
    protected RadioGroup.LayoutParams newLayoutParamsInstance(int width, int height) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, height);
        return params;
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String value) throws JSONInflaterException {
        switch (key) {
            // Ignored here so the superclass never sees it; inflate applies it later.
            case ATTR_CHECKED_BUTTON:
                break;

            default:
                super.applyAttribute(context, view, key, value);
                break;
        }
    }
}
