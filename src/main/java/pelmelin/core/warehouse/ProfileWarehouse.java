/*
 * Keeps one user's profile object in step with the server and passes the results of profile
 * actions to registered listeners. The constructor builds an empty user with owner flag, id and
 * username; loadFirstPage then fetches the profile by username, and mRefreshDataCallback either
 * merges the JSON into that user and marks the warehouse initialized, or shows the flash and
 * reports a profile error. Friendship, block and like toggles go through helper classes, while
 * status and profile edits post directly. Every callback mutates the same mUser instance, and the
 * private forward methods send each event only to listeners of the matching listener interface.
 */
package pelmelin.core.warehouse;

import android.text.TextUtils;

import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IJSONUpdatable;
import pelmelin.core.model.IPersonalInfo;
import pelmelin.core.model.IUpdatable;
import pelmelin.core.model.IUserProfile;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BaseWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.helper.BlockReportHelper;
import pelmelin.core.warehouse.helper.FriendshipHelper;
import pelmelin.core.warehouse.helper.ProfileBlockHelper;
import pelmelin.core.warehouse.helper.ProfileLikeHelper;

public class ProfileWarehouse<T extends IUserProfile & IJSONUpdatable & IUpdatable> extends BaseWarehouse<T> {
    private static final String URL_SET_AS_PROFILE_PHOTO = "photo/set_profile/";

    private String mUrl;
    /**
     * Created once in the constructor and never reassigned; refresh, status and edit responses all
     * change this same object in place, so callers holding getUser() see the updates.
     */
    private T mUser; // UserProfile

    /**
     * Becomes true only after the first response that is not a failure, and nothing shown resets
     * it, so later failed refreshes leave it true.
     */
    private boolean mInitialized;

    public ProfileWarehouse(String url, String userId, String username, ObjectBuilder<T> userBuilder) {
        mUrl = url;

        mUser = userBuilder.build(null);
        // The owner flag comes from comparing the given id with the session's user id, so with a
        // session id of "42" and userId "42" the profile is the owner's. userId must not be null,
        // because equals is called on it.
        mUser.setOwner(userId.equals(VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId()));
        mUser.setUserId(userId);
        mUser.setUsername(username);
    }

    public T getUser() {
        return mUser;
    }

    @Override
    protected void loadFirstPage(boolean sendServerRequest) {
        // The path is mUrl followed by the username, so with mUrl "profile/" and username "anna"
        // the GET goes to "profile/anna". The sendServerRequest argument is not used here, and
        // false is always passed on.
        sendVolleyRequestToServer(Method.GET, mUrl + mUser.getUsername(), null, mRefreshDataCallback, false);
    }

