package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

/**
 * <p>This class is the wrapper class of the JSONInflaterEngine.<br /><br />
 * This class is marked as <code>Deprecated</code>, so it is advised to use the JSONInflaterEngine directly.
 * </p>
 */
@Deprecated
public class JSONInflater {

    /**
     * Registers a JSONViewInflater for the given view class.
     * <p>For custom views, a proper JSONViewInflater should be implemented and registered here.</p>
     * @param clazz View class to be mapped. (View)
     * @param inflater The actual instance of the JSONViewInflater. (JSONViewInflater)
     */
    public static void addInflaterClass(Class<? extends View> clazz, JSONViewInflater inflater) {
        // Registration goes to the shared engine singleton. It affects every later inflate in the
        // process, not only calls made through this wrapper.
        JSONInflaterEngine.getInstance().registerInflater(clazz, inflater);
    }

    /**
     * Inflates a view (hierarchy) from its JSON UI definition.
     *
     * @param context Context object for the view to be added to the object tree. (Context)
     * @param json UI definition of the root view object (with all its children), as a string.
     * @param parent A ViewGroup instance in which the UI definition is to be inflated into.
     * @param attachMode Whether the inflated UI should be attached to the ViewGroup.
     * @param handlers EventHandler instance to be bound to the inflated views. (EventHandler)
     * @return Inflated view.
     */
    public static View inflate(Context context, String json, @Nullable ViewGroup parent, boolean attachMode, EventHandler handlers) throws JSONInflaterException {
        // Delegates unchanged to the engine singleton. Parsing the string and reporting JSON
        // errors both happen there.
        return JSONInflaterEngine.getInstance().inflate(context, json, parent, attachMode, handlers);
    }

    /**
     * Inflates a view (hierarchy) from its JSON UI definition.
     *
     * @param context Context object for the view to be added to the object tree. (Context)
     * @param json UI definition of the root view object (with all its children). (JSONObject)
     * @param parent A ViewGroup instance in which the UI definition is to be inflated into.
     * @param attachMode Whether the inflated UI should be attached to the ViewGroup.
     * @param eventHandlers EventHandler instance to be bound to the inflated views. (EventHandler)
     * @return Inflated view.
     */
    public static View inflate(Context context, JSONObject json, @Nullable ViewGroup parent, boolean attachMode, EventHandler eventHandlers) throws JSONInflaterException {
        // Same as the string overload, but the JSON is already parsed, so no string parsing step
        // runs.
        return JSONInflaterEngine.getInstance().inflate(context, json, parent, attachMode, eventHandlers);
    }


    /**
     * Inflates a view (hierarchy) from its JSON UI definition.
     *
     * @param context Context object for the view to be added to the object tree. (Context)
     * @param data UI definition of the root view object (with all its children). (JSONObject)
     * @param parent A ViewGroup instance in which the UI definition is to be inflated into.
     * @param attachMode Whether the inflated UI should be attached to the ViewGroup.
     * @param eventBinder EventHandlerInternal instance to be bound to the inflated views.
     * @return Inflated view.
     */
    public static View inflate(Context context, JSONObject data, @Nullable ViewGroup parent, boolean attachMode, EventHandlerInternal eventBinder) throws JSONInflaterException {
        // Takes an EventHandlerInternal instead of an EventHandler. The engine overload is chosen
        // by the static type of the last argument.
        return JSONInflaterEngine.getInstance().inflate(context, data, parent, attachMode, eventBinder);
    }


    /**
     * Applies data bindings to view objects.
     * @param context Context object (not used).
     * @param view The View object to be bound.
     * @param data The JSONObject to apply on top of the view.
     */
    public static void applyBindings(Context context, View view, JSONObject data) throws JSONInflaterException {
        // The context argument is dropped; only the view and the data reach the engine.
        JSONInflaterEngine.getInstance().bindData(view, data);
    }


    /**
     * Applies data bindings and events to view objects.
     * @param context Context object (not used).
     * @param view The View object to be bound.
     * @param data The JSONObject to apply on top of the view.
     * @param handlers The EventHandler to attach to the bound View.
     */
    public static void applyBindings(Context context, View view, JSONObject data, EventHandler handlers) throws JSONInflaterException {
        // Same as the overload above, except the handlers are bound in the same engine call as the
        // data.
        JSONInflaterEngine.getInstance().bindData(view, data, handlers);
    }
}
