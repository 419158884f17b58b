/*
 * Wraps the video chat server endpoints as stateless static calls through the shared default
 * VolleyProxy, each reacting only inside its response callback. Starting a direct call posts the
 * callee to one endpoint and, on success, opens the call screen as caller; checkCall asks whether
 * a call is waiting and opens the same screen as callee. The random call flow chains requests:
 * changeSearchCriteria re-requests the entry, and the entry hands over to checkCall when the
 * server reports a waiting call. Translation and event reporting are plain posts, and event
 * reporting and search cancelling ignore both responses and errors.
 */
package chat.meet.date.me.videochat.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.videochat.VideoChatRandomCallListener;
import chat.meet.date.me.videochat.VideoChatTranslationListener;
import chat.meet.date.me.videochat.activities.VideoChatDirectCallActivity;
import chat.meet.date.me.videochat.dialogs.VideoChatCallFeedbackDialog;
import chat.meet.date.me.videochat.dialogs.VideoChatNotEnoughCoinsDialog;
import chat.meet.date.me.videochat.dialogs.VideoChatOnlineUsersDialog;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCalleeInfo;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCallerInfo;
import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class VideoChatHelper {

    /**
     * Posts only the callee id, so the server sees this as a call started from anywhere but a
     * profile.
     */
    public static void initiateCall(final View view, final Context context, int calleeId, final FragmentManager fragmentManager) {
        HashMap<String, String> params = new HashMap<>();
        params.put("callee_id", String.valueOf(calleeId));

        sendInitiateCallRequest(view, context, fragmentManager, "videochat/initiate_call", params);
    }

    /**
     * Same request as initiateCall plus from_profile=1, which tells the server the call started on
     * a profile screen.
     */
    public static void initiateCallFromProfile(final View view, final Context context, int calleeId, final FragmentManager fragmentManager) {
        HashMap<String, String> params = new HashMap<>();
        params.put("callee_id", String.valueOf(calleeId));
        params.put("from_profile", "1");

        sendInitiateCallRequest(view, context, fragmentManager, "videochat/initiate_call", params);
    }

    /**
     * Shared by both initiate methods: on success it closes the online users dialog and starts the
     * caller activity; on failure it picks the user feedback from the response's showDialog and
     * flash fields.
     */
    private static void sendInitiateCallRequest(final View view,
                                         final Context context,
                                         final FragmentManager fragmentManager,
                                         String url,
                                         HashMap<String, String> params) {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(com.android.volley.Request.Method.POST, url, params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object, boolean cacheHit, boolean cacheSameFlag) {
                // optBoolean yields false when the key is missing, so a response without success
                // takes the failure path.
                if (object.optBoolean("success")) {
                    try {
                        // The lookup and dismiss sit in their own try so that any exception there
                        // still lets the call activity start below.
                        VideoChatOnlineUsersDialog chatOnlineUsersDialog = (VideoChatOnlineUsersDialog) fragmentManager.findFragmentByTag("com.waplog.VideoChatOnlineUsersDialog");
                        if (chatOnlineUsersDialog != null) {
                            chatOnlineUsersDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                    VideoChatDirectCallerInfo info = VideoChatDirectCallerInfo.getCallInfo(object);

                    VideoChatDirectCallActivity.startAsCaller(context, info);
                } else {

                    // The view is only tested for null here: with a view the failure is shown as a
                    // dialog, without one as a toast.
                    if (view != null) {
                        if (object.optString("showDialog").equals("videoVip")) {
                            Bundle parameters = new Bundle();
                            parameters.putString("coming_from", "video_chat_offline_call");
                        } else if (object.optString("showDialog").equals("coin")) {
                            //request is not succeeded because user does not have enough coins
                            // display not enough coins dialog
                            VideoChatNotEnoughCoinsDialog.showDialog(fragmentManager, 0, object.optInt("userCoins"));
                        } else {
                            // Any other failure shows the server's flash text; optString gives an
                            // empty string when flash is absent.
                            VideoChatCallFeedbackDialog
                                    .newInstance(object.optString("flash"))
                                    .showDialog(fragmentManager);
                        }
                    } else {
                        // The toast appears only when the server sent a non-empty flash message;
                        // otherwise the failure passes silently.
                        if (object.optString("flash") != null && !object.optString("flash").isEmpty()) {
                            DateMeUtils.showToast(context, object.optString("flash"));
                        }
                    }
                }
            }
        });
    }

    /**
     * GET with no parameters; the callee screen opens only when success is true and data holds a
     * call.
     */
    public static void checkCall(final Context context) {
        HashMap<String, String> params = new HashMap<>();

        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET,
                "videochat/check_call",
                params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object, boolean cacheHit, boolean cacheSameFlag) {
                        if (object.optBoolean("success")) {
                            // isNull is true both for a missing key and for an explicit JSON null,
                            // so either means no waiting call.
                            if (!object.isNull("data")) {
                                try {
                                    // If the call info cannot be parsed, the JSONException is
                                    // caught and no screen is opened.
                                    VideoChatDirectCalleeInfo calleeInfo =
                                            VideoChatDirectCalleeInfo.getCallInfo(object.optJSONObject("data"));

                                    VideoChatDirectCallActivity.startAsCallee(context, calleeInfo);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Only the channel name and the text are sent; subChannel stays local and is passed back with
     * the result so the listener can tell which message was translated.
     */
    public static void sendMessageToTranslation(String callUUID, final String subChannel, String message, final VideoChatTranslationListener translationListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_channel_name", callUUID);
        params.put("translate", message);

        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(com.android.volley.Request.Method.POST, "videochat/translate", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // On failure the listener is never called, so callers get no error signal.
                if (response.optBoolean("success")) {
                    String translatedMessage = response.optString("translatedString");
                    translationListener.gotTranslation(subChannel, translatedMessage);
                }
            }
        });
    }

    /**
     * Reports a call event with the action label always set; other_id, video_channel_name and
     * rtm_channel_code are added only when non-empty.
     */
    public static void sendServerEvent(VideoChatServerEvent event, String otherUserId, String callUUID, String rtmChannelCode, HashMap<String, String> extraInfo) {
        HashMap<String, String> params = new HashMap<>();

        params.put("action", event.getLabel());
        if (!TextUtils.isEmpty(otherUserId)) {
            params.put("other_id", otherUserId);
        }
        if (!TextUtils.isEmpty(callUUID)) {
            params.put("video_channel_name", callUUID);
        }
        if (!TextUtils.isEmpty(rtmChannelCode)) {
            params.put("rtm_channel_code", rtmChannelCode);
        }

        // info is always sent: "{}" when extraInfo is null or empty, otherwise one string field
        // per entry, e.g. {reason=timeout} becomes {"reason":"timeout"}.
        JSONObject jsonObject = new JSONObject();

        if (extraInfo != null) {
            for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                }
            }
        }

        params.put("info", jsonObject.toString());

        // Both listeners are empty, so a lost or failed event is neither retried nor reported.
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(com.android.volley.Request.Method.POST,
                "videochat/event",
                params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        // We don't care about response
                    }
                },
                false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // We don't care about error response
                    }
                });
    }

    /**
     * Requests the random call entry; the listener gets onEntry only when no call is already
     * waiting for the user.
     */
    public static void randomVideoCallEntry(final VideoChatRandomCallListener randomCallListener, final Context context) {
        HashMap<String, String> params = new HashMap<>();

        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET,
                "videochat/entry",
                params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object, boolean cacheHit, boolean cacheSameFlag) {
                        // Throwable is caught around parsing and the listener call, so an
                        // exception from either reaches the listener as onEntryError.
                        try {
                            VideoChatRandomCallEntry callEntry = VideoChatRandomCallEntry.getEntryInfo(object);
                            // When a call is waiting, control passes to checkCall and the listener
                            // gets neither onEntry nor onEntryError.
                            if (callEntry.isHasWaitingCall()) {
                                // a call is already waiting for the user
                                VideoChatHelper.checkCall(context);
                            } else {
                                randomCallListener.onEntry(callEntry, false);
                            }

                        } catch (Throwable e) {
                            randomCallListener.onEntryError();
                        }
                    }
                });
    }

    /**
     * Cancels the random search with a GET carrying null params; the outcome is ignored.
     */
    public static void stopSearching() {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET,
                "videochat/cancel_search",
                null,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object, boolean cacheHit, boolean cacheSameFlag) {
                        // We don't care about response
                    }
                },
                false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // We don't care about error response
                    }
                });
    }

    /**
     * Posts only the gender preference as a decimal string, e.g. 2 becomes "2".
     */
    public static void changeSearchCriteria(int selectedGenderPreference,
                                             String flavorId,
                                             final VideoChatRandomCallListener randomCallListener,
                                             final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gender", String.valueOf(selectedGenderPreference));

        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(com.android.volley.Request.Method.POST,
                "videochat/change_search_criteria",
                params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object, boolean cacheHit, boolean cacheSameFlag) {
                        Log.d("VideoChatHelper", object.toString());
                        // Runs for any parsed response, success or not, so the entry is always
                        // reloaded; a network error goes to the empty error listener and the
                        // random call listener hears nothing.
                        randomVideoCallEntry(randomCallListener, context);
                    }
                },
                false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }
}
