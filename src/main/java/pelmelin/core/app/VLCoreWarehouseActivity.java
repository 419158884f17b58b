/*
 * Ties an activity to a warehouse. A reference is registered in onStart, a listener is registered
 * from onResume to onPause, and a loading indicator stays up until this warehouse reports data.
 * The reference is released in onDestroy unless state was saved; in that case the recreated
 * activity releases the old reference in onRestoreInstanceState, using the hash stored in the
 * bundle. getWarehouse returns null here, so the lifecycle calls hit the caught
 * NullPointerException and do nothing until a subclass overrides it.
 */
package pelmelin.core.app;

import android.os.Bundle;

import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.base.WarehouseView;

public abstract class VLCoreWarehouseActivity extends VLCoreActivity implements
        WarehouseView, WarehouseListener {

    protected static final String STATE_WAREHOUSE = "warehouse";
    protected boolean mStateSaved = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // This instance's hashCode identifies its reference, so the next instance can release
            // it.
            outState.putInt(STATE_WAREHOUSE, hashCode());
            // Tells onDestroy to leave the reference for the recreated instance to release.
            mStateSaved = true;
        } catch (NullPointerException ignore) { }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            getWarehouse().registerReference(this);
        } catch (NullPointerException ignore) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (!mStateSaved) {
                getWarehouse().unregisterReference(this);
            }
        } catch (NullPointerException ignore) { }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            int hashCode = savedInstanceState.getInt(STATE_WAREHOUSE);
            // Releases the previous instance's reference by its saved hash.
            getWarehouse().unregisterReference(hashCode);
        } catch (NullPointerException ignore) {}
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so a later onDestroy releases the reference again.
        mStateSaved = false;
        super.onResume();
        try {
            Warehouse warehouse = getWarehouse();
            warehouse.registerListener(this);
            // Loaded data is delivered at once; otherwise loading is shown and initialize starts,
            // and the later onDataRefreshed hides it.
            if (warehouse.isInitialized()) {
                onDataRefreshed(warehouse);
            } else {
                displayLoadingIndicator();
                warehouse.initialize();
            }
        } catch (NullPointerException ignore) { }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            getWarehouse().unregisterListener(this);
        } catch (NullPointerException ignore) { }
    }

    protected void displayLoadingIndicator() { }

    protected void hideLoadingIndicator() { }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        // Refreshes from any other warehouse leave the indicator as it is.
        if (warehouse == getWarehouse()) {
            hideLoadingIndicator();
        }
    }

    @Override
    public Warehouse getWarehouse() {
        return null;
    }
}
