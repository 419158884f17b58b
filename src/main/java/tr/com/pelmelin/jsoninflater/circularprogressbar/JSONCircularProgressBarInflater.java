/*
 * Registers a JSON-driven inflater for CircularProgressBar views and applies JSON attributes to
 * them. The engine creates the view through newInstance, then hands each JSON attribute string to
 * applyAttribute, which parses the value with ResourceParser and calls the matching setter. Keys
 * not matched here go to the parent inflater. applyEvents sends the "app:onFinish" key either to
 * the bindable-event list or to a finish listener that reports to the handler.
 */
package tr.com.pelmelin.jsoninflater.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.EventHandlerInternal;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.JSONViewInflater;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.views.circularprogressbar.CircularProgressBar;

public class JSONCircularProgressBarInflater extends JSONViewInflater {

    /**
     * Event name passed to the handler when the bar finishes; the JSON key that sets it up is
     * ATTR_ON_FINISH, which carries the "app:" prefix.
     */
    public static final String EVENT_ON_FINISH = "onFinish";

    private static final String ATTR_PROGRESS = "app:cpb__progress";
    private static final String ATTR_DURATION = "app:cpb__duration";
    private static final String ATTR_FROM = "app:cpb__from";
    private static final String ATTR_TO = "app:cpb__to";
    private static final String ATTR_IMMEDIATE = "app:cpb__immediate";
    private static final String ATTR_PROGRESSBAR_COLOR = "app:cpb__progressbar_color";
    private static final String ATTR_PROGRESSBAR_WIDTH = "app:cpb__progressbar_width";
    private static final String ATTR_BACKGROUND_PROGRESSBAR_COLOR = "app:cpb__background_progressbar_color";
    private static final String ATTR_BACKGROUND_PROGRESSBAR_WIDTH = "app:cpb__background_progressbar_width";
    private static final String ATTR_ON_FINISH = "app:onFinish";

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    /**
     * Maps the CircularProgressBar class to a new inflater instance; the class and alias overloads
     * below register the same kind of inflater under a subclass or a string name instead.
     */
    public static void initialize(JSONInflaterEngine engine) {
        engine.registerInflater(CircularProgressBar.class, new JSONCircularProgressBarInflater());
    }

    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine engine) {
        engine.registerInflater(clazz, new JSONCircularProgressBarInflater());
    }

    public static void initialize(String alias, JSONInflaterEngine engine) {
        engine.registerInflater(alias, new JSONCircularProgressBarInflater());
    }

    @Override
    protected CircularProgressBar newInstance(Context context, AttributeSet attrs, int style, JSONObject jsonObject) {
        return new CircularProgressBar(context, attrs, style);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attrName, String attrValue) throws JSONInflaterException {
        CircularProgressBar progressBar = (CircularProgressBar) view;

        switch (attrName) {
            case ATTR_PROGRESS:
                progressBar.setProgress(ResourceParser.parseInt(context, attrValue));
                break;
            case ATTR_PROGRESSBAR_COLOR:
                progressBar.setColor(ResourceParser.parseColor(context, attrValue));
                break;
            case ATTR_BACKGROUND_PROGRESSBAR_COLOR:
                progressBar.setBackgroundColor(ResourceParser.parseColor(context, attrValue));
                break;
            case ATTR_PROGRESSBAR_WIDTH:
                progressBar.setProgressBarWidth(ResourceParser.parseDimen(context, attrValue));
                break;
            case ATTR_BACKGROUND_PROGRESSBAR_WIDTH:
                progressBar.setBackgroundProgressBarWidth(ResourceParser.parseDimen(context, attrValue));
                break;
            case ATTR_FROM:
                progressBar.setFrom(ResourceParser.parseFloat(context, attrValue));
                break;
            case ATTR_TO:
                progressBar.setTo(ResourceParser.parseFloat(context, attrValue));
                break;
            case ATTR_DURATION:
                progressBar.setDuration(ResourceParser.parseInt(context, attrValue));
                break;
            // start() is called while this key is handled rather than after all keys are applied,
            // and a false value calls nothing.
            case ATTR_IMMEDIATE:
                boolean immediate = ResourceParser.parseBoolean(context, attrValue);
                if (immediate) {
                    progressBar.start();
                }
                break;
            // Any key not matched above is left to the parent inflater's handling.
            default:
                super.applyAttribute(context, view, attrName, attrValue);
        }
    }

    @Override
    protected void applyEvents(final View view, JSONObject jsonObject, final EventHandlerInternal handler) {
        // The parent wires its own events first; this override only adds the finish event.
        super.applyEvents(view, jsonObject, handler);

        if (jsonObject.has(ATTR_ON_FINISH)) {
            final String value = jsonObject.optString(ATTR_ON_FINISH);
            // A bindable value is stored through addToBindableEvents to be resolved against data
            // later, instead of wiring a listener now.
            if (ResourceParser.isBindable(value)) {
                addToBindableEvents(view, ATTR_ON_FINISH, value);
            } else {
                ((CircularProgressBar) view).setFinishListener(new CircularProgressBar.FinishListener() {
                    @Override
                    public void onFinish() {
                        // On every finish the handler receives the view, the event name "onFinish"
                        // and the raw JSON value, so the action string written in JSON reaches the
                        // handler unchanged.
                        handler.onEvent(view, EVENT_ON_FINISH, value);
                    }
                });
            }
        }
    }
}
