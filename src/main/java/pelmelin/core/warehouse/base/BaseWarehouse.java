/*
 * Base for data warehouses that load JSON through a request proxy and feed it to recycler adapters
 * and ad boards. It holds an in-progress flag and separate sets of adapters, listeners and
 * reference hash codes. initialize and refreshData set the flag and call the subclass's
 * loadFirstPage, and onDataRefreshed notifies listeners and clears the flag. replaceData rebuilds
 * the caller's list from a JSON array, records server ad placements, and sends change, insert or
 * remove ranges to each ad board. When the last reference is unregistered by object, selfDestruct
 * runs. Network errors and messages go to the user as a toast through the first listener that is
 * an Activity or an attached Fragment.
 */
package pelmelin.core.warehouse.base;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.advertisement.nativead.strategy.ServerNavigatedAdStrategy;
import pelmelin.core.app.IIntelliNotif;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.JSONKeyChecker;
import pelmelin.core.volley.VolleyProxy;

/**
 * BaseWarehouse implements Warehouse and provides helper methods & state management
 */
public abstract class BaseWarehouse<T> implements Warehouse<T>, IVolleyProxy, JSONKeyChecker {

    // logic binding
    protected IVolleyProxy mVolleyProxy;

    // states
    private boolean mInProgress;

    // notifications
    protected final Set<VLRecyclerViewAdapter> mAdapters;
    /**
     * Listeners also receive toasts, IntelliNotif dialogs and key callbacks, depending on which
     * interfaces they implement.
     */
    protected final Set<WarehouseListener> mListeners;
    /**
     * Holds hash codes rather than objects, so two references with equal hash codes count as one.
     */
    protected final Set<Integer> mReferences;
    private static final String TAG = "BaseWarehouse";
    /**
     * Wraps the same mAdapters set, so adapters registered later are included.
     */
    protected final ISequentialNotifiable mRecyclerViewAdapterNotifiable;

