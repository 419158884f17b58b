/*
 * Runs the random video chat flow. On creation it reads a list of disabled event labels from
 * persisted preferences, logs an entry event tagged with the launch source, then requests a random
 * call entry. When the entry arrives it is stored in the shared config singleton and the search
 * fragment is shown. Listener callbacks then swap the single container between search, match,
 * fake-match and call fragments, and callClosed goes back to searching rather than closing the
 * screen. Payment failure sends the user to the navigation screen, while a successful purchase
 * result restarts this screen with its own intent.
 */
package chat.meet.date.me.videochat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.videochat.VideoChatConfigProviderSingleton;
import chat.meet.date.me.videochat.VideoChatListener;
import chat.meet.date.me.videochat.VideoChatRandomCallListener;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.fragments.VideoChatCallFragment;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallFakeMatchFragment;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallMatchFragment;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallSearchFragment;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.pojos.VideoChatCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatFakeCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.VLCoreApplication;

public class VideoChatRandomCallActivity extends DateMeActivity implements VideoChatListener,
        VideoChatRandomCallListener {

    /**
     * Request codes for screens started for a result. Either code combined with RESULT_OK restarts
     * the screen in onActivityResult.
     */
    private static final int KEY_CODE_COIN_ACTIVITY = 13;
    private static final int KEY_CODE_SUBSCRIPTION_ACTIVITY = 12;

    private static final String KEY_SHOW_COIN = "coin";
    private static final String KEY_SHOW_VIDEO_VIP = "videoVip";
    /**
     * Used both as the intent extra key and as the property name on the VIDEO_CHAT_ENTERED event.
     */
    private static final String KEY_SOURCE = "source";
    private ArrayList<String> disabledEvents;

    /**
     * Any exception while building or starting the intent is caught and dropped, so the caller
     * gets no signal that the screen did not open.
     */
    public static void start(Context context,String source){
        try {
            Bundle bundle=new Bundle();
            bundle.putString(KEY_SOURCE,source);
            Intent intent =new Intent(context,VideoChatRandomCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }catch (Exception e){

        }
    }

    /**
     * Stores an empty string rather than no source. onCreate only skips logging when the source is
     * null, so this launch still sends VIDEO_CHAT_ENTERED with source "".
     */
    public static void start(Context context){
        try {
            Bundle bundle=new Bundle();
            bundle.putString(KEY_SOURCE,"");
            Intent intent =new Intent(context,VideoChatRandomCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }catch (Exception e){
        }
    }
    /**
     * Unlike the start overloads, this path catches nothing, so a failure to launch reaches the
     * caller. The new-task flag is still set.
     */
    public static void startActivity(Activity activity,String source) {
        activity.startActivity(getStartIntent(activity,source));
    }
    /**
     * The empty finally block catches nothing, so any exception goes straight to the caller.
     */
    public static Intent getStartIntent(Context context,String source) {
        try {
            Bundle bundle=new Bundle();
            bundle.putString(KEY_SOURCE,source);
            Intent intent =new Intent(context,VideoChatRandomCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            return intent;
        }
        finally {
        }
    }

    @Override
    public void onExtractExtras(Intent extras) {

        super.onExtractExtras(extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_fragment_wrapper_with_appbar_bottom_navigation);
        setTitle(R.string.video_chat_title);

        // The preference holds a JSON array of event labels. For example, a stored value of
        // ["x","y"] yields a list of two. An empty string leaves disabledEvents null. Invalid JSON
        // is swallowed and leaves the list empty but non-null.
        String disabledEventsString = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getString("disabled_video_chat_events", "");

        if (!disabledEventsString.equals("")) {
            disabledEvents = new ArrayList<>();
            try {
                JSONArray json = new JSONArray(disabledEventsString);
                for (int i = 0; i < json.length(); i++) {
                    disabledEvents.add(json.getString(i));
                }
            } catch (JSONException ignore) {
            }
        }

        // The entry event is sent only when there are extras, the event is not disabled, and the
        // source extra is non-null. startActivity with a null source passes the first test but
        // skips the send.
        if (getIntent().getExtras() != null) {
            if (!isEventDisabled(VideoChatServerEvent.VIDEO_CHAT_ENTERED.getLabel())) {
                HashMap<String, String> props = new HashMap<>(1);
                String sourceValue = getIntent().getExtras().getString(KEY_SOURCE);
                if (sourceValue != null) {
                    props.put(KEY_SOURCE, sourceValue);
                    VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_ENTERED, "", "", "", props);
                }
            }
        }
        // Searching starts only after an entry is obtained and stored. An entry error closes the
        // screen.
        VideoChatHelper.randomVideoCallEntry(new VideoChatRandomCallListener() {
            @Override
            public void onEntry(VideoChatRandomCallEntry entry, boolean isFromOnResume) {

                // The entry is stored before searching starts, so the config singleton is already
                // filled when the search fragment is created.
                VideoChatRandomCallActivity.this.onEntry(entry, isFromOnResume);
                VideoChatRandomCallActivity.this.startSearching();
            }

            @Override
            public void onEntryError() {

                VideoChatRandomCallActivity.this.finish();
            }

            // This callback does nothing, unlike the activity's own openCoinsActivity.
            @Override
            public void openCoinsActivity() {

            }
        }, this);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Only the in-video-chat flag is cleared here. Unlike the direct-call screen, the state
        // manager is not reset on destroy.
        DateMeApplication.getInstance().setUserInVideoChat(false);
    }

    private void replaceFragment(Fragment fragment) {

        if (null == fragment) {

            return;
        }

        // A plain commit throws once the activity has saved its state. The fallback then commits
        // allowing state loss. No back-stack entry is added, so each replace discards the previous
        // fragment.
        try {

            getSupportFragmentManager().beginTransaction().replace(R.id.vg_fragment, fragment).commit();

        } catch (Throwable t) {

            getSupportFragmentManager().beginTransaction().replace(R.id.vg_fragment, fragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void startConversation(VideoChatCallInfo info, VideoChatCallConfiguration config, String entryCode, int spentTime, boolean isAudio, String userId, String userAvatar, String userName, boolean isFake) {

        // Passes false where the direct-call screen passes true in the same position.
        Fragment fragment = VideoChatCallFragment.newInstance(info, config, entryCode, spentTime, false, isAudio, userId, userAvatar, userName, isFake);

        // Always allows state loss, so the call fragment is shown even if this callback arrives
        // after the activity's state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.vg_fragment, fragment).commitAllowingStateLoss();
    }

    private void closeKeyboardIfOpen() {

        if (getCurrentFocus() != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void callClosed() {

        closeKeyboardIfOpen();

        VideoChatStateManager.getInstance().destroy();

        DateMeApplication.getInstance().setUserInVideoChat(false);

        // Closing a call goes back to a fresh search fragment instead of finishing the screen.
        startSearching();
    }

    @Override
    public void onExit() {

        closeKeyboardIfOpen();

        VideoChatStateManager.getInstance().destroy();

        DateMeApplication.getInstance().setUserInVideoChat(false);

        finish();
    }

    @Override
    public void onPaymentFailed(int resultCode, String showData) {

        closeKeyboardIfOpen();

        VideoChatStateManager.getInstance().destroy();

        // CLEAR_TOP brings the navigation screen forward and finishes any activities above it in
        // its task. The coin screen is then opened only when showData equals "coin". showData must
        // be non-null.
        Intent intent = new Intent(this, NavigationDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        if (showData.equals(KEY_SHOW_COIN)) {

            NdInAppBillingCoinActivity.start(this);

        } else if (showData.equals(KEY_SHOW_VIDEO_VIP)) {

        }
    }

    @Override
    public void sendServerEvent(VideoChatServerEvent event, String otherUserId, String callUUID, String rtmChannelCode, HashMap<String, String> extraInfo) {

        VideoChatHelper.sendServerEvent(event, otherUserId, callUUID, rtmChannelCode, extraInfo);
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {

        return StaticAdBoardAddress.SCREEN_VIDEO_CHAT;
    }

    @Override
    public void matchFound(VideoChatCallInfo callInfo, VideoChatCallConfiguration callConfig, String entryCode, boolean isAudio) {

        replaceFragment(VideoChatRandomCallMatchFragment.newInstance(callInfo, callConfig, entryCode, isAudio));
    }

    @Override
    public void fakeMatchFound(VideoChatCallInfo callInfo, VideoChatFakeCallConfiguration callConfig) {

        replaceFragment(VideoChatRandomCallFakeMatchFragment.newInstance(callInfo, callConfig));
    }

    @Override
    public void startSearching() {

        replaceFragment(VideoChatRandomCallSearchFragment.newInstance());
    }

    @Override
    public void onEntry(VideoChatRandomCallEntry entry, boolean isFromOnResume) {

        // The entry goes into the shared config singleton. isFromOnResume is not used.
        VideoChatConfigProviderSingleton.getInstance().setConfig(entry);
    }

    @Override
    public void openCoinsActivity() {

        // The result comes back through onActivityResult under code 13.
        NdInAppBillingCoinActivity.startActivityForResult(this, KEY_CODE_COIN_ACTIVITY,0);
    }

    @Override
    public void onEntryError() {

        finish();
    }

    @Override
    public void showVideoChatSubscriptionActivity() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed purchase, or any other request code, leaves the screen as it is.
        if (resultCode == RESULT_OK) {

            if (requestCode == KEY_CODE_SUBSCRIPTION_ACTIVITY || requestCode == KEY_CODE_COIN_ACTIVITY) {

                closeKeyboardIfOpen();

                VideoChatStateManager.getInstance().destroy();

                // Restart this screen with the same intent after a successful purchase
                Intent i = getIntent();
                // The screen finishes and then starts again with the same intent. The new instance
                // re-reads the disabled events, logs the entry event again and requests a fresh
                // random call entry.
                finish();
                startActivity(i);
            }
        }
    }
}
