/*
 * Builds a list of the signed-in user's Facebook photos through the Graph API and uploads a chosen
 * subset to the app's server by URL. loadFirstPage asks for me/albums, then issues one photos
 * request per album; each response appends items to the list shared with the ad board and fires a
 * refresh, and there are no further pages. The selection helpers read and set each item's selected
 * flag, and sendSelectedPhotos sends the flagged items. Missing tokens, unreadable Graph responses
 * and upload results reach only the first listener that implements
 * FacebookPhotosWarehouseListener.
 */
package pelmelin.core.warehouse;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.model.SocialPhotoItem;

public class FacebookPhotosWarehouse extends BasePaginatedWarehouse<SocialPhotoItem> {
    private ArrayList<SocialPhotoItem>mPhotos;
    private ListAdBoard<SocialPhotoItem> mAdBoard;

    /**
     * When set, isInitialized reports true even with no photos loaded.
     */
    private boolean cancelled;

    public FacebookPhotosWarehouse() {
        mPhotos = new ArrayList<>();
        mAdBoard = ListAdBoard.getInstance(mPhotos, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_FACEBOOK_PHOTOS);
    }

    @Override
    protected void loadFirstPage(boolean fromCache) {
        // With no current token the load stops, and listeners are asked for one.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest graphRequest = new GraphRequest(
                    accessToken,
                    "me/albums"
            );

            graphRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    try {
                        // A response without a JSON body or without a data array throws here and
                        // is handled by the outer catch as a permission failure.
                        JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
                        ArrayList<String> albumIds = new ArrayList<>();
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String albumId = jsonObject.getString("id");
                            albumIds.add(albumId);
                        }

