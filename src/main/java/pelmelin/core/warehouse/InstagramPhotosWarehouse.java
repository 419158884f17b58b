/*
 * Loads the user's Instagram photos page by page from a server endpoint into one list that a
 * native-ad board also uses, lets the user select photos, and posts the selected ones for upload.
 * A first-page load replaces the list and a load-more appends to it. Both read "next_max_id" as
 * the cursor for the next request and stop pagination when it comes back empty. Network responses
 * without a true "verified" flag leave the list untouched and ask the first
 * InstagramPhotosWarehouseListener to run OAuth verification. Array entries carrying "native_ad"
 * never become photos; under a server-navigated strategy they set an ad placement at their raw
 * index instead.
 */
package pelmelin.core.warehouse;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.strategy.ServerNavigatedAdStrategy;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.model.SocialPhotoItem;

public class InstagramPhotosWarehouse extends BasePaginatedWarehouse<SocialPhotoItem> {

    private static final String URL = "socialconnect/my_instagram_photos";

    /**
     * Holds only photo entries, never ad rows. Selection, upload and the ad board all work on this
     * same list instance.
     */
    private ArrayList<SocialPhotoItem> mPhotos;

    /**
     * Cursor taken from the last accepted response and sent as max_id on the next load-more. An
     * empty string means the server has no further page.
     */
    private String mNextMaxId;

    private ListAdBoard<SocialPhotoItem> mAdBoard;

    public InstagramPhotosWarehouse() {
        super();
        mPhotos = new ArrayList<>();
        // Built after mPhotos is created, because the board is handed that list.
        mAdBoard = ListAdBoard.getInstance(mPhotos, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_INSTAGRAM_PHOTOS);
    }

    @Override
    protected void performLoadMoreData() {
        Map<String, String> params = new HashMap<>();
        // Asks the server for the page that follows the cursor from the previous response.
        params.put("max_id", mNextMaxId);
        sendVolleyRequestToServer(Request.Method.GET, URL, params, mLoadMoreDataCallback);
    }

    @Override
    protected void loadFirstPage(boolean displayErrors) {
        // Sends no max_id, so the server answers with the first page.
        sendVolleyRequestToServer(Request.Method.GET, URL, null, mRefreshDataCallback, false);
    }

    public void selectAll() {
        for (SocialPhotoItem photo : mPhotos) {
            photo.setSelected(true);
        }
        // Redraws so that every row shows its new checked state.
        notifyDataSetChanged();
    }

