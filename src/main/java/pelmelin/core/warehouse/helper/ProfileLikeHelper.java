package pelmelin.core.warehouse.helper;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.ILikeable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class ProfileLikeHelper {

    /**
     * Toggle Like
     *
     * @param volleyProxy   The VolleyProxy
     * @param userItem      the Likeable UserItem
     * @param waitForServer update only after a successful server response
     * @param listener      ToggleLikeResponseListener
     */
    public static <T extends ILikeable & IUserItem> void toggleLike(IVolleyProxy volleyProxy, final T userItem, final boolean waitForServer, final OnToggleLikeResponseListener listener) {
        // The URL is chosen from the liked state before any local toggle.
        final String url = userItem.isLiked() ? "like/dislike/user/" + userItem.getUserId() : "like/like/user/" + userItem.getUserId();

        // Update immediately unless waiting for the server response
        if (!waitForServer) {
            // isRestore is false, so the user's action is logged to analytics.
            toggleLike(userItem, false);
            listener.onSuccess(null);
        }

        volleyProxy.sendVolleyRequestToServer(Request.Method.GET, url, null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean cacheHit, boolean cacheSameFlag) {
                if (jsonObject.has("show_json_dialog")) {
                    // show_json_dialog exist
                    listener.onJsonDialogExist(jsonObject.optJSONObject("show_json_dialog"));

                    if (!waitForServer) {
                        // Restore the value changed before the request
                        toggleLike(userItem, true);
                    }
                } else if (jsonObject.optInt("success") != 1) {
                    // Request failed
                    if (!waitForServer) {
                        // Restore the value changed before the request
                        toggleLike(userItem, true);
                    }

                    // optInt gives 0 for a missing or non-numeric success, so such responses count
                    // as failures. A missing flash is passed as null here, while the success path
                    // gets "".
                    listener.onError(jsonObject.optString("flash", null));
                } else {
                    if (waitForServer) {
                        toggleLike(userItem, false);
                        // optString gives "" when flash is absent.
                        listener.onSuccess(jsonObject.optString("flash"));
                    }
                }
            }
        });
    }

    /**
     * Toggle Like Status
     *
     * @param userItem      the user item from the IUserItem and ILikeable objects
     * @param isRestore     if true, the change restores a previous state and no analytics event is sent
     */
    public static <T extends ILikeable & IUserItem> void toggleLike(T userItem, boolean isRestore) {
        // Each call flips the flag and moves the count by exactly one, e.g. liked with 5 becomes
        // unliked with 4. Two calls return to the starting state.
        if (userItem.isLiked()) {
            userItem.setLiked(false);
            userItem.setLikeCount(userItem.getLikeCount() - 1);
            if (!isRestore) {
                VLCoreApplication.getInstance().sendGAEventWithSample("Profile_Like", "Unliked", "Profile", 1L, 10);
            }
        } else {
            userItem.setLiked(true);
            userItem.setLikeCount(userItem.getLikeCount() + 1);
            if (!isRestore) {
                VLCoreApplication.getInstance().sendGAEventWithSample("Profile_Like", "Liked", "Profile", 1L, 10);
            }
        }
    }

    /**
     * onSuccess receives null for an early update and the server's flash text otherwise.
     */
    public interface OnToggleLikeResponseListener {
        void onJsonDialogExist(JSONObject jsonObject);

        void onError(String info);

        void onSuccess(String info);
    }
}
