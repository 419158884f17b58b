package tr.com.pelmelin.jsoninflater;

import android.view.View;

/**
 * Event callback handed to the view inflaters; the engine adds the root view on top of it.
 */
public interface EventHandlerInternal {

    /**
     * @return true if the event was handled
     */
    boolean onEvent(View target, String eventName, String eventExtras);
}
