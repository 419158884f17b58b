/*
 * Drives the screen shown after a random match is found, from the accept or decline choice to the
 * start of the video conversation. newInstance packs the call info, call configuration and RTM
 * channel code into arguments, and onExtractArguments reads them back. onCreate sets the dialog
 * timeout length and registers RTM listeners. Local clicks, peer messages and timers each feed an
 * event into the shared VideoChatStateManager and act only when the transition succeeds with the
 * expected after-state. Every exit path clears the pending handlers and hands control back to the
 * host activity through VideoChatListener.
 */
package chat.meet.date.me.videochat.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.videochat.VideoChatConfigProvider;
import chat.meet.date.me.videochat.VideoChatConfigProviderSingleton;
import chat.meet.date.me.videochat.VideoChatDirectCallStateManager;
import chat.meet.date.me.videochat.VideoChatListener;
import chat.meet.date.me.videochat.VideoChatMessage;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;
import chat.meet.date.me.videochat.agora.AgoraRtmHelper;
import chat.meet.date.me.videochat.enumerations.VideoChatEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatState;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.pojos.VideoChatCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;

import com.android.volley.view.CircularNetworkImageView;
import com.google.android.material.snackbar.Snackbar;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.view.NetworkImageView;

/**
 * Shows the matched user's card, sends our accept or decline to the peer over RTM, and starts the
 * conversation once both sides have accepted.
 */
public class VideoChatRandomCallMatchFragment extends DateMeFragment implements View.OnClickListener {

    /**
     * Argument bundle keys; newInstance writes each one and onExtractArguments reads each one
     * back.
     */
    private static String KEY_ARG_CALL_INFO = "callInfo";
    private static String KEY_ARG_CALL_CONFIGURATION = "callConfiguration";
    private static String KEY_ARG_RTM_CHANNEL_CODE = "rtmChannelCode";
    private static String KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE = "shouldUseRtmChannelCode";



    /**
     * Code attached to every outgoing RTM message and compared against incoming messages when
     * mShouldUseRtmChannelCode is set.
     */
    private String mRtmChannelCode;
    /**
     * When true, incoming messages whose RTM channel code differs from mRtmChannelCode are
     * reported to the server and otherwise ignored.
     */
    private boolean mShouldUseRtmChannelCode;
    VideoChatConfigProvider configProvider;
    private VideoChatCallInfo mVideoChatCallInfo;
    /**
     * Holds the runnable that ends an unanswered match dialog after showDialogTimeoutMs;
     * stopDialogTimeout removes it.
     */
    private Handler dialogTimeoutHandler;
    private Runnable dialogTimeoutRunnable;
    /**
     * Dialog timeout in milliseconds, derived from the config value in seconds; for example, a
     * config value of 15 gives 15000.
     */
    private int showDialogTimeoutMs;

    /**
     * Drives the "waiting" dots text, which is re-posted every 500 ms until onDestroyView removes
     * it.
     */
    private Handler threeDotsHandler;
    private Runnable threeDotsRunnable;
    private TextView dotsTextView;

    /**
     * Holds the delayed accept runnable posted by onAcceptCallButtonClicked; stopCallHandler
     * removes every pending callback on it.
     */
    private Handler callHandler;

    /**
     * The host activity, cast in onAttach; all navigation (exit, close, start conversation) and
     * server reporting goes through it.
     */
    private VideoChatListener matchListener;
    private VideoChatCallConfiguration mVideoChatCallConfiguration;

