/*
 * Hosts a one-to-one video call screen for either the person placing the call or the one receiving
 * it, with the role chosen by which parcelable extra the launching intent carries. The two launch
 * helpers put caller or callee info into the intent, and onExtractExtras reads it back. onResume
 * then fills the single fragment container with a waiting fragment for that role and loops a
 * dialing tone until a call fragment takes its place. The listener callbacks drive the rest:
 * startConversation silences the tone and swaps in the call fragment, while callClosed, onExit and
 * onDestroy reset both state manager singletons and clear the app-wide in-video-chat flag.
 * onCreate runs the same resets first, so each screen starts from empty state.
 */
package chat.meet.date.me.videochat.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.videochat.VideoChatConfigProvider;
import chat.meet.date.me.videochat.VideoChatDirectCallStateManager;
import chat.meet.date.me.videochat.VideoChatListener;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.dialogs.VideoChatMissedYourChanceDialog;
import chat.meet.date.me.videochat.enumerations.VideoChatDirectCallStarter;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.fragments.VideoChatCallFragment;
import chat.meet.date.me.videochat.fragments.VideoChatDirectCallWaitingFragment;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.pojos.VideoChatCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCalleeInfo;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCallerInfo;
import chat.meet.date.me.videochat.pojos.VideoChatFakeCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

import java.util.ArrayList;
import java.util.HashMap;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.VLCoreSharedPrefManager;