    public BaseWarehouse() {
        // Maps each of these response keys to this warehouse as its JSONKeyChecker; onKeyExists
        // passes matches on to the listeners.
        Map<String, JSONKeyChecker> map = new HashMap<>();
        map.put("instagram", this);
        map.put("captcha", this);
        map.put("force_rate", this);
        map.put("show_json_dialog", this);
        map.put("have_call_waiting", this);
        // Requests sent without their own error listener fall back to the connection-error toast.
        mVolleyProxy = new VolleyProxy(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                defaultNetworkError();
            }
        }, map);
        mAdapters = new HashSet<>();
        mListeners = new HashSet<>();
        mReferences = new HashSet<>();
        mInProgress = false;

        // Created after mAdapters is assigned so it receives a non-null set.
        mRecyclerViewAdapterNotifiable = new VLRecyclerViewAdapterNotifiable(mAdapters);
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public void setInProgress(boolean inProgress) {
        mInProgress = inProgress;
    }

    @Override
    public synchronized void registerAdapter(VLRecyclerViewAdapter adapter) {
        mAdapters.add(adapter);
    }

    @Override
    public synchronized void unregisterAdapter(VLRecyclerViewAdapter adapter) {
        mAdapters.remove(adapter);
    }

    @Override
    public synchronized void registerListener(WarehouseListener listener) {
        checkForLeak(listener);
        mListeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(WarehouseListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void registerReference(Object listener) {
        // The reference is logged as a crash-report breadcrumb and stored by hash code only.
        FirebaseCrashlytics.getInstance().log("Reference " + listener.toString() + " is registered to " + toString());
        mReferences.add(listener.hashCode());
    }

    /**
     * Base implementation of unregisterReference
     */
    @Override
    public void unregisterReference(Object listener) {
        FirebaseCrashlytics.getInstance().log("Reference " + listener.toString() + " is unregistered from " + toString());
        // With two references registered, removing the first keeps the warehouse and removing the
        // second calls selfDestruct. The empty check also passes if the reference was never
        // registered and the set was already empty.
        mReferences.remove(listener.hashCode());
        if (mReferences.isEmpty()) {
            FirebaseCrashlytics.getInstance().log("Warehouse " + toString() + " is self destructed");
            // Self destruct
            selfDestruct();
        }
    }

    @Override
    public void unregisterReference(int hashCode) {
        // This overload never calls selfDestruct, even when it empties the set.
        FirebaseCrashlytics.getInstance().log("Reference " + hashCode + " is unregistered from " + toString());
        for (Object o: mReferences) {
            // The stored elements are Integers, whose hashCode is the int value, so this matches
            // the given hash directly. The break stops the iteration right after the removal.
            if (o.hashCode() == hashCode) {
                mReferences.remove(o.hashCode());
                break;
            }
        }
    }

    /**
     * Replace data of warehouse with Raw Cached Array
     * @param data Pointer to global list of data
     * @param result Raw result data from server
     * @param key Key to get array from result
     * @param builder Builder able to build class from JSON object
     * @param skipIntelliNotif Skip IntelliNotif pop-up
     * @param skip If defined, means to skip this replace return
     * @param boards Ad boards associated with this data
     */
    protected void replaceData(List<T> data, JSONObject result, String key, ObjectBuilder<T> builder, boolean skipIntelliNotif, boolean skip, ListAdBoard<T>... boards) {
        // Default page size key = "page_size"
        replaceData(data, result, key, "page_size", builder, skipIntelliNotif, skip, boards);
    }

    /**
     * Nothing is cleared or notified when skip is set.
     */
    protected void replaceData(List<T> data, JSONObject result, String key, String page_size_key, ObjectBuilder<T> builder, boolean skipIntelliNotif, boolean skip, ListAdBoard<T>... boards) {
        if (skip)
            return;
        // If the key is missing or is not an array, the list, boards and notifications are left
        // untouched and IntelliNotif is not forwarded.
        final JSONArray array = result.optJSONArray(key);
        if (array != null) {
            final int size = array.length();
            // Counts are taken before the list is cleared so each board's old and new sizes can be
            // compared afterwards.
            final int[] legacy_size = new int[boards.length];
            for (int i = 0; i < boards.length; i++)
                legacy_size[i] = boards[i].getStrategy().getCount();
            // The list is emptied and each board's ads are reset before the new entries are added.
            data.clear();
            for(ListAdBoard<T> board: boards)
                board.getStrategy().refreshAds();
            // Without a page size the whole array is read; with a page size smaller than the
            // array, only that many entries are read.
            final int pageSize = result.optInt(page_size_key, array.length());
            for (int i = 0; i < size && i < pageSize; i++) {
                final JSONObject obj = array.optJSONObject(i);
                // Entries with a non-null native_ad become server ad placements at their array
                // index instead of list items.
                if (obj.isNull("native_ad")) {
                    data.add(builder.build(obj));
                } else {
                    for (ListAdBoard<T> board: boards) {
                        if (board.getStrategy().getType() == StrategyType.SERVER_NAVIGATED)
                            ((ServerNavigatedAdStrategy) board.getStrategy()).setPlacementId(i, obj.optString("ad_unit_id"));
                    }
                }
            }
            for (int j = 0; j < boards.length; j++){
                AdStrategy<T> strategy = boards[j].getStrategy();
                strategy.computeAdIndexes();

                ISequentialNotifiable notifiable = strategy.getNotifiable();
                int legacyCount = legacy_size[j];
                int newCount = strategy.getCount();
                // For example, old 30 and new 22 give changed(0, 22) and removed(22, 8), while old
                // 10 and new 25 give changed(0, 10) and inserted(10, 15). Equal counts send a
                // single changed range without start and end brackets.
                if (legacyCount > newCount) {
                    notifiable.startNotify();
                    notifiable.notifyRangeChanged(0, newCount);
                    notifiable.notifyRangeRemoved(newCount, legacyCount - newCount);
                    notifiable.endNotify();
                } else if (newCount > legacyCount) {
                    notifiable.startNotify();
                    notifiable.notifyRangeChanged(0, legacyCount);
                    notifiable.notifyRangeInserted(legacyCount, newCount - legacyCount);
                    notifiable.endNotify();
                } else {
                    notifiable.notifyRangeChanged(0, newCount);
                }
            }
            // Forwarded only when the array was present and the caller did not skip it.
            if (!skipIntelliNotif && result.has("intellinotif")) {
                forwardIntelliNotifEvent(result.optString("intellinotif"));
            }
        }
    }

    /* Default network failure method of volley. */
    protected void defaultNetworkError() {
        displayFlash(R.string.error_check_internet_connection);
    }

    /**
     * The loop stops after the first toast. Fragments without an activity are passed over. HashSet
     * order decides which listener is used, and no toast appears if none qualifies.
     */
    protected void displayFlash(int resId) {
        for (WarehouseListener listener: mListeners) {
            if (listener instanceof Activity) {
                Toast.makeText((Activity) listener, resId, Toast.LENGTH_LONG).show();
                break;
            } else if (listener instanceof Fragment) {
                Fragment fragment = (Fragment) listener;
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), resId, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * Same selection as the resource-id overload, with literal text.
     */
    protected void displayFlash(String text) {
        for (WarehouseListener listener: mListeners) {
            if (listener instanceof Activity) {
                Toast.makeText((Activity) listener, text, Toast.LENGTH_LONG).show();
                break;
            } else if (listener instanceof Fragment) {
                Fragment fragment = (Fragment) listener;
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /* Notification methods */
    protected synchronized void notifyInserted(int position) {
        // These methods need getAdBoard to return a board; the default implementation returns
        // null.
        getAdBoard().getStrategy().notifyInserted(position);
    }

    protected synchronized void notifyRangeInserted(int positionStart, int itemCount) {
        getAdBoard().getStrategy().notifyRangeInserted(positionStart, itemCount);
    }

    protected synchronized void notifyChanged(int position) {
        getAdBoard().getStrategy().notifyChanged(position);
    }

    protected synchronized void notifyRangeChanged(int positionStart, int itemCount) {
        getAdBoard().getStrategy().notifyRangeChanged(positionStart, itemCount);
    }

    protected synchronized void notifyRemoved(int position) {
        getAdBoard().getStrategy().notifyRemoved(position);
    }

    protected synchronized void notifyRangeRemoved(int positionStart, int itemCount) {
        getAdBoard().getStrategy().notifyRangeRemoved(positionStart, itemCount);
    }

    protected synchronized void notifyDataSetChanged() {
        getAdBoard().getStrategy().notifyDataSetChanged();
    }

    /**
     * Helper function to quickly check for any potential memory leak in BaseWarehouse.
     * @param listener The listener to check for potential leak
     */
    private void checkForLeak(Object listener) {
        if (mReferences.contains(listener.hashCode()))
            return;
    }

    /**
     * Child implementation of performing refresh data
     */
    protected void performRefreshData() {
        // Refresh passes false so loadFirstPage can tell it apart from the first load.
        loadFirstPage(false);
    }

    /**
     * Child implementation of performing initialization data
     */
    protected void performInitialize() {
        loadFirstPage(true);
    }


    @Override
    public void refreshData() {
        // A running request is cancelled so the refresh takes its place; the flag stays set
        // throughout.
        if (isInProgress())
            mVolleyProxy.cancelVolleyRequests();
        setInProgress(true);
        performRefreshData();
    }

    @Override
    public final void initialize() {
        // Runs only once until initialized, and never while a load is in progress.
        if (!isInitialized() && !isInProgress()) {
            setInProgress(true);
            performInitialize();
        }
    }

    /**
     * Listeners are told first, then the board's ads are invalidated, then the flag is cleared.
     * The null check here allows warehouses without an ad board.
     */
    public synchronized void onDataRefreshed() {
        for (WarehouseListener listener: mListeners) {
            listener.onDataRefreshed(this);
        }
        if (getAdBoard() != null)
            getAdBoard().getStrategy().invalidateAll();
        setInProgress(false);
    }

    /**
     * Only the first IIntelliNotif listener that shows the dialog without an IllegalStateException
     * is used; a listener that throws is skipped and the next one is tried.
     */
    protected void forwardIntelliNotifEvent(String source) {
        /* Forward Intellinotif event */
        for (WarehouseListener listener: mListeners) {
            if (!(listener instanceof IIntelliNotif)) {
                continue;
            }
            try {
                ((IIntelliNotif) listener).displayIntelliNotifDialog(source);
            } catch (IllegalStateException e) {
                continue;
            }
            break;
        }
    }

    @Override
    public String toString() {
        // Used in the reference log lines above, so it shows counts and state rather than data.
        return getClass().getSimpleName() +
                "@" + Integer.toHexString(hashCode()) +
                ", isInProgress()=" + isInProgress() +
                ", isInitialized()=" + isInitialized() +
                ", mReferences.size()=" + mReferences.size() +
                ", mListeners.size()=" + mListeners.size() +
                ", mAdapters.size()=" + mAdapters.size() +
                ", getAdBoardAddress()=" + getAdBoard();
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> successListener, boolean shouldCache, Response.ErrorListener errorListener) {
        // The request methods below pass straight to the proxy built in the constructor.
        mVolleyProxy.sendVolleyRequestToServer(method, url, params, successListener, shouldCache, errorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method,String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> successListener, boolean shouldCache) {
        mVolleyProxy.sendVolleyRequestToServer(method, url, params, successListener, shouldCache);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> successListener, Response.ErrorListener errorListener) {
        mVolleyProxy.sendVolleyRequestToServer(method, url, params, successListener, errorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> successListener) {
        mVolleyProxy.sendVolleyRequestToServer(method, url, params, successListener);
    }

    @Override
    public void removeCacheFromVolley(String url) {
        mVolleyProxy.removeCacheFromVolley(url);
    }

    @Override
    public void cancelVolleyRequests() {
        mVolleyProxy.cancelVolleyRequests();
    }

    @Override
    public void onKeyExists(String key, JSONObject json) {
        // Unlike the toast and IntelliNotif routing, every JSONKeyChecker listener is called, not
        // just the first one.
        for (WarehouseListener listener: mListeners) {
            if (!(listener instanceof JSONKeyChecker)) {
                continue;
            }
            ((JSONKeyChecker) listener).onKeyExists(key, json);
        }
    }

    /**
     * Default implementation of getting AdBoard. By default, returns null.
     * @return Ad board belonging to this data warehouse
     */
    @Override
    public ListAdBoard<T> getAdBoard() {
        // Subclasses that send notifications must override this, since the notify methods call
        // through the returned board.
        return null;
    }

    /**
     * The in-progress flag set before this call stays set until onDataRefreshed or
     * setInProgress(false) runs.
     */
    protected abstract void loadFirstPage(boolean fromInitialization);
    /**
     * Called by unregisterReference(Object) once the reference set is empty.
     */
    protected abstract void selfDestruct();

}
