/*
 * Base fragment for billing screens whose subclasses supply a warehouse; on destroy it runs the
 * superclass teardown first, then calls selfDestruct on that warehouse.
 */
package chat.meet.date.me.iab;

import chat.meet.date.me.app.DateMeRecyclerViewFragment;
import chat.meet.date.me.iab.core.InAppBillingModel;

public abstract class InAppBillingFragment<T extends InAppBillingModel> extends DateMeRecyclerViewFragment {

    @Override
    public void onDestroy() {
        super.onDestroy();

        getWarehouse().selfDestruct();
    }

    @Override
    public abstract InAppBillingWarehouse getWarehouse();
}
