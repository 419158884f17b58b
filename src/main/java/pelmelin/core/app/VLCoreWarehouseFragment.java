package pelmelin.core.app;

import android.os.Bundle;

import pelmelin.core.volley.JSONKeyChecker;
import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.base.WarehouseView;

/**
 * Extends the fragment class to a more complete class containing all necessary components to work
 * with a warehouse:
 *
 * - display loading (accessory view methods for the client application to display their own
 *   loading views). Hiding and showing is directly handled through the warehouse callback methods
 *
 * For view pager compatible fragments with all ad board functionalities added (views switching
 * with ads and all related content), have a look at VLCoreViewPagerFragment which is itself based
 * on this class.
 */
public abstract class VLCoreWarehouseFragment extends VLCoreFragment implements WarehouseView, WarehouseListener, JSONKeyChecker {

    private static final String STATE_WAREHOUSE = "warehouse";
    private boolean mStateSaved = false;

    /**
     * Registration also repeats on every onStart, so registerReference is called more than once
     * for the same instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWarehouse().registerReference(this);
        } catch (Exception ignore) { }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The hash lets the recreated fragment unregister this instance's reference in
            // onActivityCreated.
            outState.putInt(STATE_WAREHOUSE, hashCode());
            mStateSaved = true;
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on each start, after the onCreate registration.
            getWarehouse().registerReference(this);
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Once state is saved, the reference stays registered until the new instance releases
            // it by hash.
            if (!mStateSaved) {
                getWarehouse().unregisterReference(this);
            }
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on recreation: releases the reference left by the previous instance, identified by
        // its saved hash.
        if (savedInstanceState != null) {
            try {
                int hashCode = savedInstanceState.getInt(STATE_WAREHOUSE);
                getWarehouse().unregisterReference(hashCode);
            } catch (NullPointerException ignore) {}
        }
    }

    @Override
    public void onResume() {
        // Cleared before super so a destroy after this resume, without a new save, unregisters.
        mStateSaved = false;
        super.onResume();
        try {
            Warehouse warehouse = getWarehouse();
            warehouse.registerListener(this);
            // Already initialized means refresh now. Otherwise loading shows until onDataRefreshed
            // hides it.
            if (warehouse.isInitialized()) {
                onRefreshView(warehouse);
            } else {
                displayLoadingIndicator();
                warehouse.initialize();
            }
        } catch (NullPointerException ignore) { }
    }

    /**
     * Overridable hook for the refresh done on resume.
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
        // Refreshes from other warehouses are ignored.
        if (warehouse == getWarehouse()) {
            hideLoadingIndicator();
        }
    }

    protected void displayLoadingIndicator() { }

    protected void hideLoadingIndicator() { }

    @Override
    public Warehouse getWarehouse() {
        return null;
    }
}
