package tr.com.pelmelin.jsoninflater;

import android.view.View;

/**
 * Receives the events of inflated views together with the root of the inflated tree.
 */
public interface EventHandler {

    /**
     * @return true if the event was handled
     */
    boolean onEvent(View rootView, View target, String eventName, String eventHandlerName);
}
