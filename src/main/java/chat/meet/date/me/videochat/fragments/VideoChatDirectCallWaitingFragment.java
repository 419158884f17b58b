/*
 * Runs the waiting screen of a direct video call for either side, caller or callee, by exchanging
 * peer messages over Agora RTM. The arguments choose the role and feed a shared direct-call state
 * manager its opening events. onCreate then installs the RTM callbacks and logs in; after login
 * the callee sends a join message, and each incoming message type is turned into a state-manager
 * event whose success decides whether the fragment acts. The join/ack exchange reveals the
 * callee's buttons, and the accept/ack exchange hands the call to the host's startConversation. A
 * countdown timer and an ack timeout guard the wait, and the isCallFinished and dialogVisible
 * flags decide whether a decline is sent and which dialog appears.
 */
package chat.meet.date.me.videochat.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.videochat.CallWaitingViewModel;
import chat.meet.date.me.videochat.VideoChatDirectCallStateManager;
import chat.meet.date.me.videochat.VideoChatListener;
import chat.meet.date.me.videochat.VideoChatMessage;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.activities.VideoChatDirectCallActivity;
import chat.meet.date.me.videochat.agora.AgoraRtmHelper;
import chat.meet.date.me.videochat.dialogs.VideoChatCallFeedbackDialog;
import chat.meet.date.me.videochat.dialogs.VideoChatMissedYourChanceDialog;
import chat.meet.date.me.videochat.enumerations.VideoChatDirectCallStarter;
import chat.meet.date.me.videochat.enumerations.VideoChatDirectCallState;
import chat.meet.date.me.videochat.enumerations.VideoChatEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatState;
import chat.meet.date.me.videochat.helpers.VideoChatPermissionManager;
import chat.meet.date.me.videochat.pojos.VideoChatCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCalleeInfo;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCallerInfo;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;
import tr.com.pelmelin.views.circularprogressbar.CircularProgressBar;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.view.NetworkImageView;

/**
 * Implements click, permission, back-press and dialog callbacks so that one fragment reacts to the
 * buttons, the video permission flow, the back key and the missed-chance dialog's button.
 */
public class VideoChatDirectCallWaitingFragment extends DateMeFragment implements View.OnClickListener, PermissionManager.PermissionListener, DateMeFragment.OnBackPressed, VideoChatMissedYourChanceDialog.DialogListener {

    private static final String TAG = "VCDCWaitingFragment";
    /**
     * Despite its name, this key stores the VideoChatDirectCallStarter enum as a Serializable, not
     * a boolean.
     */
    private static final String KEY_ARG_IS_CALLER = "is_caller";
    /**
     * Holds either caller info or callee info depending on the role; onExtractArguments reads it
     * back as the type that matches the stored starter.
     */
    private static final String KEY_ARG_INFO = "callerInfo";
    private static final String KEY_ARG_RTM_CHANNEL_CODE = "rtmChannelCode";
    /**
     * How long, in milliseconds, setAckTimeout waits for a join or accept ack before the screen is
     * closed.
     */
    private static final int ACK_TIMEOUT_MS = 5000;

    /**
     * Set only on the callee path; for a caller it stays null, so code that reads it must run only
     * for the callee.
     */
    private VideoChatDirectCalleeInfo calleeInfo;
    private CallWaitingViewModel viewModel;
    private ImageView ivDeclineCall;
    private RelativeLayout mBlockingLayout;
    /**
     * True while the loading overlay is shown; the key listener then consumes the back key
     * release.
     */
    private boolean blockUI;
    private boolean mPermissionCheckRequired = true;
    /**
     * True while a feedback or missed-chance dialog is up; it blocks a second dialog and stops the
     * countdown's onFinish from declining.
     */
    private boolean dialogVisible;
    /**
     * Once true, endCall returns early, the delayed join send is skipped and onResume finishes the
     * activity.
     */
    private boolean isCallFinished;
    /**
     * Kept by onResume and onPause; an accept that arrives while this is false counts as a missed
     * call.
     */
    private boolean isActivityVisible;
    private VideoChatDirectCallStarter directCallStarter;
    private VideoChatCallInfo mVideoChatCallInfo;
    private VideoChatCallConfiguration mVideoChatCallConfiguration;
    private VideoChatListener matchListener;
    /**
     * Non-null means a countdown is running, and setCallWaitTimeout then refuses to start another.
     */
    private CountDownTimer callWaitTimeoutCountdownTimer;
    private CircularProgressBar cbTimer;
    /**
     * Wait time in milliseconds, set from the view model's seconds.
     */
    private int mCallWaitDuration;
    /**
     * Replaced on every setAckTimeout call, so stopAckTimeout removes only the most recently
     * posted runnable.
     */
    private Runnable ackTimeoutRunnable;
    private Handler ackTimeoutHandler;


