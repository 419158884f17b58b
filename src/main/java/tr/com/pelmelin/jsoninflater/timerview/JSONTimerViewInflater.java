/*
 * Inflates TimerView widgets, mapping the JSON timer keys for start value, end value, format and
 * immediate start onto TimerView setters, with every other key going to JSONTextViewInflater.
 * applyEvents wires the "app:onFinish" key, either as a bindable event or as a FinishListener that
 * reports to the event handler. The initialize overloads register a new inflater under the
 * TimerView class, a class the caller gives, or a string key.
 */
package tr.com.pelmelin.jsoninflater.timerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.EventHandlerInternal;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.JSONTextViewInflater;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.views.countdownview.TimerView;

public class JSONTimerViewInflater extends JSONTextViewInflater {
    /**
     * This is the event name handed to handler.onEvent when the timer finishes; it differs from
     * the JSON key "app:onFinish" that configures it.
     */
    public static final String EVENT_ON_FINISH = "onFinish";

    private static final String ATTR_FROM = "app:vl_timerview__from";
    private static final String ATTR_TO = "app:vl_timerview__to";
    private static final String ATTR_FORMAT = "app:vl_timerview__format";
    private static final String ATTR_IMMEDIATE = "app:vl_timerview__immediate";
    private static final String ATTR_ON_FINISH = "app:onFinish";

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine instance) {
        instance.registerInflater(TimerView.class, new JSONTimerViewInflater());
    }

    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine instance) {
        instance.registerInflater(clazz, new JSONTimerViewInflater());
    }

    public static void initialize(String key, JSONInflaterEngine instance) {
        instance.registerInflater(key, new JSONTimerViewInflater());
    }

    @Override
    protected TimerView newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject jsonObject) {
        return new TimerView(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String attribute) throws JSONInflaterException {
        // Casting fails with ClassCastException for any view that is not a TimerView.
        TimerView timerView = (TimerView) view;

        switch (key) {
            case ATTR_FROM:
                // The start and end values are applied as soon as their keys are handled, each
                // parsed with ResourceParser.parseInt.
                timerView.setFrom(ResourceParser.parseInt(context, attribute));
                break;
            case ATTR_TO:
                timerView.setTo(ResourceParser.parseInt(context, attribute));
                break;
            case ATTR_IMMEDIATE:
                // Only a true value acts: it calls start(), while false leaves the timer
                // untouched.
                if (ResourceParser.parseBoolean(context, attribute)) {
                    timerView.start();
                }
                break;
            case ATTR_FORMAT:
                timerView.setFormat(ResourceParser.parseString(context, attribute));
                break;
            default:
                super.applyAttribute(context, view, key, attribute);
                break;
        }
    }

    @Override
    protected void applyEvents(final View view, JSONObject jsonObject, final EventHandlerInternal handler) {
        // The base class wires its events first, then this method adds the finish event.
        super.applyEvents(view, jsonObject, handler);

        if (jsonObject.has(ATTR_ON_FINISH)) {
            // The has() check ensures optString reads a present value rather than its fallback.
            final String action = jsonObject.optString(ATTR_ON_FINISH);
            // Bindable actions are recorded with addToBindableEvents, and no FinishListener is set
            // for them here.
            if (ResourceParser.isBindable(action)) {
                addToBindableEvents(view, ATTR_ON_FINISH, action);
            } else {
                ((TimerView) view).setFinishListener(new TimerView.FinishListener() {
                    @Override
                    public void onFinish() {
                        // The listener captures the view and the raw action, so on finish the
                        // handler receives the view, "onFinish" and the action string from the
                        // JSON.
                        handler.onEvent(view, EVENT_ON_FINISH, action);
                    }
                });
            }
        }
    }
}