public class VideoChatDirectCallActivity extends DateMeActivity implements VideoChatListener,
        VideoChatConfigProvider,
        VideoChatMissedYourChanceDialog.DialogListener {

    /**
     * Compared with onPaymentFailed's showData: a match opens the coin purchase screen, while the
     * video-VIP value matches a branch that does nothing.
     */
    private static final String KEY_SHOW_COIN = "coin";
    private static final String KEY_SHOW_VIDEO_VIP = "videoVip";
    private static final String KEY_CALLER_INFO = "caller_info";
    private static final String KEY_CALLEE_INFO = "callee_info";

    /**
     * Set only in onExtractExtras and stays null when the intent carries neither info extra. In
     * that case onResume builds no fragment, replaceFragment returns early, and only the tone
     * starts.
     */
    private VideoChatDirectCallStarter videoChatDirectCallStarter;
    private ArrayList<String> disabledEvents;

    private VideoChatDirectCallerInfo callerInfo;
    private VideoChatDirectCalleeInfo calleeInfo;

    /**
     * Unlike startAsCallee, no FLAG_ACTIVITY_NEW_TASK is set, so the context must be able to start
     * an activity into its own task. The callee path sets the flag so it can also start from a
     * non-activity context.
     */
    public static void startAsCaller(Context context, VideoChatDirectCallerInfo callerInfo) {

        Intent intent = new Intent(context, VideoChatDirectCallActivity.class);
        intent.putExtra(KEY_CALLER_INFO, callerInfo);
        context.startActivity(intent);
    }

    public static void startAsCallee(Context context, VideoChatDirectCalleeInfo calleeInfo) {

        Intent intent = new Intent(context, VideoChatDirectCallActivity.class);
        intent.putExtra(KEY_CALLEE_INFO, calleeInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onExtractExtras(Intent extras) {

        super.onExtractExtras(extras);

        VideoChatDirectCallerInfo _callerInfo = extras.getParcelableExtra(KEY_CALLER_INFO);
        VideoChatDirectCalleeInfo _calleeInfo = extras.getParcelableExtra(KEY_CALLEE_INFO);

        // Callee info is checked first, so an intent holding both extras is treated as an incoming
        // call and its caller info is ignored.
        if (null != _calleeInfo) {

            videoChatDirectCallStarter = VideoChatDirectCallStarter.CALLEE;

            calleeInfo = _calleeInfo;

        } else if (null != _callerInfo) {

            videoChatDirectCallStarter = VideoChatDirectCallStarter.CALLER;

            callerInfo = _callerInfo;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // Both singletons are reset before any fragment exists, so a call left over from an
        // earlier screen cannot leak into this one.
        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();

        DateMeApplication.getInstance().setUserInVideoChat(true);
    }

    @Override
    protected void onStop() {

        super.onStop();

        stopSound();
    }

    @Override
    public void onResume() {

        super.onResume();

        // A fragment already in the container is kept across resumes and recreation, so the
        // waiting fragment is built only when the container is empty. Later resumes reuse
        // whichever fragment is there, whether it is the waiting fragment or the call fragment.
        Fragment fragmentVG = getSupportFragmentManager().findFragmentById(R.id.vg_fragment);

        if (null == fragmentVG) {

            if (VideoChatDirectCallStarter.CALLER == videoChatDirectCallStarter) {

                // callerInfo is non-null here because onExtractExtras sets it in the same branch
                // that sets the CALLER role.
                fragmentVG = VideoChatDirectCallWaitingFragment.newInstance(videoChatDirectCallStarter, callerInfo, callerInfo.getRtmChannelCode());

            } else if (VideoChatDirectCallStarter.CALLEE == videoChatDirectCallStarter) {

                fragmentVG = VideoChatDirectCallWaitingFragment.newInstance(videoChatDirectCallStarter, calleeInfo, calleeInfo.getRtmChannelCode());
            }

            replaceFragment(fragmentVG);
        }

        // onStop kills the tone, so each resume restarts it while the call is still waiting. Once
        // startConversation has put a VideoChatCallFragment in the container, resuming stays
        // silent.
        if (!(fragmentVG instanceof VideoChatCallFragment)) {

            playCallingSound();
        }
    }

    private void closeKeyboardIfOpen() {

        if (getCurrentFocus() != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (null != imm) {

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    private void replaceFragment(Fragment fragment) {

        if (null == fragment) {

            return;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.vg_fragment, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void startSearching() {

    }

    @Override
    public void matchFound(VideoChatCallInfo info, VideoChatCallConfiguration configuration, String entryCode, boolean isAudio) {

    }

    @Override
    public void fakeMatchFound(VideoChatCallInfo info, VideoChatFakeCallConfiguration configuration) {

    }

    @Override
    public void startConversation(VideoChatCallInfo info, VideoChatCallConfiguration config, String entryCode, int spentTime, boolean isAudio, String userId, String userAvatar, String userName, boolean isFake) {

        stopSound();

        Fragment fragment = VideoChatCallFragment.newInstance(info, config, entryCode, spentTime, true, isAudio, userId, userAvatar, userName, isFake);

        // Unlike replaceFragment, this transaction is not added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.vg_fragment, fragment).commit();
    }

    @Override
    public void callClosed() {

        // callClosed and onExit run identical teardown. finish() later triggers onDestroy, which
        // resets the singletons and the flag a second time.
        closeKeyboardIfOpen();

        stopSound();

        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();

        DateMeApplication.getInstance().setUserInVideoChat(false);

        finish();
    }

    @Override
    public void onExit() {

        closeKeyboardIfOpen();

        stopSound();

        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();

        DateMeApplication.getInstance().setUserInVideoChat(false);

        finish();
    }

    /**
     * showData must be non-null because equals is called on it. Only the random-call state manager
     * is reset here, and the screen stays open.
     */
    @Override
    public void onPaymentFailed(int resultCode, String showData) {

        closeKeyboardIfOpen();

        VideoChatStateManager.getInstance().destroy();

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
    public void onBackPressed() {

        // Lets every waiting fragment handle the back press before the default handling runs.
        for (Fragment f : getSupportFragmentManager().getFragments()) {

            if (f instanceof VideoChatDirectCallWaitingFragment) {

                ((VideoChatDirectCallWaitingFragment) f).onBackPressed();
            }
        }

        super.onBackPressed();
    }

    @Override
    public VideoChatRandomCallEntry getConfig() {

        // A direct call has no random-call entry, so no configuration is provided and setConfig
        // ignores its argument.
        return null;
    }

    @Override
    public void setConfig(VideoChatRandomCallEntry entry) {

    }

    @Override
    public void showVideoChatSubscriptionActivity() {

    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {

        return StaticAdBoardAddress.EXCLUDE;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();

        DateMeApplication.getInstance().setUserInVideoChat(false);
    }

    @Override
    public boolean isEventDisabled(String eventName) {
        // The all-enabled flag wins over everything. If it is true, the method returns false for
        // any event. Otherwise the all-disabled flag, or eventName appearing in disabledEvents,
        // makes it return true. For example, with all_enabled false and all_disabled true, the
        // result is true whatever the name. With both flags false, the result depends only on the
        // list.
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        if(prefManager.getBoolean("video_chat_event_all_enabled",false)){
            return false;
        }
        boolean isAllDisabled = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("video_chat_event_all_disabled",false);
        if (disabledEvents != null) {
            return isAllDisabled || disabledEvents.contains(eventName);
        } else {
            return isAllDisabled;
        }
    }

    @Override
    public void onUnderstandButtonPressed() {

        // The event is sent with no user, call, channel or extra data, and the screen closes
        // without the teardown that callClosed performs.
        VideoChatHelper.sendServerEvent(VideoChatServerEvent.MISSED_YOUR_CHANCE_TO_EARN_POINT, null,null,null, null);

        finish();
    }

    /**
     * Owned by this activity and non-null only while a tone is playing.
     */
    private MediaPlayer mediaPlayer;

    public void stopSound() {

        if (null != mediaPlayer) {

            // reset then release frees the player. Setting the field to null makes repeated calls
            // do nothing, which playCallingSound relies on when it calls stopSound first.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playCallingSound() {

        // Stops any earlier player first, so repeated onResume calls never leave two tones
        // overlapping.
        stopSound();

        mediaPlayer = MediaPlayer.create(this, R.raw.dialing_tone);
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
    }

    /**
     * The layout must contain the vg_fragment container that every fragment lookup and transaction
     * in this class targets.
     */
    protected int getLayoutId() {

        return R.layout.view_fragment_wrapper;
    }
}
