/*
 * Toggles a like on a photo, both on the photo object and on the server. The public toggleLike
 * picks the like or dislike path from the current liked flag. It then either applies the change at
 * once and reports success, or leaves the photo alone until the server answers. The response
 * handler undoes an early change on failure, or applies the change on success. The private
 * toggleLike flips the flag, moves the count by one and logs a sampled analytics event.
 */
package pelmelin.core.warehouse.helper;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IUserPhoto;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class PhotoLikeHelper {
    private static final String URL_LIKE = "like/like/photo/";
    private static final String URL_DISLIKE = "like/dislike/photo/";

    public static void toggleLike(IVolleyProxy volleyProxy, final IUserPhoto userPhoto, final boolean waitForServerResponse, final PhotoLikeHelper.OnTogglePhotoLikeResponseListener listener) {
        // The path must be chosen before the local flip, because the flip inverts isLiked.
        final String url = userPhoto.isLiked() ? URL_DISLIKE + userPhoto.getId() : URL_LIKE + userPhoto.getId();

        // Update immediately unless waiting for the server response
        if (!waitForServerResponse) {
            toggleLike(userPhoto);
            // This early success carries null info because the server has not replied yet.
            listener.onSuccess(null);
        }

        volleyProxy.sendVolleyRequestToServer(Request.Method.GET, url, null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean cacheHit, boolean cacheSameFlag) {
                // A dialog response calls no listener and neither keeps nor undoes anything, so an
                // early change stays in place and a waiting caller gets no callback.
                if (jsonObject.has("show_json_dialog")) {
                    // Responses with a dialog are ignored
                } else if (jsonObject.isNull("flash") || jsonObject.isNull("success") || !jsonObject.optString("success").equals("1")) {
                    if (!waitForServerResponse) {
                        // Undoing is just a second flip, so it also logs another analytics event.
                        toggleLike(userPhoto);
                    }
                    // optString gives "" when flash is absent.
                    listener.onError(jsonObject.optString("flash"));
                } else {
                    // In early-update mode there is nothing left to do, since the change was
                    // already applied and reported.
                    if (waitForServerResponse) {
                        toggleLike(userPhoto);
                        listener.onSuccess(jsonObject.optString("flash"));
                    }
                }
            }
        });
    }

    /**
     * Example: a liked photo with 5 likes becomes unliked with 4.
     */
    private static void toggleLike(IUserPhoto userPhoto) {
        if (userPhoto.isLiked()) {
            userPhoto.setLiked(false);
            userPhoto.setLikeCount(userPhoto.getLikeCount() - 1);
            VLCoreApplication.getInstance().sendGAEventWithSample("Photo_Like", "Unliked", "PhotoScreen", 1L, 10);
        } else {
            userPhoto.setLiked(true);
            userPhoto.setLikeCount(userPhoto.getLikeCount() + 1);
            VLCoreApplication.getInstance().sendGAEventWithSample("Photo_Like", "Liked", "PhotoScreen", 1L, 10);
        }
    }

    public interface OnTogglePhotoLikeResponseListener {
        void onError(String info);

        void onSuccess(String info);
    }

}
