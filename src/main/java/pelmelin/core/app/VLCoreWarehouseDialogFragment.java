/*
 * Binds a dialog fragment to a warehouse. The old instance's reference is released and this one's
 * is registered in onCreate. A listener runs from onResume to onPause, and the loading indicator
 * stays up until this warehouse reports data.
 */
package pelmelin.core.app;

import android.os.Bundle;

import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.base.WarehouseView;

/**
 * Same warehouse reference and listener lifecycle as the warehouse fragment: a recreated instance
 * releases the reference of the one it replaces.
 */
public abstract class VLCoreWarehouseDialogFragment extends VLCoreDialogFragment implements
        WarehouseView, WarehouseListener {

    private static final String STATE_WAREHOUSE = "warehouse";
    /**
     * The hash is taken in onCreate, and this is the value written to the saved state.
     */
    private int mWarehouseHash;
    private boolean mStateSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Catches any Exception, so a null warehouse or a failing unregister skips the
        // registration too.
        try {
            if (savedInstanceState != null) {
                // Releases the reference the previous instance left registered, by its saved hash.
                getWarehouse().unregisterReference(savedInstanceState.getInt(STATE_WAREHOUSE));
            }
            mWarehouseHash = hashCode();
            getWarehouse().registerReference(this);
        } catch (Exception ignore) { }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // A state save without a failure stops onDestroy from releasing the reference.
            outState.putInt(STATE_WAREHOUSE, mWarehouseHash);
            mStateSaved = true;
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (!mStateSaved) {
                getWarehouse().unregisterReference(this);
            }
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after super.onResume here, unlike the activity, which clears it before.
        mStateSaved = false;
        try {
            Warehouse warehouse = getWarehouse();
            warehouse.registerListener(this);
            if (warehouse.isInitialized()) {
                // Already-loaded data goes through onRefreshView, which forwards to
                // onDataRefreshed; otherwise initialize starts behind the loading indicator.
                onRefreshView(warehouse);
            } else {
                displayLoadingIndicator();
                warehouse.initialize();
            }
        } catch (NullPointerException ignore) { }
    }

    /**
     * Subclasses can override this to handle data that is already loaded differently from a later
     * refresh.
     */
    public void onRefreshView(Warehouse warehouse) {
        onDataRefreshed(warehouse);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getWarehouse().unregisterListener(this);
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        // Only this fragment's own warehouse hides the indicator.
        if (warehouse == getWarehouse()) {
            hideLoadingIndicator();
        }
    }

    protected void displayLoadingIndicator() { }

    protected void hideLoadingIndicator() { }
}
