package pelmelin.core.warehouse.helper;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.model.IFriendable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class FriendshipHelper {
    public static final String URL_ADD_FRIEND = "friend/add_request/";
    public static final String URL_CANCEL_REQUEST = "friend/delete_request/";
    public static final String URL_ACCEPT_REQUEST = "friend/confirm/";
    public static final String URL_REMOVE_FRIEND = "friend/del_friend/";

    /**
     * Status 0 means no relation, 1 friend, 2 incoming request and 3 outgoing request. Any other
     * value returns without a request or a callback. When waitServerResponse is false, the user is
     * updated and onSuccess(null) fires before the request, and failed responses undo the change.
     */
    public static <T extends IUserItem & IFriendable> void toggleFriendshipStatus(IVolleyProxy volleyProxy, final T user, final boolean waitServerResponse, final FriendshipHelper.OnToggleFriendshipResponseListener listener) {
        String url = null;
        switch (user.getFriendshipStatus()) {
            case 1:
                // Friend
                url = URL_REMOVE_FRIEND + user.getUserId();
                break;
            case 3:
                // Outgoing request
                url = URL_CANCEL_REQUEST + user.getUserId();
                break;
            case 2:
                // Incoming request
                url = URL_ACCEPT_REQUEST + user.getUserId();
                break;
            case 0:
                // No relation
                url = URL_ADD_FRIEND + user.getUserId();
                break;
            default:
                return;
        }

        // Saved before the early update so every failure branch can put both values back.
        final int oldFriedCount = user.getFriendCount();
        final int oldFriendShipStatus = user.getFriendshipStatus();

        // Update immediately unless waiting for the server response
        if (!waitServerResponse) {
            toggleFriendshipStatus(user);
            listener.onSuccess(null);
        }

        volleyProxy.sendVolleyRequestToServer(Request.Method.GET, url, null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean cacheHit, boolean cacheSameFlag) {
                // The checks run in order. A dialog takes precedence over the privacy and flash
                // checks.
                if (jsonObject.has("show_json_dialog")) {
                    // show_json_dialog exist
                    listener.onJsonDialogExist(jsonObject.optJSONObject("show_json_dialog"));

                    // When waiting for the server nothing was changed yet, so there is nothing to
                    // restore.
                    if (!waitServerResponse) {
                        // Restore the values changed before the request
                        user.setFriendCount(oldFriedCount);
                        user.setFriendshipStatus(oldFriendShipStatus);
                    }
                } else if (!jsonObject.isNull("privacy") && !jsonObject.optBoolean("privacy")) {
                    // Privacy error
                    if (!waitServerResponse) {
                        // Restore the values changed before the request
                        user.setFriendCount(oldFriedCount);
                        user.setFriendshipStatus(oldFriendShipStatus);
                    }

                    // Only an explicit privacy value of false gets here. The message is passed on
                    // only if flash is present.
                    if (!jsonObject.isNull("flash")) {
                        listener.onPrivacyError(jsonObject.optString("flash"));
                    }
                } else if (jsonObject.isNull("flash")) {
                    // flash is missing
                    listener.onError();

                    // A missing flash counts as a failure even when no other error field is set.
                    if (!waitServerResponse) {
                        // Restore the values changed before the request
                        user.setFriendCount(oldFriedCount);
                        user.setFriendshipStatus(oldFriendShipStatus);
                    }
                } else {
                    // The request is successful

                    if (waitServerResponse) {
                        // Update the friendship if request is successful
                        toggleFriendshipStatus(user);
                        // In the early-update path onSuccess already fired with null, so it is
                        // called here only when waiting.
                        listener.onSuccess(jsonObject.optString("flash"));
                    }
                }
            }
        });
    }

    /**
     * Toggle friendship status.
     * An outgoing request can only be canceled.
     * Change the value of friendCount when a request is accepted or a friend is removed.
     *
     * @param user user to change the values
     */
    private static <T extends IUserItem & IFriendable> void toggleFriendshipStatus(T user) {
        switch (user.getFriendshipStatus()) {
            case 3:
                // Canceled the request
                user.setFriendshipStatus(0);
                break;
            case 2:
                // Accepted the request
                user.setFriendCount(user.getFriendCount() + 1);
                user.setFriendshipStatus(1);
                break;
            case 1:
                // Removed the friend
                user.setFriendCount(user.getFriendCount() - 1);
                user.setFriendshipStatus(0);
                break;
            case 0:
                // Sent a request
                user.setFriendshipStatus(3);
                break;
        }
    }


    /**
     * onSuccess receives null for an early update and the server's flash text otherwise.
     */
    public interface OnToggleFriendshipResponseListener {
        void onJsonDialogExist(JSONObject jsonObject);

        void onError();

        void onPrivacyError(String message);

        void onSuccess(String message);
    }
}