    /**
     * Builds the fragment with its arguments; the values come back into the fields only when
     * onExtractArguments runs.
     */
    public static VideoChatRandomCallMatchFragment newInstance(VideoChatCallInfo callInfo,
                                                               VideoChatCallConfiguration callConfiguration,
                                                               String rtmChannelCode,
                                                               boolean shouldUseRtmChannelCode) {

        VideoChatRandomCallMatchFragment fragment = new VideoChatRandomCallMatchFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARG_CALL_INFO, callInfo);
        args.putParcelable(KEY_ARG_CALL_CONFIGURATION, callConfiguration);
        args.putString(KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        args.putBoolean(KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE, shouldUseRtmChannelCode);
        fragment.setArguments(args);

        return fragment;
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts the configured timeout from seconds to milliseconds. configProvider is already
        // set here because onAttach runs before onCreate.
        this.showDialogTimeoutMs = configProvider.getConfig().getShowDialogTimeout() * 1000;
        // Listeners are registered before any view exists, so each handler checks getActivity or
        // getView before touching the UI.
        setAgoraCallbacks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the state machine has already returned to READY, for example after the match ended
        // while this screen was paused, the screen is left at once.
        if (VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.READY) {
            matchListener.onExit();
        }
        // The action bar is hidden while this screen is shown, and onDetach shows it again.
        if (getActivity() != null) {
            ActionBar actionBar = ((DateMeActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_chat_match, container, false);
        initializeView(rootView);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);


    }

    @Override
    protected void onExtractArguments(Bundle arguments) {
        super.onExtractArguments(arguments);
        // Reads the bundle from getArguments() rather than from the parameter; each field stays at
        // its default when there are no arguments.
        Bundle args = getArguments();
        if (args != null) {
            mVideoChatCallConfiguration = args.getParcelable(KEY_ARG_CALL_CONFIGURATION);
            mVideoChatCallInfo = args.getParcelable(KEY_ARG_CALL_INFO);
            mRtmChannelCode = args.getString(KEY_ARG_RTM_CHANNEL_CODE);
            mShouldUseRtmChannelCode = args.getBoolean(KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE);

        }


    }

    private void initializeView(View rootView) {
        // These two registrations are overwritten by the click listeners that
        // fillViewWithMatchData sets on the same cards. So onClick only ever receives the
        // stop-search icon.
        rootView.findViewById(R.id.cv_accept_match).setOnClickListener(this);
        rootView.findViewById(R.id.cv_decline_match).setOnClickListener(this);
        rootView.findViewById(R.id.iv_stop_search_match).setOnClickListener(this);
        // Relies on mVideoChatCallInfo and the config being set already, since both are
        // dereferenced without null checks.
        fillViewWithMatchData(rootView);
        // The dialog timeout is armed even on auto-start. It is cleared only when both sides have
        // accepted, on a failed transition, on a decline, or on stop-search.
        setDialogTimeout();
        setBackButtonClickListener(rootView);
        // With auto-start, the accept flow begins at once and the slide-up card and dots animation
        // are skipped. dotsTextView and threeDotsHandler then stay null, which onDestroyView
        // tolerates.
        if (mVideoChatCallConfiguration.isAutoStart()) {
            onAcceptCallButtonClicked(rootView);
        } else {
            RelativeLayout matchHolder = (RelativeLayout) rootView.findViewById(R.id.rl_video_chat_match_holder);
            matchHolder.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.transition_enter_from_bottom);
            matchHolder.startAnimation(slideUp);
            // The dots view is looked up only on the manual-choice path, where the card stays
            // visible while the user decides.
            this.dotsTextView = rootView.findViewById(R.id.tv_animated_dots);
            startThreeDotsAnim();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement VideoChatListener, or this cast throws
        // ClassCastException.
        this.matchListener = (VideoChatListener) context;
        this.configProvider = VideoChatConfigProviderSingleton.getInstance();
        // Without a loaded config, nothing on this screen can work, so the host activity is
        // finished.
        if (this.configProvider.getConfig() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }


    }

    /**
     * Restores the action bar that onResume hid.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            ActionBar actionBar = ((DateMeActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    /**
     * Stops the dots loop so it does not keep re-posting itself after the view is gone. The dialog
     * and accept handlers are not touched here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (threeDotsHandler != null) {
            threeDotsHandler.removeCallbacks(threeDotsRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Handles only the stop-search icon: it cancels both timers, tells the peer we declined, stops
     * searching and leaves, with no state-machine event.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_stop_search_match) {
            clearTimeouts();
            sendDeclineMessage();
            VideoChatHelper.stopSearching();
            this.matchListener.onExit();
        }
    }

    private void setBackButtonClickListener(View rootView) {
        // The root view must be focusable and focused to receive key events through
        // setOnKeyListener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Consumes every key event delivered to the root view. Only the release of BACK acts,
        // stopping the search and closing the call when both view and activity still exist.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    View view = getView();
                    FragmentActivity activity = getActivity();
                    if (view != null && activity != null) {
                        VideoChatHelper.stopSearching();
                        matchListener.callClosed();

                    }
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * Cancels the dialog timeout and any pending accept runnable. The dots animation has its own
     * cleanup in onDestroyView.
     */
    private void clearTimeouts() {
        stopDialogTimeout();
        stopCallHandler();
    }

    /**
     * Passing null removes every callback and message on callHandler, not just one runnable.
     */
    private void stopCallHandler() {
        if (callHandler != null) {
            callHandler.removeCallbacksAndMessages(null);
        }
    }

    private void stopDialogTimeout() {
        if (dialogTimeoutHandler != null) {
            dialogTimeoutHandler.removeCallbacks(dialogTimeoutRunnable);
        }
    }

    /**
     * Each call creates a new main-thread handler and runnable and replaces the old references.
     */
    private void setDialogTimeout() {
        dialogTimeoutHandler = new Handler(Looper.getMainLooper());
        dialogTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // When it fires, the timeout acts only if some acceptance is still pending. In any
                // other state, such as after both sides accepted, it does nothing.
                VideoChatState state = VideoChatStateManager.getInstance().getmCurrentState();
                if (state == VideoChatState.NEED_BOTH_ACCEPT ||
                        state == VideoChatState.NEED_MATCH_ACCEPT ||
                        state == VideoChatState.NEED_SELF_ACCEPT) {
                    // Picks who timed out: NEED_MATCH_ACCEPT means we accepted and the peer did
                    // not, so DIALOG_TIMED_OUT_OTHER. NEED_BOTH_ACCEPT and NEED_SELF_ACCEPT both
                    // mean our own choice was missing, so DIALOG_TIMED_OUT_SELF.
                    VideoChatServerEvent event = state == VideoChatState.NEED_MATCH_ACCEPT ? VideoChatServerEvent.DIALOG_TIMED_OUT_OTHER :
                            VideoChatServerEvent.DIALOG_TIMED_OUT_SELF;
                    // The event is chosen before the transition, because the state it depends on
                    // changes once DIALOG_TIMEOUT is applied.
                    VideoChatStateManager.VideoChatStateTransition transition = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.DIALOG_TIMEOUT);
                    if (transition.isSuccess()) {
                        // The server event is sent after the transition, so its current_state
                        // field carries the post-timeout state.
                        lookForACall();
                        sendEventToServer(event, null);
                    }
                }
            }
        };
        // Armed from initializeView; stopDialogTimeout cancels it on clearTimeouts.
        dialogTimeoutHandler.postDelayed(dialogTimeoutRunnable, showDialogTimeoutMs);
    }

    /**
     * Cycles the dots text every 500 ms: "" to ".", "." to "..", ".." to "...", and "..." back to
     * "". Any other text, such as the layout's initial value, jumps to "...".
     */
    private void startThreeDotsAnim() {
        threeDotsHandler = new Handler(Looper.getMainLooper());
        threeDotsRunnable = new Runnable() {
            @Override
            public void run() {
                if (dotsTextView != null) {

                    String newText;

                    switch (dotsTextView.getText().toString()) {

                        case "...":
                            newText = "";
                            break;
                        case "":
                            newText = ".";
                            break;
                        case ".":
                            newText = "..";
                            break;
                        default:
                            newText = "...";
                            break;
                    }

                    dotsTextView.setText(newText);

                }
                // Re-posts itself even when dotsTextView is null, so the loop runs until
                // onDestroyView removes it.
                threeDotsHandler.postDelayed(threeDotsRunnable, 500);

            }

        };
        threeDotsHandler.postDelayed(threeDotsRunnable, 500);

    }

    /**
     * Cancels pending timers and asks the host to close this call; the host decides what happens
     * next.
     */
    private void lookForACall() {
        this.clearTimeouts();
        matchListener.callClosed();
    }

    /**
     * Reports an analytics or server event through the host. The payload always starts with the
     * current state's label, and any details are merged after it.
     */
    private void sendEventToServer(VideoChatServerEvent eventName, HashMap<String, String> details) {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().getLabel());

        // Details are added after current_state, so a details entry with the key "current_state"
        // would replace it.
        if (details != null) {
            payload.putAll(details);
        }

        String userId = null;
        String channelName = null;
        // Without call info, the user id and channel are sent as null.
        if (mVideoChatCallInfo != null) {
            userId = mVideoChatCallInfo.getUserId();
            channelName = mVideoChatCallInfo.getVideoChannel();
        }

        // Sends nothing when detached or when the host activity reports this event label as
        // disabled. The host must be a VideoChatRandomCallActivity for this cast to succeed.
        if (getActivity() != null) {
            if(!((VideoChatRandomCallActivity)getActivity()).isEventDisabled(eventName.getLabel())){
                matchListener.sendServerEvent(eventName, userId, channelName, mRtmChannelCode, payload);

            }
        }
    }

    /**
     * Switches the UI to the connecting view at once, but sends the acceptance only after the
     * configured call invitation delay.
     */
    private void onAcceptCallButtonClicked(View rootView){
        switchViewToConnectingState(rootView);
        // Handler() binds to the calling thread's looper; every caller here runs on the UI thread.
        callHandler = new Handler();
        callHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ACCEPT_MATCH_SELF is reported before the transition, so its current_state is the
                // state before our acceptance.
                sendEventToServer(VideoChatServerEvent.ACCEPT_MATCH_SELF, null);
                // OWN_CHOICE_ACCEPTED succeeds only if the state machine allows our acceptance
                // now. A failure, for example after the timeout already fired, goes to
                // clearEverythingAndGoToReadyState.
                VideoChatStateManager.VideoChatStateTransition transition =
                        VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OWN_CHOICE_ACCEPTED);
                if (transition.isSuccess()) {

                    // The accept message goes to the matched peer's signaling username, and the
                    // send result reaches the default send listener.
                    String callaccepted = VideoChatMessage.createVideoChatMessage("call_invitation_accept", "", mRtmChannelCode);
                    if (callaccepted != null && !TextUtils.isEmpty(callaccepted)) {
                        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).sendMessage(mVideoChatCallInfo.getMatchedSignalingUsername(), callaccepted, null);
                        // NEED_BOTH_VIDEO_START means the peer had already accepted, so the
                        // conversation starts here. Otherwise the screen waits for the peer's
                        // call_invitation_accept message in the RTM listener.
                        if (transition.getAfterState() == VideoChatState.NEED_BOTH_VIDEO_START) {
                            clearTimeouts();
                            matchListener.startConversation(mVideoChatCallInfo, mVideoChatCallConfiguration, configProvider.getConfig().getSignalingToken(),
                                    configProvider.getConfig().getCoins(), configProvider.getConfig().isVideoChatVip(), configProvider.getConfig().getShowType(), configProvider.getConfig().getPoints(),
                                    mRtmChannelCode, mShouldUseRtmChannelCode);
                        }
                    }
                } else {
                    clearEverythingAndGoToReadyState();
                }

            }
        }, configProvider.getConfig().getCallInvitationDelayMS());
    }

    /**
     * Tells the matched peer we declined. Nothing is sent if message creation returns null or an
     * empty string.
     */
    private void sendDeclineMessage() {
        String decline = VideoChatMessage.createVideoChatMessage("call_invitation_decline", "", mRtmChannelCode);
        if (decline != null && !TextUtils.isEmpty(decline)) {
            AgoraRtmHelper.Companion.getInstance(getNonNullContext()).sendMessage(mVideoChatCallInfo.getMatchedSignalingUsername(), decline, null);
        }
    }

    /**
     * DECLINE_MATCH_SELF is reported before the transition. If OWN_CHOICE_DECLINED fails or does
     * not land in READY, nothing further happens and the card stays up.
     */
    private void onDeclineCallButtonClicked() {
        sendEventToServer(VideoChatServerEvent.DECLINE_MATCH_SELF, null);
        VideoChatStateManager.VideoChatStateTransition transition =
                VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OWN_CHOICE_DECLINED);
        // Only a successful move to READY notifies the peer and animates the card away.
        if (transition.isSuccess() && transition.getAfterState() == VideoChatState.READY) {
            sendDeclineMessage();
            Activity activity = getActivity();
            if (activity != null) {
                // The card is hidden at once and the exit animation plays on it; closing waits for
                // the animation to end.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = getView();
                        if (view != null) {
                            RelativeLayout matchHolder = (RelativeLayout) view.findViewById(R.id.rl_video_chat_match_holder);
                            matchHolder.setVisibility(View.GONE);
                            Animation slideBottom = AnimationUtils.loadAnimation(getContext(), R.anim.transition_exit_from_bottom);
                            slideBottom.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Timers are cleared and the host is asked to close only after
                                    // the slide-down finishes.
                                    lookForACall();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            matchHolder.startAnimation(slideBottom);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the match card from the call info and the shared config, and installs the accept and
     * decline click handlers.
     */
    private void fillViewWithMatchData(View rootView) {
        final TextView coinsText = rootView.findViewById(R.id.tv_user_coins);
        final ImageView coinsImageView = rootView.findViewById(R.id.iv_user_coins);
        NetworkImageView profileImage = rootView.findViewById(R.id.niv_profile_image);
        AutofitTextView displayNameText = rootView.findViewById(R.id.atv_display_name);
        AutofitTextView locationText = rootView.findViewById(R.id.atv_location_info);
        AutofitTextView moodText = rootView.findViewById(R.id.atv_extra);
        profileImage.setImageUrl(mVideoChatCallInfo.getPhoto720(), VLCoreApplication.getInstance().getImageLoader());
        displayNameText.setText(mVideoChatCallInfo.getDisplayName());
        locationText.setText(mVideoChatCallInfo.getLocation());
        moodText.setText(mVideoChatCallInfo.getExtraInfo());

        // A show type of "points" shows the points value with the point icon. Any other value
        // shows the coin count with the layout's default icon.
        if (configProvider.getConfig().getShowType().equals("points")) {
            coinsText.setText(configProvider.getConfig().getPoints());
            coinsImageView.setImageDrawable(getResources().getDrawable(R.drawable.point_icon_18));
        } else {
            coinsText.setText(String.valueOf(configProvider.getConfig().getCoins()));
        }
        ((CardView) rootView.findViewById(R.id.cv_accept_match)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptCallButtonClicked(rootView);

            }


        });
        ((CardView) rootView.findViewById(R.id.cv_decline_match)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeclineCallButtonClicked();
            }
        });
        // The match card's background comes from the config's blurred photo, not from the call
        // info; the connecting view uses the matched user's blurred photo instead.
        NetworkImageView background = rootView.findViewById(R.id.niv_background_image);
        background.setImageUrl(configProvider.getConfig().getPhoto720Blurred(), VLCoreApplication.getInstance().getImageLoader());
        // Badges are only ever made visible here, never hidden, so their hidden state comes from
        // the layout.
        if (mVideoChatCallInfo.isMatchedSubscribed()) {
            rootView.findViewById(R.id.iv_vip_badge).setVisibility(View.VISIBLE);
        }
        if (mVideoChatCallInfo.isMatchVerified()) {
            rootView.findViewById(R.id.iv_verify_badge).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the connecting view with the matched user's blurred background, photo and name.
     */
    private void fillViewWithConnectingData(View rootView) {
        NetworkImageView background = rootView.findViewById(R.id.niv_background_image);
        CircularNetworkImageView profilePhoto = rootView.findViewById(R.id.cniv_profile_photo);
        TextView name = rootView.findViewById(R.id.tv_user_name);
        // This overwrites the background set by fillViewWithMatchData, since both use the same
        // niv_background_image view.
        background.setImageUrl(mVideoChatCallInfo.getPhoto720Blurred(), VLCoreApplication.getInstance().getImageLoader());
        profilePhoto.setImageUrl(mVideoChatCallInfo.getPhoto(), VLCoreApplication.getInstance().getImageLoader());
        name.setText(mVideoChatCallInfo.getDisplayName());

    }

    /**
     * Hides the match card, plays its exit animation, and then swaps in the connecting holder.
     */
    private void switchViewToConnectingState(View rootView) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null) {
                        RelativeLayout matchHolder = (RelativeLayout) rootView.findViewById(R.id.rl_video_chat_match_holder);
                        // The holder is set to GONE before the exit animation starts, so the
                        // slide-down only plays as the view animation on a hidden holder.
                        matchHolder.setVisibility(View.GONE);
                        Animation slideBottom = AnimationUtils.loadAnimation(getContext(), R.anim.transition_exit_from_bottom);
                        slideBottom.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Uses getView() again at animation end, because the view may have
                                // been destroyed during the animation.
                                View view = getView();
                                if (view != null) {
                                    fillViewWithConnectingData(view);
                                    view.findViewById(R.id.rl_video_chat_match_holder).setVisibility(View.GONE);
                                    view.findViewById(R.id.rl_video_chat_connecting_holder).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.cniv_profile_photo).setVisibility(View.VISIBLE);


                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        matchHolder.startAnimation(slideBottom);
                    }
                }
            });
        }

    }


    /**
     * Common failure exit: shows a "connection failed" snackbar when a view exists, cancels
     * timers, and leaves through onExit.
     */
    private void clearEverythingAndGoToReadyState() {
        if (getView() != null) {
            Snackbar.make(getView(), getResources().getString(R.string.connection_failed), Snackbar.LENGTH_SHORT).show();

        }
        clearTimeouts();
        matchListener.onExit();
        // Clears the default RTM callbacks so this fragment's listeners stop receiving events
        // after it exits.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearDefaultCallbacks();
    }

    /**
     * Tells the user the matched person left. It does nothing when detached or without a view, and
     * falls back to a toast if the snackbar cannot be shown.
     */
    private void showUserHasLeftWarningUI() {
        FragmentActivity activity = getActivity();
        View rootView = getView();
        if (activity == null || rootView == null) return;
        try {
            Snackbar.make(rootView, getResources().getString(R.string.video_chat_user_left_channel, mVideoChatCallInfo.getDisplayName()), Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            ContextUtils.showToast(getContext(), getResources().getString(R.string.video_chat_user_left_channel, mVideoChatCallInfo.getDisplayName()));
        }
    }

    /**
     * Replaces the helper's default RTM callbacks with this fragment's login, message, send and
     * disconnect handlers.
     */
    private void setAgoraCallbacks() {

        // Clearing first removes any callbacks left by an earlier screen before the new ones are
        // set.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearDefaultCallbacks();
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultLoginResultListener(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // Login failures with error code 8 are ignored entirely. Any other code is
                // reported with its code and description, signalled as ON_ERROR to the direct-call
                // state manager, and ends the screen on the UI thread.
                if (errorInfo.getErrorCode() != 8) {
                    HashMap<String, String> details = new HashMap<String, String>();
                    details.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                    details.put("edescription", errorInfo.getErrorDescription());
                    details.put("type", "login");
                    VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.ON_ERROR);
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, details);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearEverythingAndGoToReadyState();
                            }
                        });

                    }
                }
            }
        });
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultMessageReceivedListener(new Function2<RtmMessage, String, Void>() {
            @Override
            public Void invoke(RtmMessage message, String userId) {

                // Takes messages only from the matched peer's signaling username. When there is no
                // call info, messages from any sender are taken.
                if (mVideoChatCallInfo == null || userId.equals(mVideoChatCallInfo.getMatchedSignalingUsername())) {
                    // A message that throws JSONException while being decoded or read is dropped
                    // without any state change.
                    try {

                        if (configProvider != null) {
                            VideoChatMessage videoChatMessage =
                                    VideoChatMessage.getVideoChatMessage(message.getText(), configProvider.getConfig().getSignalingToken());

                            // A message that cannot be decoded with the signaling token closes the
                            // call at once.
                            if (videoChatMessage == null) {
                                lookForACall();
                                return null;
                            }

                            // For example, with the check on and local code A, a message tagged B
                            // is only reported with its type and body. It never reaches the accept
                            // or decline handling.
                            if (mShouldUseRtmChannelCode && !videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                                HashMap<String, String> details = new HashMap<>();
                                details.put("otherRtmChannelCode", videoChatMessage.getRtmChannelCode());
                                details.put("type", videoChatMessage.getType());
                                details.put("message", videoChatMessage.getBody());
                                sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, details);
                            } else {
                                // Only the accept and decline invitation types are handled; any
                                // other type is ignored.
                                switch (videoChatMessage.getType()) {
                                    case "call_invitation_accept":
                                        sendEventToServer(VideoChatServerEvent.ACCEPT_MATCH_OTHER, null);
                                        VideoChatStateManager.VideoChatStateTransition transition
                                                = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.MATCH_CHOICE_ACCEPTED);
                                        // Starts the conversation only when this acceptance
                                        // completes the pair, that is, when the state moves to
                                        // NEED_BOTH_VIDEO_START.
                                        if (transition.isSuccess() && transition.getAfterState() == VideoChatState.NEED_BOTH_VIDEO_START) {
                                            matchListener.startConversation(mVideoChatCallInfo,mVideoChatCallConfiguration,
                                                    configProvider.getConfig().getSignalingToken(), configProvider.getConfig().getCoins(),
                                                    configProvider.getConfig().isVideoChatVip(),
                                                    configProvider.getConfig().getShowType(), configProvider.getConfig().getPoints(),
                                                    mRtmChannelCode, mShouldUseRtmChannelCode);
                                        }
                                        break;
                                    case "call_invitation_decline":
                                        sendEventToServer(VideoChatServerEvent.DECLINE_MATCH_OTHER, null);
                                        VideoChatStateManager.VideoChatStateTransition matchChoiceTransition =
                                                VideoChatStateManager.getInstance().onEvent(VideoChatEvent.MATCH_CHOICE_DECLINED);
                                        // On a successful move to READY, timers are cleared, the
                                        // user-left warning is shown, SHOWED_DIALOG is recorded,
                                        // and the call is closed on the UI thread.
                                        if (matchChoiceTransition.isSuccess() && matchChoiceTransition.getAfterState() == VideoChatState.READY) {
                                            clearTimeouts();
                                            showUserHasLeftWarningUI();
                                            if (getActivity() != null) {
                                                // SHOWED_DIALOG is applied only when an activity is
                                                // present, just before lookForACall is scheduled.
                                                VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SHOWED_DIALOG);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        lookForACall();
                                                    }
                                                });

                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    } catch (JSONException je) {

                    }
                }
                return null;
            }
        });
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultSendMessageListener(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // Every failed send is reported, whatever its code.
                HashMap<String, String> details = new HashMap<String, String>();
                details.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                details.put("edescription", String.valueOf(errorInfo.getErrorDescription()));
                details.put("type", "message-send");
                sendEventToServer(VideoChatServerEvent.AGORA_ERROR, details);
                // Only the user-not-logged-in and generic failure codes abort the screen; other
                // send errors are reported and then ignored.
                if (errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue() ||
                        errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_FAILURE.swigValue()) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearEverythingAndGoToReadyState();
                            }
                        });
                    }
                }
            }
        });
        // A disconnect ends the screen directly from the callback, without switching to the UI
        // thread first.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultDisconnectListener(new Function0<Void>() {
            @Override
            public Void invoke() {
                clearEverythingAndGoToReadyState();
                return null;
            }
        });
    }
}
