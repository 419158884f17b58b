/*
 * Binds a preference fragment to a warehouse. A reference is registered in onCreate and again on
 * each onStart, and a listener is held from onResume to onPause. When state is saved, onDestroy
 * keeps the reference, and the recreated fragment releases it in onActivityCreated using the hash
 * stored in the bundle. getWarehouse returns null here, so the lifecycle calls hit the caught
 * exceptions until a subclass overrides it.
 */
package pelmelin.core.app;

import android.os.Bundle;

import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.base.WarehouseListener;

public abstract class VLCoreWarehousePreferenceFragment extends VLCorePreferenceFragment implements
        WarehouseListener {

    private static final String STATE_WAREHOUSE = "warehouse";
    private boolean mStateSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // onStart calls registerReference again, so it runs once here and once per start.
            getWarehouse().registerReference(this);
        } catch (Exception ignore) { }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // This instance's hashCode is its reference id in the saved state.
            outState.putInt(STATE_WAREHOUSE, hashCode());
            mStateSaved = true;
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            getWarehouse().registerReference(this);
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The reference is kept only when state was saved, so the next instance can release
            // it.
            if (!mStateSaved) {
                getWarehouse().unregisterReference(this);
            }
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment has an old reference to release.
        if (savedInstanceState != null) {
            try {
                int hashCode = savedInstanceState.getInt(STATE_WAREHOUSE);
                getWarehouse().unregisterReference(hashCode);
            } catch (NullPointerException ignore) {}
        }
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so a later onDestroy releases the reference.
        mStateSaved = false;
        super.onResume();
        try {
            Warehouse warehouse = getWarehouse();
            warehouse.registerListener(this);
            // Loaded data is shown at once through onRefreshView; otherwise the loading indicator
            // is shown until onDataRefreshed hides it.
            if (warehouse.isInitialized()) {
                onRefreshView(warehouse);
            } else {
                displayLoadingIndicator();
                warehouse.initialize();
            }
        } catch (NullPointerException ignore) { }
    }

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
        if (warehouse == getWarehouse()) {
            hideLoadingIndicator();
        }
    }

    protected void displayLoadingIndicator() { }

    protected void hideLoadingIndicator() { }

    /**
     * Subclasses override this; the null default makes every lifecycle warehouse call a silent
     * no-op.
     */
    public Warehouse getWarehouse() {
        return null;
    }
}