    private String mRtmChannelCode; //MY RTM CODE
    /**
     * Becomes true only when a join or join ack carries a code equal to our own; after that, any
     * message with a different code is dropped.
     */
    private boolean mShouldUseRtmChannelCode; // MAKE A DECISION IF TO USE RTM CHANNEL CODE OR NOT, TRUE IF MATCH HAS A RTM CHANNEL CODE TOO



    /**
     * Caller factory; both overloads store the info under the same key, and the starter value
     * tells onExtractArguments which type to read.
     */
    public static VideoChatDirectCallWaitingFragment newInstance(VideoChatDirectCallStarter directCallStarter, VideoChatDirectCallerInfo callerInfo, String rtmChannelCode) {
        Bundle args = new Bundle();
        VideoChatDirectCallWaitingFragment fragment = new VideoChatDirectCallWaitingFragment();
        args.putSerializable(KEY_ARG_IS_CALLER, directCallStarter);
        args.putParcelable(KEY_ARG_INFO, callerInfo);
        args.putString(KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callee factory; the callee info also supplies the call info and configuration used once
     * login succeeds.
     */
    public static VideoChatDirectCallWaitingFragment newInstance(VideoChatDirectCallStarter directCallStarter, VideoChatDirectCalleeInfo calleeInfo, String rtmChannelCode) {
        Bundle args = new Bundle();
        VideoChatDirectCallWaitingFragment fragment = new VideoChatDirectCallWaitingFragment();
        args.putSerializable(KEY_ARG_IS_CALLER, directCallStarter);
        args.putParcelable(KEY_ARG_INFO, calleeInfo);
        args.putString(KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancels both guards, the countdown and the pending ack check; it must run on the main
     * thread, where both were created.
     */
    private void clearTimeouts() {
        stopCallWaitTimeout();
        stopAckTimeout();
    }

    /**
     * RTM callbacks can arrive off the main thread, so the timers are cleared through the
     * activity's UI thread; when detached, nothing is cleared.
     */
    private void clearTimeoutsOnUiThread() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::clearTimeouts);
        }
    }

    /**
     * Removing the default RTM callbacks first stops further messages or errors from reaching this
     * fragment, then both timers are cancelled.
     */
    private void clearEverythingAndGoToReadyState() {
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearDefaultCallbacks();
        clearTimeouts();
    }

    /**
     * endCall sends the decline and the server event only if the call is not already finished,
     * then the callbacks and timers are cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        endCall();
        clearEverythingAndGoToReadyState();
    }

    /**
     * Clears any earlier callbacks on the shared helper so that only this fragment's login,
     * message, send and disconnect listeners are active.
     */
    private void setAgoraCallbacks() {
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearDefaultCallbacks();
        // setting new Agora callbacks
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultLoginResultListener(new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void childResponseMessage) {
                // after login, if user is callee, send channel join message
                if (directCallStarter == VideoChatDirectCallStarter.CALLEE) {
                    // The callee acts only if the state manager accepts DIRECT_CALL_SENT_JOINED;
                    // its call info and configuration come from calleeInfo, because the caller
                    // fills its own through prepareVideo.
                    if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_SENT_JOINED).isSuccess()) {
                        mVideoChatCallInfo = calleeInfo.getCallInfoMe();
                        mVideoChatCallConfiguration = calleeInfo.getCallConfiguration();

                        // Sending is delayed by the view model's invitation delay, so the check is
                        // repeated in the runnable: the call may have ended or the fragment
                        // detached meanwhile.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCallFinished || getActivity() == null) {
                                    return;
                                }
                                // The join body is the match's call info, which the caller parses
                                // in prepareVideo.
                                String strMessage = VideoChatMessage.createVideoChatMessage("join_direct_call", calleeInfo.getCallInfoMatch(), mRtmChannelCode);
                                if (!TextUtils.isEmpty(strMessage) && strMessage != null) {
                                    AgoraRtmHelper.Companion.getInstance(getNonNullContext())
                                            .sendMessage(viewModel.getMatchSignalingUsername(), strMessage, null);

                                    // If join_direct_call_ack does not arrive within 5000 ms while
                                    // the state still waits for it, the ack runnable closes the
                                    // screen.
                                    setAckTimeout();
                                }
                            }
                        }, viewModel.getCallInvitationDelayMS());
                    }
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // error code 8: already logged in
                if (errorInfo.getErrorCode() != 8) {
                    // Any other login failure is reported with its code, description and the type
                    // "login".
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                    params.put("edescription", errorInfo.getErrorDescription());
                    params.put("type", "login");

                    // The state manager is moved to ON_ERROR before the report, so the
                    // current_state sent to the server reflects the error.
                    VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.ON_ERROR);
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, params);
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearEverythingAndGoToReadyState();
                                finishActivity();
                            }
                        });
                    }
                }
            }

        });

        // Every path in this listener returns null; the return value carries nothing.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultMessageReceivedListener(new Function2<RtmMessage, String, Void>() {

            @Override
            public Void invoke(RtmMessage message, String fromUsername) {
                // Any exception thrown below, including JSON parsing or number parsing, is caught
                // and ignored, and the message then has no further effect.
                try {
                    //ensure the message is from the peer
                    if (!TextUtils.isEmpty(viewModel.getMatchSignalingUsername()) && !fromUsername.equals(viewModel.getMatchSignalingUsername())) {
                        return null;
                    }
                    // The text is parsed with the signaling token; a null result marks an invalid
                    // message, which is dropped.
                    VideoChatMessage videoChatMessage = VideoChatMessage.getVideoChatMessage(message.getText(), viewModel.getSignalingToken());
                    // checking if message is valid or not
                    if (videoChatMessage == null) {
                        return null;
                    }

                    // Only a caller receiving a join or a callee receiving a join ack can switch
                    // on code checking. Example: with our code "A", an incoming join with "A" sets
                    // the flag; one with "B" leaves it false and is still processed.
                    if ((directCallStarter == VideoChatDirectCallStarter.CALLER && videoChatMessage.getType().equals("join_direct_call") ||
                            (directCallStarter == VideoChatDirectCallStarter.CALLEE && videoChatMessage.getType().equals("join_direct_call_ack")))) {
                        if (!TextUtils.isEmpty(videoChatMessage.getRtmChannelCode())) {
                            if (videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                                mShouldUseRtmChannelCode = true;
                            }
                        }
                    }
                    // Logs both codes for every valid message, whether or not they match.
                    Log.d("RtmChannel", "My: " + mRtmChannelCode + " , message: " + videoChatMessage.getRtmChannelCode());

                    // MAKE SURE MESSAGES COME FROM SAME CALL BY USING CODE INFORMATION
                    if (mShouldUseRtmChannelCode && !videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                        //CALL RTM CHANNELS ARE NOT THE SAME
                        //SEND EVENT TO THE SERVER

                        HashMap<String, String> params = new HashMap<>();
                        // The foreign code, the message type and the body are reported, and the
                        // message is ignored. Example: after checking is on with code "A", a
                        // decline carrying "B" is reported and does not end the call.
                        params.put("otherRtmChannelCode", videoChatMessage.getRtmChannelCode());
                        params.put("type", videoChatMessage.getType());
                        params.put("message", videoChatMessage.getBody());

                        sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, params);

                        return null;
                    }

                    // Checking event type from getType method
                    switch (videoChatMessage.getType()) {

                        // Caller side: the callee has joined. Its body becomes the call info and
                        // configuration, which also sets the match username used for replies, and
                        // then the ack is sent.
                        case "join_direct_call":
                            if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLEE_JOINED).isSuccess()) {
                                // If the body is not valid JSON, the outer catch takes over after
                                // the state has already advanced, and no ack is sent.
                                JSONObject body = new JSONObject(videoChatMessage.getBody());
                                prepareVideo(body);
                                // The ack carries an empty body, only our channel code.
                                String strMessage = VideoChatMessage.createVideoChatMessage("join_direct_call_ack", "", mRtmChannelCode);
                                if (!TextUtils.isEmpty(strMessage)) {
                                    AgoraRtmHelper.Companion.getInstance(getNonNullContext())
                                            .sendMessage(viewModel.getMatchSignalingUsername(), strMessage, null);
                                }
                            }
                            break;

                        // Callee side: the ack timeout is stopped before the transition check, so
                        // a late ack still cancels the pending check.
                        case "join_direct_call_ack":
                            stopAckTimeout();
                            if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_GOT_JOIN_ACK).isSuccess()) {
                                // The activity and the view are captured when the message arrives;
                                // the callee buttons are revealed and the countdown is started on
                                // the UI thread only if the view exists.
                                final Activity activity = getActivity();
                                final View view = getView();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (view != null) {
                                                switchViewToCalleeState();
                                                setCallWaitTimeout(view);
                                            }
                                        }
                                    });
                                }
                            }
                            break;

                        // Caller side: the callee accepted. The global video chat state moves to
                        // NEED_BOTH_VIDEO_START before the visibility check.
                        case "accept_direct_call":
                            if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLEE_ACCEPTED).isSuccess()) {
                                sendEventToServer(VideoChatServerEvent.ACCEPT_DIRECT_CALL, null);
                                VideoChatStateManager.getInstance().setmCurrentState(VideoChatState.NEED_BOTH_VIDEO_START);

                                // The countdown was created on the main thread, so it is cancelled
                                // there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopCallWaitTimeout();
                                    }
                                });

                                // If the user is not visible in screen, it is counted as missed the video chat
                                if (!isActivityVisible) {
                                    // Marking the call finished makes onResume close the activity.
                                    // The decline is sent here instead of the ack, and endCall
                                    // does not send it again.
                                    sendDeclineMessage();
                                    isCallFinished = true;
                                    return null;
                                }
                                // The accept ack tells the callee to start too; both sides then
                                // call startConversation with the same channel code and flag.
                                String strMessage = VideoChatMessage.createVideoChatMessage("accept_direct_call_ack", "", mRtmChannelCode);
                                AgoraRtmHelper.Companion.getInstance(getNonNullContext())
                                        .sendMessage(viewModel.getMatchSignalingUsername(), strMessage, null);
                                // User coins arrive as a string and are parsed to an int; a
                                // non-numeric value throws into the outer catch, and the
                                // conversation is not started.
                                matchListener.startConversation(
                                        mVideoChatCallInfo,
                                        mVideoChatCallConfiguration,
                                        viewModel.getSignalingToken(),
                                        Integer.parseInt(viewModel.getUserCoins()),
                                        viewModel.isVideoChatVip(),
                                        viewModel.getShowType(),
                                        viewModel.getUserPoints(),
                                        mRtmChannelCode,
                                        mShouldUseRtmChannelCode
                                );
                            }
                            break;

                        // Callee side, after its own accept: stopping the ack timeout first keeps
                        // the pending check from closing the screen.
                        case "accept_direct_call_ack":
                            stopAckTimeout();
                            if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_GOT_ACCEPT_ACK).isSuccess()) {
                                VideoChatStateManager.getInstance().setmCurrentState(VideoChatState.NEED_BOTH_VIDEO_START);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopCallWaitTimeout();
                                    }
                                });

                                // Same handover as on the caller side, using the call info and
                                // configuration copied from calleeInfo at login.
                                matchListener.startConversation(
                                        mVideoChatCallInfo,
                                        mVideoChatCallConfiguration,
                                        viewModel.getSignalingToken(),
                                        Integer.parseInt(viewModel.getUserCoins()),
                                        viewModel.isVideoChatVip(),
                                        viewModel.getShowType(),
                                        viewModel.getUserPoints(),
                                        mRtmChannelCode,
                                        mShouldUseRtmChannelCode
                                );
                            }
                            break;

                        // The role picks the event: a caller gets DIRECT_CALLER_CANCELLED, a
                        // callee DIRECT_CALLEE_REJECTED. Setting isCallFinished keeps endCall from
                        // sending a decline back.
                        case "decline_direct_call":
                            if (directCallStarter == VideoChatDirectCallStarter.CALLER) {
                                if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLER_CANCELLED).isSuccess()) {
                                    isCallFinished = true;
                                    clearTimeoutsOnUiThread();
                                    checkRejectCancelDialogShow(R.string.user_left_try_luck_with_others);
                                }
                            } else {
                                if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLEE_REJECTED).isSuccess()) {
                                    isCallFinished = true;
                                    clearTimeoutsOnUiThread();
                                    checkRejectCancelDialogShow(R.string.user_left_try_luck_with_others);
                                }
                            }
                            break;

                        // Unknown message types are ignored.
                        default:
                            break;
                    }
                } catch (Throwable ignored) {
                }

                return null;
            }

        });

        // A successful send needs no action; any failure reports an Agora error and closes the
        // screen.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultSendMessageListener(new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void childResponseMessage) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // The failure is reported with its code, its description and the type
                // "message-send".
                HashMap<String, String> params = new HashMap<>();
                params.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                params.put("edescription", errorInfo.getErrorDescription());
                params.put("type", "message-send");

                // error code 6: peer unreachable
                if (errorInfo.getErrorCode() == 6) {
                    params.put("matchSignalingUsername", viewModel.getMatchSignalingUsername());
                }
                sendEventToServer(VideoChatServerEvent.AGORA_ERROR, params);


                // Closing runs on the UI thread and only when the fragment is still attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearEverythingAndGoToReadyState();
                            finishActivity();
                        }
                    });
                }
            }

        });

        // On disconnect the callbacks and timers are cleared and the activity is finished directly
        // inside the callback.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultDisconnectListener(new Function0<Void>() {
            @Override
            public Void invoke() {
                clearEverythingAndGoToReadyState();
                finishActivity();
                return null;
            }
        });
    }

    /**
     * The matched signaling username from the call info becomes the target of later messages and
     * the filter for incoming ones.
     */
    private void setVideoCallData(JSONObject info) {
        mVideoChatCallInfo = VideoChatCallInfo.getCallInfo(info);
        viewModel.setMatchSignalingUsername(mVideoChatCallInfo.getMatchedSignalingUsername());
    }

    /**
     * Replaces the whole call configuration with the one parsed from the given JSON object.
     */
    private void setVideoCallConfiguration(JSONObject configuration) {
        mVideoChatCallConfiguration = VideoChatCallConfiguration.getConfiguration(configuration);
    }

    /**
     * Configuration is optional: when "config" is missing or JSON null, the previous configuration
     * value is kept.
     */
    private void prepareVideo(JSONObject message) {
        setVideoCallData(message);

        if (!message.isNull("config")) {
            setVideoCallConfiguration(message.optJSONObject("config"));
        }
    }


    /**
     * Does nothing when no countdown is running; nulling the timer lets setCallWaitTimeout start a
     * new one.
     */
    private void stopCallWaitTimeout() {
        Log.d(TAG, "stopCallWaitTimeout: ");
        if (callWaitTimeoutCountdownTimer == null) {
            return;
        }
        callWaitTimeoutCountdownTimer.cancel();
        callWaitTimeoutCountdownTimer = null;
        if (cbTimer != null) {
            cbTimer.stop();
        }
    }

    /**
     * Converts the view model's seconds to milliseconds; for example, 30 gives 30000 ms with a
     * tick every 1000 ms. A duration of zero or less starts no timer, though the progress bar
     * still receives it.
     */
    private void setCallWaitTimeout(View rooView) {
        Log.d(TAG, "setCallWaitTimeout: ");
        if (callWaitTimeoutCountdownTimer != null) {
            // if timer has already been set, then we should not set it again
            return;
        }

        if (rooView != null) {
            mCallWaitDuration = viewModel.getWaitDuration() * 1000;
            final TextView countDownTimer = rooView.findViewById(R.id.tv_timer_text);

            // The circular bar gets the same duration as the countdown so both run over the same
            // span.
            cbTimer.setDuration(mCallWaitDuration);

            if (mCallWaitDuration > 0) {
                callWaitTimeoutCountdownTimer = new CountDownTimer(mCallWaitDuration, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // toSeconds truncates, so 29999 ms left shows as 29.
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        countDownTimer.setText(String.valueOf(seconds));
                        mCallWaitDuration--;
                    }

                    // Skipped while a dialog is visible. Otherwise the call is marked finished,
                    // the decline and cancel event are sent, and the dialog message depends on the
                    // role.
                    public void onFinish() {
                        if (!dialogVisible) {
                            isCallFinished = true;
                            sendDeclineMessage();
                            sendEventToServer(VideoChatServerEvent.CANCEL_DIRECT_CALL, new HashMap<String, String>());
                            int resId = directCallStarter == VideoChatDirectCallStarter.CALLER ?
                                    R.string.call_not_answered_try_luck_with_others :
                                    R.string.you_can_try_your_luck_with_other_users;
                            checkRejectCancelDialogShow(resId);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Does nothing if setAckTimeout never ran, since the handler is still null.
     */
    private void stopAckTimeout() {
        if (ackTimeoutHandler != null) {
            ackTimeoutHandler.removeCallbacks(ackTimeoutRunnable);
        }
    }

    /**
     * A new main-thread handler is made on each call; the ack runnable runs on the main looper.
     */
    private void setAckTimeout() {
        ackTimeoutHandler = new Handler(Looper.getMainLooper());

        ackTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                // Acts only if the state still waits for a join ack or an accept ack; once an ack
                // has moved the state on, the runnable does nothing.
                VideoChatDirectCallState currentState = VideoChatDirectCallStateManager.getInstance().getmCurrentState();
                if (currentState == VideoChatDirectCallState.WAITING_FOR_CALLER_JOIN_ACK
                        || currentState == VideoChatDirectCallState.WAITING_FOR_CALLER_ACCEPT_ACK) {
                    if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.ACK_TIMEOUT).isSuccess()) {

                        HashMap<String, String> params = new HashMap<>();
                        // The report carries the other user's id before the callbacks are cleared
                        // and the activity is finished.
                        params.put("other_id", String.valueOf(viewModel.getUserId()));
                        sendEventToServer(VideoChatServerEvent.INVITATION_TIMED_OUT, params);
                        clearEverythingAndGoToReadyState();
                        finishActivity();
                    }
                }
            }

        };

        ackTimeoutHandler.postDelayed(ackTimeoutRunnable, ACK_TIMEOUT_MS);
    }

    /**
     * Reads viewModel, which only onExtractArguments assigns, so arguments must already be
     * extracted at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fake calls install no callbacks and never log in, so no signaling happens for them.
        if (!viewModel.isFakeCall()) {
            setAgoraCallbacks();
            // Logging in after the callbacks are set makes sure the login result listener is
            // already in place.
            AgoraRtmHelper.Companion.getInstance(getNonNullContext())
                    .login(viewModel.getSignalingUsername(), viewModel.getSignalingToken(), null);
        }
    }

    /**
     * If the starter is neither CALLER nor CALLEE, or the info is missing, viewModel stays null.
     */
    @Override
    protected void onExtractArguments(Bundle extras) {
        super.onExtractArguments(extras);

        if (getArguments() != null) {
            // Feeds the shared state manager the opening events in a fixed order, before any
            // signaling. The caller path ends with DIRECT_CALLING (waiting for the callee's join,
            // or its decline) and the callee path with MATCH_FOUND.
            VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.OPENED_ACTIVITY);
            VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.FETCHING);
            // The role read here also drives initializeView, which runs later in onCreateView.
            directCallStarter = (VideoChatDirectCallStarter) getArguments().getSerializable(KEY_ARG_IS_CALLER);

            if (directCallStarter == VideoChatDirectCallStarter.CALLER) {
                VideoChatDirectCallerInfo info = getArguments().getParcelable(KEY_ARG_INFO);
                VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLING);
                // The state manager gets DIRECT_CALLING even when the caller info is null.
                if (info != null) {
                    viewModel = new CallWaitingViewModel(info);
                    mRtmChannelCode = info.getRtmChannelCode();
                }
            } else if (directCallStarter == VideoChatDirectCallStarter.CALLEE) {
                calleeInfo = getArguments().getParcelable(KEY_ARG_INFO);
                VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.MATCH_FOUND);
                if (calleeInfo != null) {
                    viewModel = new CallWaitingViewModel(calleeInfo);
                    mRtmChannelCode = calleeInfo.getRtmChannelCode();
                }
            }
        }
    }

    /**
     * Finishes the activity if the call ended while it was paused, for example after an accept
     * that arrived in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible = true;
        if (isCallFinished) {
            finishActivity();
        }
        // stopping the call sound while a dialog is visible
        if (dialogVisible && getActivity() != null) {
            ((VideoChatDirectCallActivity) getActivity()).stopSound();
        }
    }

    /**
     * Cleared here so that an accept arriving while paused is treated as missed.
     */
    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    /**
     * If video permission is missing, the flow starts right after inflation; a denial then
     * triggers the decline button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rooView = inflater.inflate(R.layout.fragment_video_chat_direct_call, container, false);
        initializeView(rooView);
        if (!VideoChatPermissionManager.hasVideoPermission(getContext())) {
            VideoChatPermissionManager.startVideoPermissionFlow(getActivity(), isUnavailable(), this);
        }
        return rooView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the view model's display name in the name field.
     */
    private void setCallerText(View rooView) {
        TextView tvCallerName = rooView.findViewById(R.id.tv_display_name_age);

        String text = viewModel.getDisplayName();
        tvCallerName.setText(text);
    }

    /**
     * The description is rendered as HTML. The "coins" type uses the coin background, dims the
     * text and hides the coin icon; any other type shows the icon on the plain background.
     */
    private void setTopDescription(View rooView) {
        TextView tvTopDescription = rooView.findViewById(R.id.tv_points_earned_timer_holder);
        TextView tvTopDescriptionText = rooView.findViewById(R.id.tv_top_description);
        TextView tvCoinIcon = rooView.findViewById(R.id.tv_coin_icon);
        tvTopDescriptionText.setText(Html.fromHtml(viewModel.getTopDescriptionText()), TextView.BufferType.SPANNABLE);
        if (viewModel.getTopDescriptionType().equals("coins")) {
            tvTopDescription.setBackgroundResource(R.drawable.background_video_chat_collect_call_coins);
            tvTopDescriptionText.setAlpha(0.52f);
            tvCoinIcon.setVisibility(View.INVISIBLE);
        } else {
            tvCoinIcon.setVisibility(View.VISIBLE);
            tvTopDescription.setBackgroundResource(R.drawable.background_video_chat_collect_call);
        }
    }

    /**
     * The caller sees only the decline button and its label; accept is removed from the layout.
     */
    private void switchViewToCallerState(View rooView) {
        ImageView declineCall = rooView.findViewById(R.id.iv_decline_call);
        declineCall.setVisibility(View.VISIBLE);
        TextView declineText = rooView.findViewById(R.id.tv_decline);
        declineText.setVisibility(View.VISIBLE);

        ImageView acceptCall = rooView.findViewById(R.id.iv_accept_call);
        acceptCall.setVisibility(View.GONE);
        TextView acceptText = rooView.findViewById(R.id.tv_accept);
        acceptText.setVisibility(View.GONE);
    }

    /**
     * The overlay is brought to the front so it covers the buttons, and blockUI makes the back
     * release get consumed.
     */
    private void switchViewToLoadingState() {
        blockUI = true;
        mBlockingLayout.setVisibility(View.VISIBLE);
        mBlockingLayout.bringToFront();
    }

    /**
     * Only hides the overlay; the accept and decline buttons keep their layout visibility.
     */
    private void switchViewToCalleeState() {
        blockUI = false;
        mBlockingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionGranted() {
    }

    /**
     * Denial is handled as a user decline: the simulated click runs endCall and the dialog path in
     * onClick.
     */
    @Override
    public void onPermissionDenied() {
        ivDeclineCall.performClick();
    }

    /**
     * The blocked-permission dialog needs an attached activity.
     */
    @Override
    public void onPermissionBlocked() {
        if (getActivity() != null) {
            VideoChatPermissionManager.displayVideoPermissionBlockedDialog(getActivity());
        }
    }

    /**
     * Order matters: the blocking layout and cbTimer must be found before the role switch and
     * setCallWaitTimeout use them. The countdown starts here for both roles, so the later call
     * from the join ack path returns early while it runs.
     */
    private void initializeView(View rooView) {
        mBlockingLayout = rooView.findViewById(R.id.rl_blocking_layout);
        setBackButtonClickListener(rooView);

        cbTimer = rooView.findViewById(R.id.circularProgressBar);

        if (directCallStarter == VideoChatDirectCallStarter.CALLER) {
            switchViewToCallerState(rooView);
        } else {
            switchViewToLoadingState();
            if (viewModel.isFakeCall()) {
                // A fake callee call has no join ack, so the overlay is removed after a fixed 2000
                // ms instead.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    switchViewToCalleeState();
                }, 2000);
            }
        }

        setCallWaitTimeout(rooView);
        setCallerText(rooView);
        setTopDescription(rooView);

        NetworkImageView networkImageView = rooView.findViewById(R.id.niv_profile_photo);
        networkImageView.setImageUrl(viewModel.getUserPhoto(), VLCoreApplication.getInstance().getImageLoader());

        if (viewModel.isMatchVerified()) {
            ImageView ivVerifiedBadge = rooView.findViewById(R.id.iv_verify_badge);
            ivVerifiedBadge.setVisibility(View.VISIBLE);
        }

        if (viewModel.isMatchSubscribed()) {
            ImageView ivVipBadge = rooView.findViewById(R.id.iv_vip_badge);
            ivVipBadge.setVisibility(View.VISIBLE);
        }

        TextView location = rooView.findViewById(R.id.tv_location);
        location.setText(viewModel.getLocation());

        // Both buttons are wired for either role; for the caller, accept is simply hidden.
        ImageView acceptCall = rooView.findViewById(R.id.iv_accept_call);
        acceptCall.setOnClickListener(this);
        ivDeclineCall = rooView.findViewById(R.id.iv_decline_call);
        ivDeclineCall.setOnClickListener(this);
    }

    /**
     * Caller-side server event, carrying the other user's id.
     */
    private void cancelCall() {
        HashMap<String, String> params = new HashMap<>();
        params.put("other_id", String.valueOf(viewModel.getUserId()));
        sendEventToServer(VideoChatServerEvent.CANCEL_DIRECT_CALL, params);
    }

    /**
     * Callee-side server event, carrying the other user's id.
     */
    private void rejectCall() {
        HashMap<String, String> params = new HashMap<>();
        params.put("other_id", String.valueOf(viewModel.getUserId()));
        sendEventToServer(VideoChatServerEvent.REJECT_DIRECT_CALL, params);
    }

    /**
     * Callbacks are cleared even when the call is already finished. The rest runs once: mark
     * finished, send the decline, clear timers and report reject or cancel by role.
     */
    private void endCall() {
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearDefaultCallbacks();
        if (isCallFinished) {
            return;
        }
        isCallFinished = true;
        sendDeclineMessage();
        clearTimeouts();
        if (directCallStarter != VideoChatDirectCallStarter.CALLER) {
            rejectCall();
        } else {
            cancelCall();
        }
    }

    /**
     * The sound stops even if a dialog is already up, and only one feedback dialog is shown. If
     * showing throws, the activity finishes; the listener resets the flag when the dialog's
     * visibility changes.
     */
    private void checkRejectCancelDialogShow(final int resId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((VideoChatDirectCallActivity) getActivity()).stopSound();
                        if (dialogVisible) {
                            return;
                        }
                        VideoChatCallFeedbackDialog videoChatCallFeedbackDialog = VideoChatCallFeedbackDialog.newInstance(resId,
                                viewModel.isOnlineUsersShown(),
                                viewModel.isRandomChatShown(),
                                viewModel.getDisplayName(),
                                mRtmChannelCode
                        );
                        try {
                            videoChatCallFeedbackDialog.showDialog(getActivity());
                        } catch (Exception error) {
                            finishActivity();
                        }
                        videoChatCallFeedbackDialog.setListener(new VideoChatCallFeedbackDialog.DialogVisibilityListener() {
                            @Override
                            public void onDialogVisibilityChanged() {
                                dialogVisible = false;
                            }
                        });

                        dialogVisible = true;
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the fragment is detached.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The host must implement VideoChatListener; any other context makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        matchListener = (VideoChatListener) context;
    }

    /**
     * Decline always runs endCall first. If the hang-up dialog flag is off, a non-empty header
     * shows the missed-chance dialog and an empty one closes the screen; if the flag is on, the
     * feedback dialog appears.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_decline_call:
                endCall();
                if (!viewModel.isHangUpDialogShownOnUserClose()) {
                    if (viewModel.getDialogHeader() != null && viewModel.getDialogHeader().length() != 0 && !dialogVisible) {
                        dialogVisible = true;

                        // Stopping video chat sound
                        if (getActivity() != null) {
                            ((VideoChatDirectCallActivity) getActivity()).stopSound();
                        }

                        VideoChatMissedYourChanceDialog videoChatMissedYourChanceDialog = VideoChatMissedYourChanceDialog.newInstance(
                                viewModel.getDialogImage(),
                                viewModel.getDialogHeader(),
                                viewModel.getDialogExplanation(),
                                viewModel.getDialogButtonText()
                        );
                        videoChatMissedYourChanceDialog.showDialog(getActivity());
                    } else {
                        clearEverythingAndGoToReadyState();
                        finishActivity();
                    }
                } else {
                    checkRejectCancelDialogShow(R.string.you_can_try_your_luck_with_other_users);
                }
                break;
            case R.id.iv_accept_call:
                onAcceptCallButtonClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Reads calleeInfo, so it only works on the callee, whose accept button is visible. "coin" and
     * fake calls end the call and open coin purchase, "videoVip" ends it, and otherwise the accept
     * is sent with an ack timeout.
     */
    private void onAcceptCallButtonClicked() {
        if (calleeInfo.getShowDialogOnAcceptCall().equals("coin")) {
            endCall();
            finishActivity();
            if (getContext() != null) {
                NdInAppBillingCoinActivity.start(getNonNullContext());
            }
        } else if (calleeInfo.getShowDialogOnAcceptCall().equals("videoVip")) {
            endCall();
            finishActivity();
        } else if (viewModel.isFakeCall()) {
            endCall();
            finishActivity();
            if (getContext() != null) {
                NdInAppBillingCoinActivity.start(getContext());
            }
        } else {
            // The accept is sent only if the state manager allows DIRECT_CALL_SENT_ACCEPTED, which
            // keeps repeated taps from sending it twice.
            if (VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_SENT_ACCEPTED).isSuccess()) {
                String strMessage = VideoChatMessage.createVideoChatMessage("accept_direct_call", "", mRtmChannelCode);
                AgoraRtmHelper.Companion.getInstance(getNonNullContext())
                        .sendMessage(viewModel.getMatchSignalingUsername(), strMessage, null);

                setAckTimeout();
            }
        }
    }

    /**
     * Fake calls have no peer, so no decline is sent.
     */
    private void sendDeclineMessage() {
        if (viewModel.isFakeCall()) {
            return;
        }
        String strMessage = VideoChatMessage.createVideoChatMessage("decline_direct_call", "", mRtmChannelCode);
        AgoraRtmHelper.Companion.getInstance(getNonNullContext())
                .sendMessage(viewModel.getMatchSignalingUsername(), strMessage, null);
    }

    /**
     * Adds the current state label; caller params are added afterwards, so a "current_state" key
     * in them overrides it. Nothing is sent when detached or when the host disables the event.
     */
    private void sendEventToServer(VideoChatServerEvent event, HashMap<String, String> params) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("current_state", VideoChatDirectCallStateManager.getInstance().getmCurrentState().getLabel());
        if (params != null) {
            eventParams.putAll(params);
        }

        String otherId = String.valueOf(viewModel.getUserId());
        if (getActivity() != null && !((VideoChatDirectCallActivity) getActivity()).isEventDisabled(event.getLabel())) {
            matchListener.sendServerEvent(event, otherId, null, mRtmChannelCode, eventParams);
        }
    }

    /**
     * Ends the call, clears everything and closes, in that order.
     */
    @Override
    public void onBackPressed() {
        endCall();
        clearEverythingAndGoToReadyState();
        finishActivity();
    }

    /**
     * When the dialog came from the decline click, endCall has already set isCallFinished, so no
     * second reject is sent.
     */
    @Override
    public void onUnderstandButtonPressed() {
        dialogVisible = false;
        if (!isCallFinished) {
            rejectCall();
        }
        clearEverythingAndGoToReadyState();
        if (getActivity() != null) {
            ((VideoChatDirectCallActivity) getActivity()).onUnderstandButtonPressed();
        }
    }

    /**
     * The root view must be focusable and focused to receive key events; the listener returns true
     * only for the back release while blocked, and all other keys pass through.
     */
    private void setBackButtonClickListener(View rooView) {
        rooView.setFocusableInTouchMode(true);
        rooView.requestFocus();
        rooView.setOnKeyListener(new View.OnKeyListener() {

            // consumes the back key release while the UI is blocked
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return blockUI && i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP;
            }

        });
    }

}