    @Override
    protected void selfDestruct() {
        // The factory is given this instance and its user id, matching how profile warehouses are
        // keyed.
        VLCoreApplication.getInstance().getProfileWarehouseFactory().destruct(this, mUser.getUserId());
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // A response counts as a failure only when "success" is present, not null, and reads
            // as "false". A missing key or "true" both take the update path.
            if (!response.isNull("success") && response.optString("success").equals("false")) {
                displayFlash(response.optString("flash"));
                // This also clears the in-progress state, and only the first
                // ProfileWarehouseListener is told.
                forwardProfileError();
            } else {
                mUser.update(response);
                // This is set before onDataRefreshed so that listeners reacting to the refresh
                // already see isInitialized() return true.
                mInitialized = true;

                onDataRefreshed();
            }
        }
    };

    /**
     * Without waiting, listeners are told at once with a null friendship value and onSuccess does
     * not notify them again. With waiting, they hear the server's friendship value on success.
     * Privacy errors, errors and JSON dialogs are forwarded in both modes.
     */
    public void toggleFriendship(final boolean waitServerResponse) {
        FriendshipHelper.OnToggleFriendshipResponseListener listener = new FriendshipHelper.OnToggleFriendshipResponseListener() {

            @Override
            public void onSuccess (String friendship){
                if (waitServerResponse) {
                    forwardFriendshipStatusChanged(friendship);
                }
            }

            @Override
            public void onPrivacyError (String friendship){
                forwardFriendshipStatusPrivacyError(friendship);
            }

            @Override
            public void onError () {
                forwardFriendshipStatusError();
            }

            @Override
            public void onJsonDialogExist (JSONObject jsonObject){
                forwardJsondialogReceived(jsonObject);
            }

        };

        FriendshipHelper.toggleFriendshipStatus(this, mUser, waitServerResponse, listener);
        if (!waitServerResponse) {
            // This runs after the helper call has been started, so listeners update before any
            // server answer arrives.
            forwardFriendshipStatusChanged(null);
        }
    }

    public void toggleBlock() {
        // Listeners are notified immediately after the helper is called, so block state is
        // reported before the server replies. Any server flash is shown by mBlockUserCallback.
        ProfileBlockHelper.toggleBlock(this, mUser, mBlockUserCallback);
        forwardBlockStatusChanged();
    }

    public void toggleLike(final boolean waitServerResponse) {

        // Works like toggleFriendship: listeners are notified at success only in waiting mode. A
        // non-empty server message is shown as a flash on both success and error.
        ProfileLikeHelper.toggleLike(this, mUser, waitServerResponse, new ProfileLikeHelper.OnToggleLikeResponseListener() {
            public void onSuccess (String message){
                if (waitServerResponse) {
                    forwardLikeStatusChanged();
                }

                if (!TextUtils.isEmpty(message)) {
                    displayFlash(message);
                }

            }

            @Override
            public void onError (String message){
                if (!TextUtils.isEmpty(message)) {
                    displayFlash(message);
                }
            }

            @Override
            public void onJsonDialogExist (JSONObject jsonObject){
                forwardJsondialogReceived(jsonObject);
            }

        });

        if (!waitServerResponse) {
                forwardLikeStatusChanged();
            }

        }


    public void toggleLike() {
        // Defaults to waiting for the server before listeners are told.
        toggleLike(true);
    }

    public void reportUser(String spam) {
        // The report goes through BlockReportHelper with this class's simple name, and
        // mReportUserCallback shows any flash the server returns.
        BlockReportHelper.blockReportUser(this, mUser.getUserId(), mUser.getUsername(), spam, true, ProfileWarehouse.this.getClass().getSimpleName(), mReportUserCallback);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mToggleFriendshipCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        public void onResponse(JSONObject jObj, boolean cacheHit, boolean cacheSameFlag) {
            String url = jObj.optString("flash");
            if (!TextUtils.isEmpty(url)) {
                displayFlash(url);
            }
        }
    };


    private CustomJsonRequest.JsonRequestListener<JSONObject> mReportUserCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        // Shows the server's flash text when it is non-empty. Nothing else about the report
        // changes local state.
        public void onResponse(JSONObject jObj, boolean cacheHit, boolean cacheSameFlag) {
            String url = jObj.optString("flash");
            if (!TextUtils.isEmpty(url)) {
                displayFlash(url);
            }


        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mBlockUserCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        // Only displays the flash. Local block state is handled by the helper, and listeners were
        // already told in toggleBlock.
        public void onResponse(JSONObject jObj, boolean cacheHit, boolean cacheSameFlag) {

            String url = jObj.optString("flash");
            if (!TextUtils.isEmpty(url)) {
                displayFlash(url);
            }


        }
    };

    /**
     * The local status changes only after the server answers, not optimistically. A null response
     * shows the generic error string and leaves the status unchanged.
     */
    public void updateStatus(final String status) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", status);
        map.put("ssave", "1");
        sendVolleyRequestToServer(Method.POST, "profile/change_status", map, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

                if (response != null) {

                    try {
                        displayFlash(response.optString("flash"));
                        // If the user has no personal info yet, this throws, the catch returns,
                        // and neither the status nor onDataRefreshed is applied after the flash.
                        mUser.getPersonalInfo().setStatus(status);
                        onDataRefreshed();
                    } catch (NullPointerException e) {
                        return;
                    }
                } else {
                    displayFlash(R.string.error);
                }
            }
        });
    }

    /**
     * The given object is stored as the user's personal info on any response, including one that
     * reports an error, and then refresh and profile-edited events go out in that order.
     */
    public void editUser(final IPersonalInfo object) {
        sendVolleyRequestToServer(Method.POST, "profile/profile_settings", object.toMap(), new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // the flash is shown only if present and stepped registration is off
                if (!response.isNull("flash") && !VLCoreApplication.getInstance().getSessionSharedPreferencesManager().
                        getBoolean("IsSteppedRegisterOn", false)) {
                    displayFlash(response.optString("flash"));
                }
                // Replaces the personal info object itself rather than copying fields, so later
                // changes to the caller's object show up in the profile.
                mUser.setPersonalInfo(object);
                onDataRefreshed();
                forwardProfileEdited();
            }
        });
    }

    private void forwardFriendshipStatusChanged(String friendship) {
        // Listeners of other types are skipped, so a plain WarehouseListener never receives
        // profile events.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ProfileWarehouseListener) {
                ((ProfileWarehouseListener) listener).onFriendshipStatusChanged(friendship);
            }
        }
    }

    private void forwardFriendshipStatusPrivacyError(String message) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ProfileWarehouseListener) {
                ((ProfileWarehouseListener) listener).onFriendshipStatusPrivacyError(message);
            }
        }
    }

    private void forwardFriendshipStatusError() {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ProfileWarehouseListener) {
                ((ProfileWarehouseListener) listener).onFriendshipStatusError();
            }
        }
    }

    private void forwardJsondialogReceived(JSONObject jsondialog) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ProfileWarehouseListener) {
                ((ProfileWarehouseListener) listener).onJsonDialogExist(jsondialog);
            }
        }
    }

    private void forwardBlockStatusChanged() {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ProfileWarehouseListener) {
                ((ProfileWarehouseListener) listener).onBlockStatusChanged();
            }
        }
    }

    private void forwardLikeStatusChanged() {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ProfileWarehouseListener) {
                ((ProfileWarehouseListener) listener).onLikeStatusChanged();
            }
        }
    }

    private void forwardProfileError() {
        // In-progress is cleared before listeners hear of the error, so they observe an idle
        // warehouse.
        setInProgress(false);
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ProfileWarehouseListener) {
                ((ProfileWarehouseListener) listener).onProfileError();
                // Stops after the first matching listener, so only one of several profile
                // listeners receives onProfileError.
                break;
            }
        }
    }

    private void forwardProfileEdited() {
        // ProfileWarehouseListener extends OwnerProfileWarehouseListener, so full profile
        // listeners receive onProfileEdited as well.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof OwnerProfileWarehouseListener) {
                ((OwnerProfileWarehouseListener) listener).onProfileEdited();
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", mUser.getUserId()=" + mUser.getUserId();
    }
}
