/*
 * Keeps the logged-in user's session fields in one preferences file, each under a key read from a
 * string resource through the context given at construction. setSessionValues fetches the
 * application's shared instance and copies over only the fields a response contains, so an absent
 * field keeps its stored value, and each write commits at once. Getters read through get, which
 * turns a missing string into "". isUserLoggedIn tests the user id and the password together, and
 * clear wipes the file but writes back the session id it read first.
 */
package pelmelin.core.content;

import android.content.Context;

import org.json.JSONObject;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.app.VLCoreApplication;

/**
 * The logged-in user's session. Keys are the VLCoreSDK.string.shared_preferences_key_* strings, so
 * VLCoreSDK must be initialized before first use. String getters give "" when nothing is stored.
 */
public class SessionSharedPreferencesManager extends VLCoreSharedPrefManager {

    /**
     * Resolves resource ids into key strings; every getter and setter looks its key up again
     * through it.
     */
    private final Context mContext;

    public SessionSharedPreferencesManager(Context context, String name) {
        super(context, name);
        mContext = context;
    }

    /**
     * Stores the session of a login, register or social-connect response. Fields read (each only
     * when present): user_id, username, password, session_id, namesurname, profile_photo_url.
     */
    public static void setSessionValues(JSONObject response) {
        // Writes go to the application's shared manager, not to an instance the caller holds, so
        // the application object must exist before this runs.
        SessionSharedPreferencesManager manager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        // has decides, not the value: a field that is present is stored even when it is empty,
        // while an absent one leaves the old value.
        if (response.has("user_id")) {
            // The user id has no public setter, so this is the only place in this class that
            // writes it.
            manager.putString(manager.key(VLCoreSDK.string.shared_preferences_key_user_id), response.optString("user_id"));
        }
        if (response.has("username")) {
            manager.setUsername(response.optString("username"));
        }
        if (response.has("password")) {
            manager.setPassword(response.optString("password"));
        }
        if (response.has("session_id")) {
            manager.setSessionId(response.optString("session_id"));
        }
        if (response.has("namesurname")) {
            manager.setNameSurname(response.optString("namesurname"));
        }
        if (response.has("profile_photo_url")) {
            manager.setProfilePicture(response.optString("profile_photo_url"));
        }
    }

    private String key(int id) {
        return mContext.getString(id);
    }

    /**
     * The "" default lets callers call isEmpty without a null check; before any login, getUserId()
     * returns "".
     */
    private String get(int id) {
        return getString(key(id), "");
    }

    /**
     * A stored user id with no stored password counts as logged out.
     */
    public boolean isUserLoggedIn() {
        return !getUserId().isEmpty() && !getPassword().isEmpty();
    }

    public String getUserId() {
        return get(VLCoreSDK.string.shared_preferences_key_user_id);
    }

    public String getUsername() {
        return get(VLCoreSDK.string.shared_preferences_key_user_name);
    }

    public void setUsername(String username) {
        putString(key(VLCoreSDK.string.shared_preferences_key_user_name), username);
    }

    public String getPassword() {
        return get(VLCoreSDK.string.shared_preferences_key_password);
    }

    public void setPassword(String password) {
        putString(key(VLCoreSDK.string.shared_preferences_key_password), password);
    }

    public String getSessionId() {
        return get(VLCoreSDK.string.shared_preferences_key_session_id);
    }

    public void setSessionId(String sessionId) {
        putString(key(VLCoreSDK.string.shared_preferences_key_session_id), sessionId);
    }

    public String getNameSurname() {
        return get(VLCoreSDK.string.shared_preferences_key_name_surname);
    }

    public void setNameSurname(String nameSurname) {
        putString(key(VLCoreSDK.string.shared_preferences_key_name_surname), nameSurname);
    }

    public String getProfilePicture() {
        return get(VLCoreSDK.string.shared_preferences_key_profile_picture);
    }

    public void setProfilePicture(String url) {
        putString(key(VLCoreSDK.string.shared_preferences_key_profile_picture), url);
    }

    public String getGCMRegistrationId() {
        return get(VLCoreSDK.string.shared_preferences_key_gcm_registration_id);
    }

    public void setGCMRegistrationId(String registrationId) {
        putString(key(VLCoreSDK.string.shared_preferences_key_gcm_registration_id), registrationId);
    }

    public int getGCMVersionCode() {
        // Returns 0 when no version code has been stored.
        return getInt(key(VLCoreSDK.string.shared_preferences_key_gcm_version_code), 0);
    }

    public void setGCMVersionCode(int versionCode) {
        putInt(key(VLCoreSDK.string.shared_preferences_key_gcm_version_code), versionCode);
    }

    /**
     * Clears the session but keeps the session id: logout stores the server's fresh one just
     * before clearing.
     */
    @Override
    public void clear() {
        // Read before super.clear, which removes the id along with everything else; the next line
        // writes it back with a commit of its own.
        String sessionId = getSessionId();
        super.clear();
        setSessionId(sessionId);
    }
}
