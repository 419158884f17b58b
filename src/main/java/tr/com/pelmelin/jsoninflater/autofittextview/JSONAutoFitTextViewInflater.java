/*
 * Lets the JSON inflater engine build AutofitTextView widgets. The initialize overloads register
 * one instance of this inflater under a view class or a name; the engine then calls newInstance
 * and passes attributes one at a time to applyAttribute. Three app: attributes map to the auto-fit
 * setters, and android:textSize also sets the upper size limit. Every other attribute falls
 * through to the superclass's TextView handling.
 */
package tr.com.pelmelin.jsoninflater.autofittextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.JSONTextViewInflater;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONAutoFitTextViewInflater extends JSONTextViewInflater {

    private static final String ATTR_SIZE_TO_FIT = "app:sizeToFit";
    private static final String ATTR_MIN_TEXT_SIZE = "app:minTextSize";
    private static final String ATTR_PRECISION = "app:precision";

    /**
     * Registers on the shared engine singleton rather than on a caller-supplied engine.
     */
    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(AutofitTextView.class, new JSONAutoFitTextViewInflater());
    }

    /**
     * Lets the same inflater answer for another class or name; the view built is still the
     * AutofitTextView from newInstance, which the cast in applyAttribute relies on.
     */
    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(clazz, new JSONAutoFitTextViewInflater());
    }

    public static void initialize(String clazz, JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(clazz, new JSONAutoFitTextViewInflater());
    }

    @Override
    protected TextView newInstance(Context context, AttributeSet attributeSet, int defaultStyle, JSONObject jsonObject) {
        return new AutofitTextView(context, attributeSet, defaultStyle);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attribute, String value) throws JSONInflaterException {
        AutofitTextView autofitTextView = (AutofitTextView) view;
        switch (attribute) {
            case ATTR_SIZE_TO_FIT:
                autofitTextView.setSizeToFit(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_MIN_TEXT_SIZE:
                // The parsed dimension is truncated to an int, e.g. 12.8 becomes 12, and passed as
                // pixels through COMPLEX_UNIT_PX.
                autofitTextView.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_PRECISION:
                autofitTextView.setPrecision(ResourceParser.parseFloat(context, value));
                break;
            case "android:textSize":
                // The text size doubles as the auto-fit maximum, and the super call still applies
                // it as the TextView's own size.
                autofitTextView.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ResourceParser.parseDimen(context, value));
                super.applyAttribute(context, view, attribute, value);
                break;
            default:
                super.applyAttribute(context, view, attribute, value);
                break;
        }

    }

}
