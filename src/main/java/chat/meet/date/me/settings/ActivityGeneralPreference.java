/*
 * Runs the general settings screen: the activity hosts a preference fragment, and the fragment
 * turns taps on settings into server requests, dialogs, shares or new screens. A preference key
 * passed in the start intent is handed to the fragment, which opens that entry at once. When the
 * username or password dialogs report a change, the activity saves the new login through a Smart
 * Lock interceptor. After a username change, every save outcome then removes the credential stored
 * under the old name. Logout clears the Facebook SDK session before the server logout call, and
 * the server reply triggers the app-wide logout.
 */
package chat.meet.date.me.settings;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.blockedusers.BlockedUsersDatemeActivity;
import chat.meet.date.me.core.dialog.DialogChangeEmail;
import chat.meet.date.me.core.dialog.DialogChangePassword;
import chat.meet.date.me.core.dialog.DialogChangeUsername;
import chat.meet.date.me.core.dialog.DialogDeleteProfile;
import chat.meet.date.me.core.dialog.DialogFeedback;
import chat.meet.date.me.core.dialog.DialogFlash;
import chat.meet.date.me.core.dialog.DialogLogoutConfirmation;
import chat.meet.date.me.core.dialog.LogoutDialog;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.main.FeedbackFragment;
import chat.meet.date.me.utils.SmartLockEventHelper;
import chat.meet.date.me.utils.SmartLockManager;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import tr.com.pelmelin.support.helper.smartlock.SmartLockInterceptor;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLCorePreferenceFragment;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.util.PublishedMarketOptions;
import pelmelin.core.volley.CustomJsonRequest;

/**
 * Takes the credential callbacks for both the password and username dialogs. The fields
 * mSmartLockInterceptor and mSmartLockUsernameToRemove carry state from a save request to the
 * removal that follows it.
 */