                        // The list is cleared only once albums are found; with none, the old
                        // photos stay and a refresh is still reported.
                        if(!albumIds.isEmpty()) {
                            mPhotos.clear();
                            // One asynchronous request per album; each callback appends its photos
                            // and calls onDataRefreshed itself, so three albums yield three
                            // refreshes as their responses arrive.
                            for (String albumId : albumIds) {
                                Bundle params = new Bundle();
                                params.putString("fields", "id,picture,images");
                                GraphRequest photoRequest = new GraphRequest(
                                        accessToken,
                                        albumId + "/photos",
                                        params,
                                        HttpMethod.GET
                                );
                                photoRequest.setCallback(new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        try {
                                            JSONArray photoArray = response.getJSONObject().getJSONArray("data");
                                            for (int i = 0; i < photoArray.length(); i++) {
                                                JSONObject photoObject = (JSONObject) photoArray.get(i);
                                                String id = photoObject.getString("id");
                                                JSONArray images = photoObject.getJSONArray("images");
                                                String thumbnail = photoObject.getString("picture");
                                                boolean added = false;
                                                for (int j = 0; j < images.length(); j++) {
                                                    JSONObject image = (JSONObject) images.get(j);
                                                    // Prefers the first image variant with a height or
                                                    // width of exactly 960; given variants of 1280x960
                                                    // and 720x540, the first one is chosen.
                                                    if (image.getInt("height") == 960 || image.getInt("width") == 960) {
                                                        SocialPhotoItem item = new SocialPhotoItem();
                                                        item.setThumbnail(thumbnail);
                                                        item.setUrl(image.getString("source"));
                                                        item.setId(id);
                                                        mPhotos.add(item);
                                                        added = true;
                                                        break;
                                                    }
                                                }
                                                // With no 960 variant the first listed image is
                                                // used, and a photo without images is skipped.
                                                if (!added && images.length() > 0) {
                                                    SocialPhotoItem item = new SocialPhotoItem();
                                                    item.setThumbnail(thumbnail);
                                                    item.setUrl(((JSONObject) images.get(0)).getString("source"));
                                                    item.setId(id);
                                                    mPhotos.add(item);
                                                }
                                            }

                                            notifyDataSetChanged();
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().log("Facebook graphResponse=" + response);
                                            forwardPermissionDenied();
                                            return;
                                        }
                                        // Sets the next page to -1 after each album response;
                                        // performLoadMoreData has nothing to fetch in any case.
                                        setNextPage(-1);
                                        onDataRefreshed();
                                    }
                                });
                                photoRequest.executeAsync();
                            }
                        } else {
                            setInProgress(false);
                            onDataRefreshed();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log("Facebook graphResponse=" + response);
                        setInProgress(false);
                        forwardPermissionDenied();
                    }
                }
            });
            graphRequest.executeAsync();
        } else {
            // Progress is cleared here and again inside forwardAccessTokenRequired.
            setInProgress(false);
            forwardAccessTokenRequired();
        }
    }

    /**
     * Only the first matching listener is told, because the return stops the loop after it.
     */
    private void forwardAccessTokenRequired() {
        setInProgress(false);
        for(WarehouseListener listener: mListeners) {
            if(listener instanceof FacebookPhotosWarehouseListener) {
                ((FacebookPhotosWarehouseListener)listener).onAccessTokenRequired();
                return;
            }
        }
    }

    /**
     * Also called for any exception while reading a Graph response, not only for refused
     * permissions.
     */
    private void forwardPermissionDenied() {
        setInProgress(false);
        for(WarehouseListener listener: mListeners) {
            if(listener instanceof FacebookPhotosWarehouseListener) {
                ((FacebookPhotosWarehouseListener)listener).onPermissionDenied();
                return;
            }
        }
    }

    private void forwardOnPhotosUploaded(JSONObject response) {
        for(WarehouseListener listener: mListeners) {
            if(listener instanceof FacebookPhotosWarehouseListener) {
                ((FacebookPhotosWarehouseListener)listener).onPhotosUploaded(response);
                return;
            }
        }
    }

    @Override
    protected void performLoadMoreData() {
        // do nothing
    }

    @Override
    protected void selfDestruct() {
        // Destroys the instance held by the Facebook photos factory instead of removing an entry
        // keyed by id.
        VLCoreApplication.getInstance().getFacebookPhotosWarehouseFactory().destroy();
    }

    public ArrayList<SocialPhotoItem> getPhotos() {
        return mPhotos;
    }

    @Override
    public boolean isInitialized() {
        // A cancelled warehouse counts as initialized even with an empty list.
        return cancelled || !mPhotos.isEmpty();
    }

    @Override
    public ListAdBoard<SocialPhotoItem> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public String toString() {
        return super.toString() + ", mPhotos.size()=" + mPhotos.size();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Marks every loaded photo and redraws the whole list; clearAll does the reverse.
     */
    public void selectAll() {
        for (SocialPhotoItem socialPhotoItem : mPhotos) {
            socialPhotoItem.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        for (SocialPhotoItem socialPhotoItem : mPhotos) {
            socialPhotoItem.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectedAny() {
        for (SocialPhotoItem socialPhotoItem : mPhotos) {
            if (socialPhotoItem.isSelected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true for an empty list, since no item is unselected there, while isSelectedAny
     * returns false for it.
     */
    public boolean isSelectedAll() {
        for (SocialPhotoItem socialPhotoItem : mPhotos) {
            if (!socialPhotoItem.isSelected()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first selected photo in list order, or null when none is selected.
     */
    public SocialPhotoItem getHeadOfSelection() {
        for (SocialPhotoItem socialPhotoItem : mPhotos) {
            if (socialPhotoItem.isSelected()) {
                return socialPhotoItem;
            }
        }

        return null;
    }

    /**
     * Selected items get dense indices in list order, so picks at positions 0 and 3 are sent as
     * photo_url_0 and photo_url_1 with photo_count 2, and every source is facebook.
     */
    public void sendSelectedPhotos() {
        // upload photos by url from server
        // generate params
        int i=0;
        Map<String, String> params = new HashMap<>();
        for (SocialPhotoItem item : mPhotos) {
            if (item.isSelected()) {
                params.put("photo_url_" + i, item.getUrl());
                params.put("source_" + i, "facebook");
                params.put("source_id_" + i, item.getId());
                i++;
            }
        }
        params.put("photo_count", String.valueOf(i));

        sendVolleyRequestToServer(Request.Method.POST, "photo/upload_multiple_with_url", params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        // A non-empty flash counts as success: the upload is logged and the whole
                        // response goes to the listener. An empty or missing flash shows the
                        // generic error.
                        if(!TextUtils.isEmpty(response.optString("flash"))) {
                            VLEventLogger.onPhotoUploaded("Facebook");
                            forwardOnPhotosUploaded(response);
                        } else {
                            displayFlash(R.string.error);
                        }
                    }
                },
                false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures show the default error and log a failed Facebook
                        // upload.
                        defaultNetworkError();
                        VLEventLogger.onPhotoUploadError("Facebook");
                    }
                });
    }
}