    public void clearAll() {
        for (SocialPhotoItem photo : mPhotos) {
            photo.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected photo in list order, or null when nothing is selected.
     */
    public SocialPhotoItem getHeadOfSelection() {
        for (SocialPhotoItem photo : mPhotos) {
            if (photo.isSelected()) {
                return photo;
            }
        }
        return null;
    }

    /**
     * Numbers the keys by selection order. For example, if only the 2nd and 5th photos are
     * selected, the 2nd gets photo_url_0, source_0 and source_id_0, the 5th gets the _1 keys, and
     * photo_count is "2". With no selection the request is still sent, with photo_count "0".
     */
    public void sendSelectedPhotos() {
        Map<String, String> params = new HashMap<>();
        int count = 0;
        for (SocialPhotoItem photo : mPhotos) {
            if (photo.isSelected()) {
                params.put("photo_url_" + count, photo.getUrl());
                params.put("source_" + count, "instagram");
                params.put("source_id_" + count, photo.getId());
                count++;
            }
        }
        params.put("photo_count", String.valueOf(count));
        sendVolleyRequestToServer(Request.Method.POST, "photo/upload_multiple_with_url", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // A non-empty "flash" field counts as success, and the whole response goes to the
                // first listener. Without it, only a generic error flash is shown.
                if (!TextUtils.isEmpty(response.optString("flash"))) {
                    VLCoreApplication.getInstance().endTimedFlurryEvent("PhotoUploaded");
                    VLEventLogger.onPhotoUploaded("Instagram");
                    forwardOnPhotosUploaded(response);
                } else {
                    displayFlash(R.string.error);
                }
            }
        }, false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                defaultNetworkError();
                VLEventLogger.onPhotoUploadError("Instagram");
            }
        });
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // When cacheSameFlag is set, nothing is updated and onDataRefreshed is not reached.
            if (cacheSameFlag) {
                return;
            }
            
            // Verification is only checked on fresh network data. A cached response fills the list
            // whatever its verified flag says.
            if (!cacheHit && !response.optBoolean("verified")) {
                forwardVerificationRequired(response.optString("oauth_callback_url"), response.optString("scope"));
                return;
            }
            
            mNextMaxId = response.optString("next_max_id");
            if (TextUtils.isEmpty(mNextMaxId)) {
                // The page number is only a marker of whether more pages exist, -1 or 1. The real
                // position is carried by mNextMaxId.
                setNextPage(-1);
            } else {
                setNextPage(1);
            }

            JSONArray photosArr = response.optJSONArray("photos");
            if (photosArr != null) {
                // The count is read before clearing, so the old and new counts can be compared
                // after the rebuild.
                int prevCount = mAdBoard.getStrategy().getCount();

                mPhotos.clear();
                // The ads are reset together with the photos, so the rebuilt list starts from
                // fresh ad state.
                mAdBoard.getStrategy().refreshAds();

                for (int i = 0; i < photosArr.length(); i++) {
                    JSONObject photoObj = photosArr.optJSONObject(i);
                    // The index i counts every server entry, ads included. That is why it can be
                    // used as the placement position.
                    if (!photoObj.isNull("native_ad")) {
                        // Native Ad
                        if (mAdBoard.getStrategy().getType() == StrategyType.SERVER_NAVIGATED) {
                            // Assign PlacementId
                            ((ServerNavigatedAdStrategy) mAdBoard.getStrategy()).setPlacementId(i, photoObj.optString("ad_unit_id"));
                        }
                    } else {
                        // Not an Ad
                        SocialPhotoItem photo = new SocialPhotoItem();
                        // optString yields "" for a missing key, so a photo with absent fields is
                        // still added.
                        photo.setId(photoObj.optString("id"));
                        photo.setUrl(photoObj.optString("url"));
                        photo.setThumbnail(photoObj.optString("thumbnail"));
                        mPhotos.add(photo);
                    }
                }

                // The strategy is recomputed first, so getCount below reflects the new photos.
                mAdBoard.getStrategy().notifyDataSetChanged();
                int currentCount = mAdBoard.getStrategy().getCount();

                // For example, prev 10 and current 7 gives changed(0,7) and removed(7,3). Prev 5
                // and current 8 gives changed(0,5) and inserted(5,3).
                if (prevCount > currentCount) {
                    notifyRangeChanged(0, currentCount);
                    notifyRangeRemoved(currentCount, prevCount - currentCount);
                } else if (currentCount > prevCount) {
                    notifyRangeChanged(0, prevCount);
                    notifyRangeInserted(prevCount, currentCount - prevCount);
                } else {
                    notifyRangeChanged(0, currentCount);
                }

                // Notification events are forwarded only from fresh data, so a cached replay does
                // not fire them again.
                if (!cacheHit && response.has("intellinotif")) {
                    forwardIntelliNotifEvent(response.optString("intellinotif"));
                }
            }

            // Also called when the "photos" array is missing, so refresh completion is still
            // reported.
            onDataRefreshed();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Cached load-more responses are dropped entirely, and onMoreDataLoaded is not called
            // for them.
            if (cacheHit) {
                return;
            }
            
            if (!response.optBoolean("verified")) {
                forwardVerificationRequired(response.optString("oauth_callback_url"), response.optString("scope"));
                return;
            }
            
            mNextMaxId = response.optString("next_max_id");
            if (TextUtils.isEmpty(mNextMaxId)) {
                setNextPage(-1);
            } else {
                setNextPage(1);
            }
            
            JSONArray photosArr = response.optJSONArray("photos");
            if (photosArr != null) {
                // The count before appending is the first new position. For example, with start
                // 20, an ad as the third entry gets placement 22.
                int start = mAdBoard.getStrategy().getCount();

                for (int i = 0; i < photosArr.length(); i++) {
                    JSONObject photoObj = photosArr.optJSONObject(i);
                    if (!photoObj.isNull("native_ad")) {
                        // Native Ad
                        if (mAdBoard.getStrategy().getType() == StrategyType.SERVER_NAVIGATED) {
                            // Assign PlacementId
                            ((ServerNavigatedAdStrategy) mAdBoard.getStrategy()).setPlacementId(start + i, photoObj.optString("ad_unit_id"));
                        }
                    } else {
                        // Not an Ad
                        SocialPhotoItem photo = new SocialPhotoItem();
                        photo.setId(photoObj.optString("id"));
                        photo.setUrl(photoObj.optString("url"));
                        photo.setThumbnail(photoObj.optString("thumbnail"));
                        mPhotos.add(photo);
                    }
                }

                mAdBoard.getStrategy().notifyDataSetChanged();
                // Inserted size is the new strategy count minus start, so any ad rows the strategy
                // adds are covered.
                notifyRangeInserted(start, mAdBoard.getStrategy().getCount() - start);
            } else {
                // Without a "photos" array, a full redraw is used instead of a ranged insert.
                mAdBoard.getStrategy().notifyDataSetChanged();
                notifyDataSetChanged();
            }

            if (response.has("intellinotif")) {
                forwardIntelliNotifEvent(response.optString("intellinotif"));
            }
            
            onMoreDataLoaded();
        }
    };

    private void forwardVerificationRequired(String oauthCallback, String scope) {
        // Clears the in-progress state here, because this path returns before onDataRefreshed or
        // onMoreDataLoaded runs.
        setInProgress(false);
        // Only the first matching listener is told. Other listeners do not receive the OAuth
        // callback URL.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof InstagramPhotosWarehouseListener) {
                ((InstagramPhotosWarehouseListener) listener).onVerificationRequired(oauthCallback, scope);
                break;
            }
        }
    }

    private void forwardOnPhotosUploaded(JSONObject data) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof InstagramPhotosWarehouseListener) {
                ((InstagramPhotosWarehouseListener) listener).onPhotosUploaded(data);
                break;
            }
        }
    }

    @Override
    protected void selfDestruct() {
        // Teardown is delegated to the application's factory for this warehouse.
        VLCoreApplication.getInstance().getInstagramPhotosWarehouseFactory().destroy();
    }

    @Override
    public boolean isInitialized() {
        // A verified account with zero photos still counts as not initialized.
        return !mPhotos.isEmpty();
    }

    @Override
    public ListAdBoard<SocialPhotoItem> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public String toString() {
        return super.toString() + ", mPhotos.size()=" + mPhotos.size();
    }

    public boolean isSelectedAny() {
        for (SocialPhotoItem item : mPhotos) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an empty list, since no photo is unselected.
     */
    public boolean isSelectedAll() {
        for (SocialPhotoItem item : mPhotos) {
            if (!item.isSelected()) {
                return false;
            }
        }
        return true;
    }
}