public class ActivityGeneralPreference extends ActivityBasePreference implements DialogChangePassword.ChangePasswordListener,
        DialogChangeUsername.ChangeUsernameListener, SmartLockInterceptor.SmartLockCredentialSaveListener,
        SmartLockInterceptor.SmartLockInterceptorInternalListener, SmartLockInterceptor.SmartLockCredentialRemoveListener {

    /**
     * Names both the intent extra and the fragment argument that hold the preference key to open
     * when the screen starts.
     */
    public static final String ARG_EXTRA_KEY = "key";
    /**
     * Built in onCreate and used for every save and remove, so any method that reaches it runs
     * after onCreate.
     */
    private SmartLockInterceptor mSmartLockInterceptor;
    /**
     * Holds the old username between onUsernameChanged and the save outcome; null means no removal
     * is pending.
     */
    private String mSmartLockUsernameToRemove;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar();
        setTitle(R.string.settings);
        Intent startIntent = getIntent();
        // A missing intent or a missing extra leaves key null, so the fragment opens no entry on
        // its own.
        String key = null;
        if (startIntent != null)
            key = startIntent.getStringExtra(ARG_EXTRA_KEY);
        getFragmentManager().beginTransaction().replace(R.id.content_frame,//content_frame
                FragmentGeneralPreference.newInstance(key)).commit();

        // The activity registers itself for save, remove and internal callbacks, and each Smart
        // Lock operation gets a 5000 ms timeout.
        mSmartLockInterceptor = new SmartLockInterceptor.Builder(this)
                .setCredentialSaveListener(this)
                .setCredentialRemoveListener(this)
                .setTimeoutMs(5000)
                .setSmartLockInternalListener(this).build();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A language change elsewhere sets this session flag. The flag is cleared before the
        // restart so the relaunched copy does not restart again, and the screen is rebuilt with
        // the new language resources.
        if (DateMeApplication.getInstance().getSessionSharedPreferencesManager().getBoolean("languageChange", false)) {
            DateMeApplication.getInstance().getSessionSharedPreferencesManager().putBoolean("languageChange", false);
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the interceptor, which needs it to finish save prompts that it
        // resolved through another activity.
        mSmartLockInterceptor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCredentialSaved(boolean alreadySaved) {
        // Only when alreadySaved is true does this close the user-save phase opened in
        // onCredentialSaveResult.
        if (alreadySaved)
            SmartLockEventHelper.endSaveUser();

        // Each save outcome (saved, failed, rejected, cancelled) goes on to drop the old
        // username's credential, so a rename never keeps both entries.
        performRemoveSmartLockAccount();
    }

    @Override
    public void onCredentialSaveFailed() {
        performRemoveSmartLockAccount();
    }

    @Override
    public void onCredentialSaveRejected() {
        SmartLockEventHelper.endSaveUser();
        SmartLockEventHelper.onUserRejectedSave();
        performRemoveSmartLockAccount();
    }

    @Override
    public void onCredentialSaveCancelled() {
        // A cancellation is logged, but this path does not close the user-save phase.
        SmartLockEventHelper.onUserCancelledSave();
        performRemoveSmartLockAccount();
    }

    @Override
    public void onCredentialRemoveResult(Status result) {
        // Closes the phase opened by beginRemove in performRemoveSmartLockAccount.
        SmartLockEventHelper.endRemove();
    }

    @Override
    public void onCredentialRemoveFailed() {

    }

    @Override
    public void onCredentialRemoveCancelled() {
        SmartLockEventHelper.onUserCancelledRemove();
    }

    /**
     * Does nothing unless onUsernameChanged stored an old name, so a password change alone removes
     * nothing.
     */
    protected void performRemoveSmartLockAccount() {
        if (mSmartLockUsernameToRemove != null) {
            SmartLockEventHelper.beginRemove();
            mSmartLockInterceptor.removeCredential(mSmartLockUsernameToRemove);
            // Clearing the field after the request keeps a later save outcome from removing the
            // same credential a second time.
            mSmartLockUsernameToRemove = null;
        }
    }

    @Override
    public void onPasswordChanged(String userName, String newPassword, String name, String photoUrl) {
        // When Smart Lock is off, the change is applied on the server only and no credential is
        // touched.
        if (SmartLockManager.isSmartLockEnabled()) {
            SmartLockEventHelper.beginSaveSystem();
            // Saves under the same username, which replaces the stored password for that account.
            mSmartLockInterceptor.saveCredential(new Credential.Builder(userName).setPassword(newPassword).setName(name)
                    .setProfilePictureUri(Uri.parse(photoUrl)).build());
        }
    }

    @Override
    public void onUsernameChanged(String oldUsername, String newUsername, String password, String name, String photoUrl) {
        if (SmartLockManager.isSmartLockEnabled()) {
            SmartLockEventHelper.beginSaveSystem();
            // Stored before the save starts, so whichever save callback arrives can remove the old
            // entry.
            mSmartLockUsernameToRemove = oldUsername;
            mSmartLockInterceptor.saveCredential(new Credential.Builder(newUsername).setPassword(password).setName(name)
                    .setProfilePictureUri(Uri.parse(photoUrl)).build());
        }
    }

    @Override
    public void onCredentialRequestResult(CredentialRequestResult result) {

    }

    @Override
    public void onCredentialSaveResult(Result credentialResult) {
        // Closes the system-save phase begun before saveCredential.
        SmartLockEventHelper.endSaveSystem();
        if (!credentialResult.getStatus().isSuccess()) {
            Status status = credentialResult.getStatus();
            // A failed status that has a resolution means the user is asked to confirm, so the
            // user-save phase starts. It ends in onCredentialSaved or onCredentialSaveRejected.
            if (status.hasResolution())
                SmartLockEventHelper.beginSaveUser();
        }
    }

    @Override
    public void onCredentialRemoved() {

    }

    @Override
    public void onSmartLockConnectionFailed(ConnectionResult connectionResult) {
        SmartLockEventHelper.onConnectionFailure();
    }

    @Override
    public void onNonFatalException(Exception e) {

    }

    /**
     * Builds its items from R.xml.pref_general and handles taps by key. For most items the work
     * happens in the server callbacks below, which run after the request completes.
     */
    public static class FragmentGeneralPreference extends VLCorePreferenceFragment
            implements DialogDeleteProfile.DeleteProfileConfirmedListener,
            DialogLogoutConfirmation.LogoutConfirmedListener {

        /**
         * Handles the reply to the panel/logout request sent by onLogoutConfirmed.
         */
        CustomJsonRequest.JsonRequestListener<JSONObject> logoutCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // A session_id in the reply replaces the stored one before the app-wide logout
                // runs.
                if (response.has("session_id"))
                    DateMeApplication.getInstance().getSessionSharedPreferencesManager().setSessionId(response.optString("session_id"));
                VLEventLogger.onLogout();
                VLCoreApplication.getInstance().logout();
            }
        };

        /**
         * The server may refuse the rename with a flash message; the dialog opens only when no
         * message is given.
         */
        CustomJsonRequest.JsonRequestListener<JSONObject> changeUsernameCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse, boolean cacheHit, boolean cacheSameFlag) {
                String errorFlash = jsonResponse.optString("flash");
                // optString gives "" for a missing key and the text "null" for a JSON null, so
                // both count as no message.
                if (!TextUtils.isEmpty(errorFlash) && !errorFlash.equals("null")) {
                    DateMeUtils.showToast(getActivity(), errorFlash);
                } else {
                    openChangeUsernameDialog();
                }

                // Re-enables the screen in every case; the tap handler disabled it before sending
                // the request.
                enablePreferences();
            }
        };

        CustomJsonRequest.JsonRequestListener<JSONObject> changeEmailCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse, boolean cacheHit, boolean cacheSameFlag) {
                // The dialog opens only when "confirmed" is present and not null.
                if (jsonResponse.has("confirmed") && !jsonResponse.isNull("confirmed")) {
                    // No dialog is shown while the activity is detached or finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        boolean isConfirmed = jsonResponse.optBoolean("confirmed");
                        String userEmail = jsonResponse.optString("user_email");
                        openChangeEmailDialog(isConfirmed, userEmail);
                    }
                }

                // Runs even when no dialog opens, which undoes the disablePreferences call made
                // when the item was tapped.
                enablePreferences();
            }
        };

        /**
         * Handles the reply to deleteprofile/dateme_request. A JSON null or missing flash ends the
         * handler with no message. When success is true the flash is shown in a dialog, and
         * otherwise it is shown as a toast.
         */
        private CustomJsonRequest.JsonRequestListener<JSONObject> mDeleteProfileCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                if (response.isNull("flash"))
                    return;

                // A missing success counts as false. For example, {"flash":"x"} shows x as a long
                // toast.
                boolean success = response.optBoolean("success", false);
                if (success) {
                    String flash = response.optString("flash");
                    displayFlashDialog(flash);
                } else {
                    // The toast needs a context, so it is skipped once the fragment has left its
                    // activity.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), response.optString("flash"),
                                Toast.LENGTH_LONG).show();
                }
            }
        };

        /**
         * With a null key no arguments are set, and onCreate then opens nothing.
         */
        public static Fragment newInstance(String key) {
            Fragment fragment = new FragmentGeneralPreference();
            if (key != null) {
                Bundle args = new Bundle();
                args.putString(ARG_EXTRA_KEY, key);
                fragment.setArguments(args);
            }

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The item lookups below need this XML loaded first. findPreference returns null for
            // keys it does not hold.
            addPreferencesFromResource(R.xml.pref_general);

            Preference about = findPreference("about_app");
            // The summary is the about text followed by a space and the app version.
            about.setSummary(getResources().getString(R.string.about_app_summary) + " " + DateMeUtils.getVersion(getActivity()));

            //Disable rate us for not googleplay market
            if (PublishedMarketOptions.getPublishedMarket() != PublishedMarketOptions.PublishMarket.GOOGLEPLAY) {
                // Expects the third entry of the screen to be the category that holds rate_us. The
                // same index is used for share_with_friends and like_us.
                PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().getPreference(2);
                preferenceCategory.removePreference(findPreference("rate_us"));
            }
            // Runs after the rate_us removal and before any start key is opened, so the items the
            // session hides never appear.
            toggleOtherSettingsCategory();

            String key = null;
            if (getArguments() != null)
                key = getArguments().getString(ARG_EXTRA_KEY);

            // A key from the start intent is handled as if the user had tapped that item.
            if (key != null)
                openPreference(key);
        }

        /**
         * Returns true for keys it handles and false for others, which lets both the tree click
         * and openPreference fall back for unknown keys.
         */
        public boolean onPreferenceTreeClick(String key) {
            switch (key) {
                case "change_username":
                    // The screen stays disabled until changeUsernameCallback runs, which blocks
                    // repeated taps while the request is in flight.
                    disablePreferences();
                    sendVolleyRequestToServer(Request.Method.GET, "profile/change_username", null, changeUsernameCallback);
                    break;
                case "change_password":
                    openChangePasswordDialog();
                    break;
                case "change_email":
                    disablePreferences();
                    sendVolleyRequestToServer(Request.Method.GET, "profile/change_email", null, changeEmailCallback);
                    break;
                case "share_with_friends":

                    Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    mailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    mailIntent.setType("text/plain");
                    // The invitation joins greeting, current username, invite lines, a store link
                    // built from the package name, a site link and a signature, with each part on
                    // its own line.
                    String inv_text = getResources().getString(R.string.Hello) + "!\n"
                            + VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUsername() + " "
                            + getResources().getString(R.string.is_inviting_app) + "\n"
                            + getResources().getString(R.string.app_finds_new) + "\n"
                            + getResources().getString(R.string.registerIn10)
                            + "\nhttps://play.google.com/store/apps/details?id="
                            + DateMeUtils.getPackageName(getActivity()) + "\nhttp://datingapp.example/" + "\n"
                            + getResources().getString(R.string.thank_you) + ",\n" + getResources().getString(R.string.app_team) + ".";

                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dateway");
                    mailIntent.putExtra(Intent.EXTRA_TEXT, inv_text);
                    startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.share_via)));

                    // The share chooser does not wait for the user, so the screen is enabled as
                    // soon as it opens.
                    enablePreferences();
                    break;
                case "feedback":
                    final DialogFeedback alert = new DialogFeedback();
                    alert.show(getFragmentManager(), "feedback");
                    break;
                case "give_feedback":
                    // The cast requires the host to be a FragmentActivity. The feedback fragment
                    // replaces this list in the same content frame.
                    getActivity().setTitle(R.string.feedback);
                    ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, FeedbackFragment.newInstance()).commit();
                    break;
                case "privacy_policy":
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://datingapp.example/home/privacy_policy")));
                    break;
                case "terms_of_service":
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://datingapp.example/home/terms_of_service")));
                    break;
                case "logout":
                    // When the session flag IsSteppedRegisterOn is true, LogoutDialog is shown;
                    // otherwise the standard confirmation is used. In both cases this fragment is
                    // the dialog's listener.
                    if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getBoolean("IsSteppedRegisterOn", false)) {
                        LogoutDialog logoutDialog = new LogoutDialog();
                        logoutDialog.setListener(this);
                        logoutDialog.show(getFragmentManager(), "logout_confirmation");
                    } else {
                        displayLogoutConfirmationDialog();
                    }
                    break;
                case "delete_profile":
                    displayDeleteProfileDialog();
                    break;
                // Keys not listed here include the sub-screen keys that openPreference handles.
                default:
                    return false;
            }

            return true;
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Keys handled above consume the click; all others get the default preference
            // behaviour.
            if (onPreferenceTreeClick(preference.getKey()))
                return true;

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        private void openPreference(String preferenceKey) {
            // Tap actions are tried first, so a start key such as logout behaves exactly like a
            // tap.
            if (onPreferenceTreeClick(preferenceKey))
                return;

            // The sub-screen intents below need the activity as their context.
            if (getActivity() == null)
                return;

            // An unknown key falls through every case, so nothing opens.
            switch (preferenceKey) {
                case "privacy_settings":
                    startActivity(new Intent(getActivity(), ActivityPrivacyPreference.class));
                    break;
                case "notification_settings":
                    startActivity(new Intent(getActivity(), ActivityAppNotificationPreference.class));
                    break;
                case "email_notification_settings":
                    startActivity(new Intent(getActivity(), ActivityEmailNotificationPreference.class));
                    break;
                case "blocked_user":
                    startActivity(new Intent(getActivity(), BlockedUsersDatemeActivity.class));
                    break;
                case "regional_settings":
                    startActivity(new Intent(getActivity(), ActivityRegionalPreferences.class));
                    break;
            }
        }

        private void openChangeEmailDialog(boolean isConfirmed, String userEmail) {
            DialogChangeEmail dialog = DialogChangeEmail.newInstance(isConfirmed, userEmail);
            dialog.show(getFragmentManager(), "change_email");
        }

        private void openChangeUsernameDialog() {
            DialogChangeUsername changeUsernameDialog = new DialogChangeUsername();
            changeUsernameDialog.show(getFragmentManager(), "change_username");
        }

        private void openChangePasswordDialog() {
            DialogChangePassword changePasswordDialog = new DialogChangePassword();
            changePasswordDialog.show(getFragmentManager(), "change_password");
        }

        private void displayDeleteProfileDialog() {
            DialogDeleteProfile dialog = new DialogDeleteProfile();
            // This fragment becomes the listener, so confirming reaches onDeleteProfileConfirmed.
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "delete_profile");
        }

        private void displayLogoutConfirmationDialog() {
            DialogLogoutConfirmation dialog = new DialogLogoutConfirmation();
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "logout_confirmation");
        }

        @Override
        public void onDeleteProfileConfirmed() {
            // The confirmed deletion is sent as a GET, and mDeleteProfileCallback shows the
            // server's flash reply.
            sendVolleyRequestToServer(Request.Method.GET, "deleteprofile/dateme_request", null, mDeleteProfileCallback);
        }

        private void displayFlashDialog(String flash) {
            DialogFlash dialog = DialogFlash.newInstance(getString(R.string.delete_profile),
                    flash, getString(R.string.ok));
            dialog.show(getFragmentManager(), "flash_dialog");
        }

        @Override
        public void onLogoutConfirmed() {
            disablePreferences();
            // The Facebook SDK token and login state are cleared on the device before the server
            // call. The server reply then runs logoutCallback.
            AccessToken.setCurrentAccessToken(null);
            LoginManager.getInstance().logOut();

            sendVolleyRequestToServer(Request.Method.GET, "panel/logout", null, logoutCallback);
        }

        private void toggleOtherSettingsCategory() {
            VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();

            // Both flags default to true, so an item is removed only when the session stores false
            // for it.
            if (!prefManager.getBoolean("show_share_with_friends", true)) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().getPreference(2);
                preferenceCategory.removePreference(findPreference("share_with_friends"));
            }

            if (!prefManager.getBoolean("show_like_us", true)) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().getPreference(2);
                preferenceCategory.removePreference(findPreference("like_us"));
            }
        }
    }
}
