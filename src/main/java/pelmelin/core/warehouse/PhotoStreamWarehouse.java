/*
 * Loads a paged stream of photos from the server in one of two modes, nearby or popular, picked
 * once in the constructor, and keeps them in one list that the ad board also wraps. The first load
 * sends the stored gender and distance filters, replaces the list, and saves any filter values the
 * server sends back. Later loads add more pages. Popular pages are found by the base page counter,
 * and nearby pages by the server's next_page cursor. Like, dislike and report requests find a
 * photo by its index in the same list, and like changes are passed on to listeners that implement
 * PhotoStreamWarehouseListener.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IPhotoStreamPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;

public class PhotoStreamWarehouse<T extends IPhotoStreamPhoto> extends BasePaginatedWarehouse<T> {
    /**
     * Mode value given to the constructor. Only this and TYPE_POPULAR set a URL, ad board and
     * analytics label.
     */
    public static final int TYPE_NEARBY = 0;

    public static final int TYPE_POPULAR = 1;

    //Volley URLS
    private static final String URL = "photostream/";

    private static final String GA_LABEL_NEARBY = "Nearby";

    private static final String GA_LABEL_POPULAR = "Popular";

    /**
     * Session preference key for the gender filter. Reads default to -2, and then no gender
     * parameter is sent.
     */
    public static final String GENDER_KEY="photo_stream_gender";
    /**
     * Session preference key for the distance filter. Reads default to 100, and distance is sent
     * on every stream request.
     */
    public static final String DISTANCE_KEY="photo_stream_distance";

    private String gaLabel;

    private final ObjectBuilder<T> mBuilder;

    //Actual params
    private int mType;

    private String mUrl;

    private List<T> mPhotos;

    /**
     * Paging cursor, used only in nearby mode. Each nearby response overwrites it with next_page,
     * and optString gives "" when that key is missing, which makes canLoadMore return false.
     */
    private String mNextId = "0";

    private static final String URL_LIKE = "like/like/photo/";

    private static final String URL_DISLIKE = "like/dislike/photo/";

    private static final String URL_REPORT = "photoreport/add/";

    /**
     * Built over mPhotos itself, so the ad board works on the same list that the callbacks fill.
     */
    private ListAdBoard<T> mAdBoard;

    public PhotoStreamWarehouse(int type, ObjectBuilder<T> builder) {
        super();

        mType = type;
        mBuilder = builder;
        mPhotos = new ArrayList<T>();

        // The photo list must exist before this point because the ad board is handed that list.
        // With any other type, mUrl and mAdBoard stay null.
        if (mType == TYPE_NEARBY) {
            mUrl = URL + "nearby";
            mAdBoard = ListAdBoard.getInstance(mPhotos,mRecyclerViewAdapterNotifiable,ListAdBoardAddress.LIST_PHOTO_STREAM_NEARBY);
            gaLabel = GA_LABEL_NEARBY;
        } else if (mType == TYPE_POPULAR) {
            mUrl = URL + "popular";
            mAdBoard = ListAdBoard.getInstance(mPhotos,mRecyclerViewAdapterNotifiable,ListAdBoardAddress.LIST_PHOTO_STREAM_POPULAR);
            gaLabel = GA_LABEL_POPULAR;
        }
    }

    @Override
    protected void selfDestruct() {
        return;
    }

    @Override
    protected void performLoadMoreData() {
        // The analytics event carries the number of photos loaded so far, with 10 passed as the
        // sample argument.
        VLCoreApplication.getInstance().sendGAEventWithSample("PopularPhotos", "PhotoSeen", gaLabel, mPhotos.size(),10);
        int gender = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt(GENDER_KEY,-2);
        int distance = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt(DISTANCE_KEY,100);

        Map<String, String> params = new HashMap<String, String>();

        // The -2 marker means no filter, so the key is left out of the request entirely.
        if(gender != -2)
            params.put("gender",String.valueOf(gender));
        params.put("distance",String.valueOf(distance));


        // Popular pages are addressed by number, as in "photostream/popular/2". Nearby pages are
        // addressed by the server cursor, so a stored "abc" gives "photostream/nearby/abc".
        if(mType == TYPE_POPULAR)
            sendVolleyRequestToServer(Request.Method.GET, mUrl + "/" + getNextPage(), params, mLoadMoreDataCallback);
        else
            sendVolleyRequestToServer(Request.Method.GET, mUrl + "/" + mNextId, params, mLoadMoreDataCallback);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // The cursor is saved before appendData and onMoreDataLoaded run, so any later
            // canLoadMore check already sees the new value.
            if(mType == TYPE_NEARBY)
                mNextId = response.optString("next_page");
            appendData(mPhotos, response, "photos", mBuilder, cacheHit, cacheSameFlag,mAdBoard);
            onMoreDataLoaded();
        }
    };

    @Override

    protected void loadFirstPage(boolean cacheRetreived) {
        // Reads the same preferences as performLoadMoreData, so the first page and later pages use
        // the same filters.
        int gender = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt(GENDER_KEY,-2);
        int distance = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt(DISTANCE_KEY,100);

        Map<String, String> params = new HashMap<String, String>();

        if(gender != -2)
            params.put("gender",String.valueOf(gender));
        params.put("distance",String.valueOf(distance));

        // The first page uses the bare mode URL with no page or cursor segment.
        sendVolleyRequestToServer(Request.Method.GET, mUrl, params, mRefreshDataCallback, cacheRetreived);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            if(mType == TYPE_NEARBY)
                mNextId = response.optString("next_page");
            // A missing key keeps the stored filter: the no-filter marker (-2) and the default
            // distance (100) when none is stored.
            int sugg_gender = response.optInt("gender", VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt(GENDER_KEY,-2));
            int sugg_distance = response.optInt("distance", VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt(DISTANCE_KEY,100));
            // Writing the values back means the next request uses the server's suggested filters.
            // Without a suggestion, the values read above are written back unchanged.
            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putInt(GENDER_KEY,sugg_gender);
            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putInt(DISTANCE_KEY,sugg_distance);

            replaceData(mPhotos, response, "photos", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // After the list is replaced, the ad strategy's state is invalidated as a whole,
            // because it was built for the old contents.
            mAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mReportPhotoCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Both keys must be present and success must be true, or else the generic error string
            // is shown in place of the server's flash.
            if (!response.isNull("flash") && !response.isNull("success") && response.optBoolean("success"))
                displayFlash(response.optString("flash"));
            else
                displayFlash(R.string.error);
        }
    };


    /**
     * Reports the photo at the raw position; the answer's flash is shown.
     */
    public void reportPhoto(int photoPosition) {
        // An index outside the list throws IndexOutOfBoundsException here, because nothing catches
        // it, unlike in toggleLike.
        sendVolleyRequestToServer(Request.Method.GET, URL_REPORT + mPhotos.get(photoPosition).getId(), null, mReportPhotoCallback);
    }

    /**
     * Whether to like or dislike is decided from the photo's liked state when this is called. The
     * local count and flag change only after the server answers with success "1". Listeners and
     * the adapter are told only when isTriggeredByAction is true. An out-of-range index is caught
     * below and does nothing.
     */
    public void toggleLike(final int photoPosition,final boolean isTriggeredByAction) {
        try {
            final IPhotoStreamPhoto userPhoto = mPhotos.get(photoPosition);

            if (userPhoto.isPhotoLiked()) {
                sendVolleyRequestToServer(Request.Method.GET, URL_DISLIKE + userPhoto.getId(), null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        // Here success is compared as the string "1", whereas the report callback
                        // reads it with optBoolean.
                        if (!response.isNull("flash") && !response.isNull("success") && response.optString("success").equals("1")) {
                            userPhoto.setLikeCount(userPhoto.getLikeCount() - 1);
                            userPhoto.setPhotoLiked(false);

                            if (isTriggeredByAction) {
                                notifyChanged(photoPosition);
                                forwardPhotoLikeToggled(photoPosition);
                            }
                        }
                    }
                });
                // This analytics event is sent as soon as the request is queued, whatever the
                // server later answers.
                VLCoreApplication.getInstance().sendGAEventWithSample("Photo_Like","Unliked","PopularPhotosScreen",1L,10);
            } else {
                sendVolleyRequestToServer(Request.Method.GET, URL_LIKE + userPhoto.getId(), null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        if (!response.isNull("flash") && !response.isNull("success") && response.optString("success").equals("1")) {
                            userPhoto.setPhotoLiked(true);
                            userPhoto.setLikeCount(userPhoto.getLikeCount() + 1);

                            if (isTriggeredByAction) {
                                notifyChanged(photoPosition);
                                forwardPhotoLikeToggled(photoPosition);
                            }
                        }
                    }
                });
                VLCoreApplication.getInstance().sendGAEventWithSample("Photo_Like","Liked","PopularPhotosScreen",1L,10);
            }
        }
        catch(IndexOutOfBoundsException e) {
            //TODO: solve in some other way maybe.
        }
    }

    /**
     * Scans the list for the first photo whose id equals photoId and adds count to its comment
     * count, so a negative count lowers it. If no id matches, nothing changes and nothing is
     * notified.
     */
    public void increaseCommentCount(final String photoId, int count) {
        for (int i = 0; i < mPhotos.size(); ++i) {
            IPhotoStreamPhoto userPhoto = null;

            userPhoto = mPhotos.get(i);


            if (userPhoto.getId().equals(photoId)) {
                userPhoto.setCommentCount(userPhoto.getCommentCount() + count);
                notifyChanged(i);
                break;
            }


        }
    }


    @Override
    public boolean isInitialized() {
        // Counts as initialized only once at least one photo is loaded, so a response with an
        // empty photos array leaves it uninitialized.
        return !mPhotos.isEmpty();
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public boolean canLoadMore() {

        // Popular mode uses the base class's page logic. Nearby mode can load more as long as the
        // cursor from the last response is not empty.
        if(mType == TYPE_POPULAR)
            return super.canLoadMore();

        else {
            return !mNextId.isEmpty();
        }
    }

    public void forwardPhotoLikeToggled(int position) {
        // Every listener receives the call only if it also implements
        // PhotoStreamWarehouseListener. Other listeners are skipped.
        for (WarehouseListener listener : mListeners)
            if (listener instanceof PhotoStreamWarehouseListener)
                ((PhotoStreamWarehouseListener) listener).onPhotoLikeToggled(position);
    }

    public static interface PhotoStreamWarehouseListener {
        void onPhotoLikeToggled(int position);
    }




}
