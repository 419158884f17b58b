/*
 * Holds a user's photo list, kept in mPhotos, and the photo actions that change it. The same list
 * backs two ad boards, one for the recycler adapter and one for the pager adapter. Likes go
 * through PhotoLikeHelper. Delete and set-as-profile send GET requests, and their callbacks show
 * the server's flash message and refresh the profile warehouse on success. Listeners that
 * implement PhotosWarehouseListener are also told when a like is toggled or a photo is deleted.
 */
package pelmelin.core.warehouse;

import android.text.TextUtils;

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
import pelmelin.core.model.IUserPhoto;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedViewPagerWarehouse;
import pelmelin.core.warehouse.base.PaginatedWarehouseListener;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.helper.PhotoLikeHelper;

public abstract class APhotosWarehouse<T extends IUserPhoto> extends BasePaginatedViewPagerWarehouse<T> {

    private static final String URL_DELETE_PHOTO = "photo/delete/";
    private static final String URL_SET_AS_PROFILE_PHOTO = "photo/set_profile/";

    /**
     * This list is shared with both ad boards, so any change here must be followed by a notify
     * call, or the adapters fall out of step.
     */
    protected final List<T> mPhotos = new ArrayList<>();
    protected final ListAdBoard<T> mAdBoard;
    protected final ListAdBoard<T> mPagerAdBoard;

    public APhotosWarehouse(final ListAdBoardAddress address, final ListAdBoardAddress pagerAddress) {
        mAdBoard = ListAdBoard.getInstance(mPhotos, mRecyclerViewAdapterNotifiable, address);
        mPagerAdBoard = ListAdBoard.getInstance(mPhotos, mPagerAdapterNotifiable, pagerAddress);
    }

    public List<T> getPhotos() {
        return mPhotos;
    }

    /**
     * rawPosition indexes mPhotos directly. When it is out of range, the whole data set is
     * re-notified so the views resync with the list.
     */
    public void toggleLike(final int rawPosition, boolean liked) {
        try {
            PhotoLikeHelper.toggleLike(this, mPhotos.get(rawPosition), liked, new PhotoLikeHelper.OnTogglePhotoLikeResponseListener() {
                @Override
                public void onSuccess(final String message) {
                    notifyChanged(rawPosition);
                    forwardPhotoLikeToggled(rawPosition);
                    if (!TextUtils.isEmpty(message)) {
                        displayFlash(message);
                    }
                }

                @Override
                public void onError(final String message) {
                    if (!TextUtils.isEmpty(message)) {
                        displayFlash(message);
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
        }
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mDeletePhotoCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response, final boolean cacheHit, final boolean cacheSameFlag) {
            // A missing flash message is treated as an error. A present one is shown whether or
            // not success is true.
            if (response.isNull("flash")) {
                displayFlash(R.string.error);
            } else {
                displayFlash(response.optString("flash"));
                if (response.optBoolean("success")) {
                    VLCoreApplication.getInstance().getProfileWarehouseFactory().refresh();
                }
            }
            // A rejected delete reloads the list from the server, so the photo shows again.
            if (!response.optBoolean("success")) {
                refreshData();
            }
        }
    };

    public void deletePhoto(int rawPosition) {
        try {
            // object_id is the logged-in user's id, not the photo id, which goes into the URL
            // path.
            final Map<String, String> params = new HashMap<>(1);
            params.put("object_id", VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId());
            // The id is read before the removal below, so the request still targets the right
            // photo. The photo is removed from the UI before the server answers.
            final String photoId = mPhotos.get(rawPosition).getId();
            mPhotos.remove(rawPosition);
            notifyRemoved(rawPosition);
            forwardPhotoDeleted(rawPosition);
            sendVolleyRequestToServer(Request.Method.GET, URL_DELETE_PHOTO + photoId, params, mDeletePhotoCallback);
        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
        }
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mSetAsProfilePhotoCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response, final boolean cacheHit, final boolean cacheSameFlag) {
            if (response.isNull("flash")) {
                displayFlash(R.string.error);
            } else {
                displayFlash(response.optString("flash"));
                VLCoreApplication.getInstance().getProfileWarehouseFactory().refresh();
            }
        }
    };

    /**
     * Unlike deletePhoto, an out-of-range position is not caught here.
     */
    public void setAsProfilePhoto(final int position) {
        final String photoId = mPhotos.get(position).getId();
        final String userId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
        // The URL has the form photo/set_profile/<photoId>/<userId>, with no query params.
        sendVolleyRequestToServer(Request.Method.GET, URL_SET_AS_PROFILE_PHOTO + photoId + "/" + userId, null, mSetAsProfilePhotoCallback);
    }

    /**
     * Only the first photo with a matching id is updated. A negative count lowers the total, and
     * an id that is not found changes nothing.
     */
    public void increaseCommentCount(final String photoId, final int count) {
        for (int index = 0; index < mPhotos.size(); index++) {
            T photo = mPhotos.get(index);
            if (photo.getId().equals(photoId)) {
                photo.setCommentCount(photo.getCommentCount() + count);
                notifyChanged(index);
                return;
            }
        }
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public ListAdBoard<T> getPagerAdBoard() {
        return mPagerAdBoard;
    }

    protected void forwardPhotoLikeToggled(final int rawPosition) {
        // Only listeners that also implement PhotosWarehouseListener receive this event.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof PhotosWarehouseListener) {
                ((PhotosWarehouseListener) listener).onPhotoLikeToggled(rawPosition);
            }
        }
    }

    protected void forwardPhotoDeleted(final int rawPosition) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof PhotosWarehouseListener) {
                ((PhotosWarehouseListener) listener).onPhotoDeleted(rawPosition);
            }
        }
    }

    public interface PhotosWarehouseListener extends PaginatedWarehouseListener {
        void onPhotoLikeToggled(int rawPosition);

        void onPhotoDeleted(int rawPosition);
    }
}
