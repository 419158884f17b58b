/*
 * Inflates CounterView, a text-view subclass, from JSON definitions and keeps its counting range
 * applied as one unit. Keys such as format, change interval and immediate are set one by one in
 * applyAttribute. The from, to, duration and random keys are skipped there and collected in
 * applyComplexAttributes, so that setCounterBoundary receives all four at once. Values written as
 * bindable expressions keep their defaults until setBinding reads the view's current boundary,
 * replaces only the bound parts and reapplies it. applyEvents connects "app:onFinish" to a
 * listener or to the bindable-event list.
 */
package tr.com.pelmelin.jsoninflater.counterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.EventHandlerInternal;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.JSONTextViewInflater;
import tr.com.pelmelin.jsoninflater.R;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.views.counterview.CounterView;

@SuppressWarnings("unused")
public class JSONCounterViewInflater extends JSONTextViewInflater {

    public static final String EVENT_ON_FINISH = "onFinish";

    private static final String ATTR_ON_FINISH = "app:onFinish";

    // Animation details
    private static final String ATTR_FROM = "app:vl_counterview__from";
    private static final String ATTR_TO = "app:vl_counterview__to";
    private static final String ATTR_DURATION = "app:vl_counterview__duration";
    private static final String ATTR_RANDOM = "app:vl_counterview__random";
    private static final String ATTR_IMMEDIATE = "app:vl_counterview__immediate";
    private static final String ATTR_FORMAT = "app:vl_counterview__format";
    private static final String ATTR_CHANGE_INTERVAL = "app:vl_counterview__changeInterval";

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine engine) {
        engine.registerInflater(CounterView.class, new JSONCounterViewInflater());
    }

    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine engine) {
        engine.registerInflater(clazz, new JSONCounterViewInflater());
    }

    public static void initialize(String alias, JSONInflaterEngine engine) {
        engine.registerInflater(alias, new JSONCounterViewInflater());
    }

    @Override
    protected CounterView newInstance(Context context, AttributeSet attrs, int style, JSONObject jsonObject) {
        return new CounterView(context, attrs, style);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attrName, String attrValue) throws JSONInflaterException {
        CounterView counterView = (CounterView) view;

        switch (attrName) {
            case ATTR_FROM:
            case ATTR_TO:
            case ATTR_DURATION:
            case ATTR_RANDOM:
                // These are applied together in applyComplexAttributes()
                break;
            case ATTR_IMMEDIATE:
                // start() is called while this key is handled rather than after all keys are
                // applied; a false value calls nothing.
                if (ResourceParser.parseBoolean(context, attrValue)) counterView.start();
                break;
            case ATTR_FORMAT:
                counterView.setFormat(ResourceParser.parseString(context, attrValue));
                break;
            case ATTR_CHANGE_INTERVAL:
                counterView.setChangeInterval(ResourceParser.parseInt(context, attrValue));
                break;
            default:
                super.applyAttribute(context, view, attrName, attrValue);
        }
    }

    @Override
    protected void applyComplexAttributes(Context context, View view, JSONObject jsonObject) throws JSONInflaterException {
        // The parent's complex attributes are applied before the counter boundary is built.
        super.applyComplexAttributes(context, view, jsonObject);

        CounterView counterView = (CounterView) view;
        // Defaults used when a key is missing or holds a bindable expression: from 0, to -1,
        // duration 0 and random false. Example: a definition with only "app:vl_counterview__from":
        // "5" leads to setCounterBoundary(5, -1, 0, false).
        float from = 0, to = -1;
        long duration = 0;
        boolean random = false;

        if (jsonObject.has(ATTR_FROM)) {
            String attrValue = jsonObject.optString(ATTR_FROM);
            // A bindable value is skipped here, leaving the default in place until setBinding
            // supplies the resolved value.
            if (!ResourceParser.isBindable(attrValue)) {
                from = ResourceParser.parseFloat(context, attrValue);
            }
        }

        if (jsonObject.has(ATTR_TO)) {
            String attrValue = jsonObject.optString(ATTR_TO);
            if (!ResourceParser.isBindable(attrValue)) {
                to = ResourceParser.parseFloat(context, attrValue);
            }
        }

        if (jsonObject.has(ATTR_DURATION)) {
            String attrValue = jsonObject.optString(ATTR_DURATION);
            if (!ResourceParser.isBindable(attrValue)) {
                // The duration is parsed as an int and widened to the long local.
                duration = ResourceParser.parseInt(context, attrValue);
            }
        }

        if (jsonObject.has(ATTR_RANDOM)) {
            String attrValue = jsonObject.optString(ATTR_RANDOM);
            if (!ResourceParser.isBindable(attrValue)) {
                random = ResourceParser.parseBoolean(context, attrValue);
            }
        }

        // Called once per inflation even when none of the four keys are present, so the view
        // always receives a boundary, possibly made only of defaults.
        counterView.setCounterBoundary(from, to, duration, random);
    }

    @Override
    protected void applyEvents(final View view, JSONObject jsonObject, final EventHandlerInternal handler) {
        super.applyEvents(view, jsonObject, handler);

        if (jsonObject.has(ATTR_ON_FINISH)) {
            final String value = jsonObject.optString(ATTR_ON_FINISH);
            // A bindable value is stored through addToBindableEvents for later resolution instead
            // of wiring a listener now.
            if (ResourceParser.isBindable(value)) {
                addToBindableEvents(view, ATTR_ON_FINISH, value);
            } else {
                ((CounterView) view).setFinishListener(new CounterView.FinishListener() {
                    @Override
                    public void onFinish() {
                        // The handler gets the event name "onFinish", not the "app:onFinish" key,
                        // together with the raw JSON value.
                        handler.onEvent(view, EVENT_ON_FINISH, value);
                    }
                });
            }
        }
    }

    @Override
    public void setBinding(JSONInflaterEngine jsonDrawableInflatable, Context context, View view, JSONObject jsonObject, EventHandlerInternal handler) throws JSONInflaterException {
        // The parent applies its own bindings before the counter boundary is recomputed.
        super.setBinding(jsonDrawableInflatable, context, view, jsonObject, handler);

        CounterView counterView = (CounterView) view;
        // The starting values come from the view's getters, so keys that are not bound keep
        // whatever boundary the view reports.
        float from = counterView.getFrom();
        float to = counterView.getTo();
        long duration = counterView.getDuration();
        boolean random = counterView.isRandom();
        boolean applyChanges = false;
        // The stored "@{...}" expressions, by attribute key; the data holds the values.
        JSONObject tag = (JSONObject) view.getTag(R.id.jsoninflater__data_binding);
        // If the view carries no binding tag, or the tag has no "attr" object, an empty object is
        // used; then no key below matches and nothing is reapplied.
        JSONObject bound = tag != null && tag.optJSONObject("attr") != null ? tag.optJSONObject("attr") : new JSONObject();

        if (bound.has(ATTR_FROM)) {
            from = ResourceParser.parseFloat(context, ResourceParser.getBoundValue(jsonObject, bound.optString(ATTR_FROM)));
            applyChanges = true;
        }

        if (bound.has(ATTR_TO)) {
            // Example: if only the to key is bound and getBoundValue resolves its expression in
            // jsonObject to "100", to becomes 100 while from, duration and random stay as the
            // getters returned them.
            to = ResourceParser.parseFloat(context, ResourceParser.getBoundValue(jsonObject, bound.optString(ATTR_TO)));
            applyChanges = true;
        }

        if (bound.has(ATTR_DURATION)) {
            duration = ResourceParser.parseInt(context, ResourceParser.getBoundValue(jsonObject, bound.optString(ATTR_DURATION)));
            applyChanges = true;
        }

        if (bound.has(ATTR_RANDOM)) {
            random = ResourceParser.parseBoolean(context, ResourceParser.getBoundValue(jsonObject, bound.optString(ATTR_RANDOM)));
            applyChanges = true;
        }

        // setCounterBoundary runs only when at least one of the four keys is bound; a binding that
        // touches none of them makes no boundary call.
        if (applyChanges) {
            counterView.setCounterBoundary(from, to, duration, random);
        }
    }
}
