/*
 * Shows a card for a matched user during a random video chat search, and handles what follows when
 * the user accepts it, declines it or leaves. Match data and a fake-call configuration arrive as
 * arguments. They are bound to the view together with the shared config provider's settings.
 * Accepting plays an exit animation, swaps in a connecting view and starts a main-thread timer.
 * When the timer fires it shows an icon dialog, whose two buttons come back through the
 * DialogListener callbacks here. Outcomes go to the host activity as VideoChatListener calls:
 * onExit for the stop icon, the READY state and the subscription path; callClosed for the back
 * key, decline and dialog dismiss.
 */
package chat.meet.date.me.videochat.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.videochat.VideoChatConfigProvider;
import chat.meet.date.me.videochat.VideoChatConfigProviderSingleton;
import chat.meet.date.me.videochat.VideoChatListener;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;
import chat.meet.date.me.videochat.dialogs.VideoChatIconDialog;
import chat.meet.date.me.videochat.enumerations.VideoChatEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatState;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatFakeCallConfiguration;

import com.android.volley.view.CircularNetworkImageView;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.view.NetworkImageView;

/**
 * Acts as its own click listener only for the stop icon, and as the listener of the icon dialog it
 * creates after accepting.
 */
public class VideoChatRandomCallFakeMatchFragment extends DateMeFragment implements View.OnClickListener, VideoChatIconDialog.DialogListener {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onExtractArguments, which
     * reads them back.
     */
    private static String KEY_ARG_CALL_INFO = "callInfo";
    private static String KEY_ARG_CALL_CONFIGURATION = "callConfiguration";

    /**
     * Delay in milliseconds before the dialog shows after accept, copied from the configuration's
     * waiting duration in onCreate.
     */
    private int showDialogTimeoutMs;
    /**
     * Created on each accept. clearTimeouts cancels its pending runnable so the dialog cannot
     * appear after the fragment leaves.
     */
    private Handler dialogTimeoutHandler;
    private Runnable dialogTimeoutRunnable;
    /**
     * Posts the dots runnable, which keeps reposting itself until onDestroyView removes it.
     */
    private Handler threeDotsHandler;
    private Runnable threeDotsRunnable;

    private TextView dotsTextView;

    /**
     * Read in onExtractArguments; it supplies the name, photos and badges and the user and channel
     * ids sent with server events.
     */
    private VideoChatCallInfo mVideoChatCallInfo;
    private VideoChatFakeCallConfiguration mConfiguration;

    private VideoChatConfigProvider configProvider;

    /**
     * The attaching context cast to VideoChatListener; every navigation out of this fragment goes
     * through it.
     */
    private VideoChatListener matchListener;

    /**
     * Packs both parcelables into the arguments so they can be restored by onExtractArguments if
     * the fragment is recreated.
     */
    public static VideoChatRandomCallFakeMatchFragment newInstance(VideoChatCallInfo matchUserData, VideoChatFakeCallConfiguration mConfiguration) {
        VideoChatRandomCallFakeMatchFragment fragment = new VideoChatRandomCallFakeMatchFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARG_CALL_INFO, matchUserData);
        args.putParcelable(KEY_ARG_CALL_CONFIGURATION, mConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoChatRandomCallFakeMatchFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mConfiguration is assigned only in onExtractArguments, so it must be set by the time
        // super.onCreate returns, or this call throws a NullPointerException.
        showDialogTimeoutMs = mConfiguration.getWaitingDuration();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the state machine is already back at READY when the fragment resumes, this match is
        // over and the host is told to leave.
        if (VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.READY) {
            matchListener.onExit();
        }
        // A dialog restored by the fragment manager after recreation has lost its listener, so it
        // is found by tag and pointed back at this fragment.
        VideoChatIconDialog dialog = (VideoChatIconDialog) getFragmentManager().findFragmentByTag("video_chat_offline_icon_dialog");
        if (dialog != null) {
            dialog.setListener(this);
        }

        // The action bar is hidden while this screen is visible and shown again in onDetach; both
        // places cast the activity to DateMeActivity.
        if (getActivity() != null) {
            ActionBar actionBar = ((DateMeActivity) getActivity()).getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_chat_match, container, false);
        initializeView(rootView);
        return rootView;
    }

    @Override
    protected void onExtractArguments(Bundle arguments) {
        super.onExtractArguments(arguments);
        mVideoChatCallInfo = arguments.getParcelable(KEY_ARG_CALL_INFO);
        mConfiguration = arguments.getParcelable(KEY_ARG_CALL_CONFIGURATION);
    }

    private void initializeView(@NonNull View rootView) {
        // The accept and decline cards get this fragment as their listener here, but
        // fillViewWithMatchData then sets its own listeners on both, so onClick only ever receives
        // the stop icon.
        rootView.findViewById(R.id.cv_accept_match).setOnClickListener(this);
        rootView.findViewById(R.id.cv_decline_match).setOnClickListener(this);
        rootView.findViewById(R.id.iv_stop_search_match).setOnClickListener(this);

        // Binding must run before the entry animation so the card slides in already filled.
        fillViewWithMatchData(rootView);
        setBackButtonClickListener(rootView);
        RelativeLayout mainViewContainer = rootView.findViewById(R.id.rl_video_chat_match_holder);
        mainViewContainer.setVisibility(View.VISIBLE);
        mainViewContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.transition_enter_from_bottom));

        // The dots view is stored before the animation starts because the runnable reads the field
        // on every tick.
        dotsTextView = rootView.findViewById(R.id.tv_animated_dots);
        startThreeDotsAnim();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoChatListener, or this cast throws a
        // ClassCastException.
        matchListener = (VideoChatListener) context;
        configProvider = VideoChatConfigProviderSingleton.getInstance();
        // With no video chat config available the host activity is finished instead of showing the
        // card.
        if (configProvider.getConfig() == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Both pending runnables are removed here, while views still exist. This keeps the dialog
        // timer and the dots animation from touching a destroyed view.
        clearTimeouts();
        if (threeDotsHandler != null) {
            threeDotsHandler.removeCallbacks(threeDotsRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            ActionBar actionBar = ((DateMeActivity) getActivity()).getSupportActionBar();
            if (actionBar != null)
                actionBar.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Stopping the search from the card skips callClosed and goes straight to onExit.
        if (view.getId() == R.id.iv_stop_search_match) {
            VideoChatHelper.stopSearching();
            matchListener.onExit();
        }
    }

    private void setBackButtonClickListener(@NonNull View rootView) {
        // The root must be focusable and focused to receive key events, which is how the back key
        // is caught here.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key is acted on only at ACTION_UP, so one back press stops the search once
                // rather than on both down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    View rootMatchView = getView();
                    FragmentActivity activity = getActivity();
                    // When the view or activity is already gone, false is returned so the back
                    // press falls through to default handling.
                    if (rootMatchView != null && activity != null) {
                        VideoChatHelper.stopSearching();
                        matchListener.callClosed();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Only the dialog timer is cleared here; the dots runnable is removed separately in
     * onDestroyView.
     */
    private void clearTimeouts() {
        stopDialogTimeout();
    }

    private void stopDialogTimeout() {
        if (dialogTimeoutHandler != null) {
            dialogTimeoutHandler.removeCallbacks(dialogTimeoutRunnable);
        }
    }

    private void setDialogTimeout() {
        // Built on the main looper so the dialog is created and shown on the UI thread, whatever
        // thread calls this.
        dialogTimeoutHandler = new Handler(Looper.getMainLooper());
        dialogTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Title, content and button text all come from the fake-call configuration passed
                // as an argument.
                VideoChatIconDialog iconDialog =
                        VideoChatIconDialog.newInstance(
                                R.drawable.ic_video_chat_60dp,
                                R.drawable.background_videochat_green_circle,
                                mConfiguration.getDialogTitle(),
                                mConfiguration.getDialogContent(),
                                mConfiguration.getDialogButtonText());

                // This fragment must be the listener so the dialog's action and dismiss buttons
                // reach onActionButtonClicked and onDismissButtonClicked.
                iconDialog.setListener(VideoChatRandomCallFakeMatchFragment.this);
                iconDialog.showDialog(getActivity());
            }
        };
        dialogTimeoutHandler.postDelayed(dialogTimeoutRunnable, showDialogTimeoutMs);
    }

    private void startThreeDotsAnim() {
        threeDotsHandler = new Handler(Looper.getMainLooper());
        threeDotsRunnable = new Runnable() {
            @Override
            public void run() {
                if (dotsTextView != null) {
                    String text;
                    // Cycles "" to "." to ".." to "..." and back to "". For example, after three
                    // ticks (1.5 s) an empty view reads "...".
                    switch (dotsTextView.getText().toString()) {
                        case "":
                            text = ".";
                            break;
                        case ".":
                            text = "..";
                            break;
                        case "...":
                            text = "";
                            break;
                        // The default shares the ".." branch, so any other text, such as the
                        // layout's initial value, becomes "...".
                        default:
                        case "..":
                            text = "...";
                            break;
                    }
                    dotsTextView.setText(text);
                }
                // Reposting itself makes the animation run indefinitely, every 500 ms, until its
                // callbacks are removed.
                threeDotsHandler.postDelayed(this, 500);
            }
        };
        threeDotsHandler.postDelayed(threeDotsRunnable, 500);
    }

    private void lookForACall() {
        clearTimeouts();
        // Cancels the dialog timer before handing control back, so no dialog can appear once the
        // host has moved on to the next call.
        matchListener.callClosed();
    }

    private void sendEventToServer(@NonNull VideoChatServerEvent serverEvent, @Nullable HashMap<String, String> extras) {
        HashMap<String, String> callExtra = new HashMap<>();
        // The current state label is recorded as the state at the moment of sending. Caller extras
        // are merged afterwards with putAll, so a caller key named "current_state" would replace
        // it.
        callExtra.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().getLabel());

        if (extras != null)
            callExtra.putAll(extras);

        // Get call info.
        String otherUserId = null;
        String channelId = null;
        // The user is in a call.
        if (mVideoChatCallInfo != null) {
            // The user id is sent as the other user id.
            otherUserId = mVideoChatCallInfo.getUserId();
            // Without call info, both ids stay null and are passed on as null.
            channelId = mVideoChatCallInfo.getVideoChannel();
        }

        // If the activity is ok, and the event sending is not disabled.
        if (getActivity() != null && !((VideoChatRandomCallActivity) getActivity()).isEventDisabled(serverEvent.getLabel())) {
            matchListener.sendServerEvent(serverEvent, otherUserId, channelId, null, callExtra);
        }
    }

    /**
     * The view switch is posted to the UI thread and animates, so the timer starts counting before
     * the connecting view is visible. The event then reports whatever state the manager currently
     * holds.
     */
    private void onAcceptCallButtonClicked(View rootView) {
        // Switch the view.
        switchViewToConnectingState(rootView);
        // Set the dialog timeout.
        setDialogTimeout();
        // Send server event.
        sendEventToServer(VideoChatServerEvent.FAKE_CARD_ACCEPT_CLICKED, null);
    }

    /**
     * The event is sent before the OWN_CHOICE_DECLINED transition, so its current_state is the
     * state before the decline.
     */
    private void onDeclineCallButtonClicked() {
        // Send server event.
        sendEventToServer(VideoChatServerEvent.FAKE_CARD_NEXT_CLICKED, null);

        // Go back to the ready state.
        VideoChatStateManager.VideoChatStateTransition ownDeclineStateTransition = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OWN_CHOICE_DECLINED);
        // The card is animated away only when the transition succeeds and lands on READY. In any
        // other outcome the card stays as it is and nothing is closed.
        if (ownDeclineStateTransition.isSuccess() && ownDeclineStateTransition.getAfterState() == VideoChatState.READY) {
            // Switch the incoming call view.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View rootView = getView();
                        if (rootView != null) {
                            final RelativeLayout mainViewContainer = rootView.findViewById(R.id.rl_video_chat_match_holder);
                            mainViewContainer.setVisibility(View.GONE);
                            Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.transition_exit_from_bottom);
                            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // callClosed is deferred until the exit animation ends, so the
                                    // card has left the screen before the host looks for the next
                                    // call.
                                    lookForACall();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            mainViewContainer.startAnimation(exitAnimation);
                        }
                    }
                });
            }
        }
    }

    /**
     * The background shows the config's blurred photo at first. fillViewWithConnectingData later
     * replaces it with the match's blurred photo.
     */
    private void fillViewWithMatchData(@NonNull final View rootView) {
        //bind coins & points
        final TextView userCoinsTextView = (TextView) rootView.findViewById(R.id.tv_user_coins);
        final ImageView userCoinsImageView = (ImageView) rootView.findViewById(R.id.iv_user_coins);

        NetworkImageView callProfilePhoto = (NetworkImageView) rootView.findViewById(R.id.niv_profile_image);
        AutofitTextView displayNameTxt = (AutofitTextView) rootView.findViewById(R.id.atv_display_name);
        AutofitTextView locationTxt = (AutofitTextView) rootView.findViewById(R.id.atv_location_info);
        AutofitTextView updateTxt = (AutofitTextView) rootView.findViewById(R.id.atv_extra);

        callProfilePhoto.setImageUrl(mVideoChatCallInfo.getPhoto720(), VLCoreApplication.getInstance().getImageLoader());
        displayNameTxt.setText(mVideoChatCallInfo.getDisplayName());
        locationTxt.setText(mVideoChatCallInfo.getLocation());
        updateTxt.setText(mVideoChatCallInfo.getExtraInfo());

        // A showType of exactly "points" shows the point count and swaps in the point icon. Any
        // other value shows the coin count with the layout's default icon.
        if (configProvider.getConfig().getShowType().equals("points")) {
            userCoinsTextView.setText(configProvider.getConfig().getPoints());
            userCoinsImageView.setImageDrawable(getResources().getDrawable(R.drawable.point_icon_18));
        } else {
            userCoinsTextView.setText(String.valueOf(configProvider.getConfig().getCoins()));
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

        NetworkImageView backgroundNiv = rootView.findViewById(R.id.niv_background_image);
        backgroundNiv.setImageUrl(configProvider.getConfig().getPhoto720Blurred(), VLCoreApplication.getInstance().getImageLoader());

        // The badges are only ever made visible here; when a flag is false, the badge keeps the
        // layout's visibility.
        if (mVideoChatCallInfo.isMatchedSubscribed())
            rootView.findViewById(R.id.iv_vip_badge).setVisibility(View.VISIBLE);
        if (mVideoChatCallInfo.isMatchVerified())
            rootView.findViewById(R.id.iv_verify_badge).setVisibility(View.VISIBLE);

    }

    /**
     * Fills the connecting layout from the match data: the blurred background, the circular
     * profile photo and the display name.
     */
    private void fillViewWithConnectingData(View rootView) {
        NetworkImageView backgroundImageView = rootView.findViewById(R.id.niv_background_image);
        CircularNetworkImageView profilePhoto = rootView.findViewById(R.id.cniv_profile_photo);
        TextView usernameTxt = rootView.findViewById(R.id.tv_user_name);

        backgroundImageView.setImageUrl(mVideoChatCallInfo.getPhoto720Blurred(), VLCoreApplication.getInstance().getImageLoader());
        profilePhoto.setImageUrl(mVideoChatCallInfo.getPhoto(), VLCoreApplication.getInstance().getImageLoader());
        usernameTxt.setText(mVideoChatCallInfo.getDisplayName());
    }

    /**
     * The rootView passed in is used to start the animation. When it ends, the view is fetched
     * again with getView, because the fragment's view may have been destroyed during the
     * animation.
     */
    private void switchViewToConnectingState(final View rootView) {
        // Switch the view.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null) {
                        final RelativeLayout mainViewContainer = rootView.findViewById(R.id.rl_video_chat_match_holder);
                        mainViewContainer.setVisibility(View.GONE);
                        Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.transition_exit_from_bottom);
                        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                View rootView = getView();
                                if (rootView != null) {
                                    // Fill the view with data.
                                    fillViewWithConnectingData(rootView);
                                    // Perform the switch.
                                    rootView.findViewById(R.id.rl_video_chat_match_holder).setVisibility(View.GONE);
                                    // Once the connecting data is bound, the match holder is
                                    // hidden and the connecting holder and circular photo are
                                    // shown.
                                    rootView.findViewById(R.id.rl_video_chat_connecting_holder).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.cniv_profile_photo).setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        mainViewContainer.startAnimation(exitAnimation);
                    }
                }
            });
        }
    }

    /**
     * Order matters here: clearing the timer first stops a pending dialog from appearing over the
     * subscription screen that the host opens next.
     */
    private void clearEverythingAndGoToReadyState() {
        // Clear the timeouts.
        clearTimeouts();
        // Exit the fragment.
        matchListener.onExit();
        // Show video chat subscription activity.
        matchListener.showVideoChatSubscriptionActivity();

    }

    @Override
    public void onActionButtonClicked() {
        sendEventToServer(VideoChatServerEvent.FAKE_CARD_DIALOG_VIP_BUTTON_CLICKED, null);
        // The event is sent before the UI work, and clearing and navigation are skipped if the
        // fragment has no activity.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearEverythingAndGoToReadyState();
                }
            });
    }

    /**
     * Dismissing the dialog reports the cancel event, then returns to searching through
     * lookForACall, just like the decline path.
     */
    @Override
    public void onDismissButtonClicked() {
        sendEventToServer(VideoChatServerEvent.FAKE_CARD_DIALOG_CANCEL_CLICKED, null);
        lookForACall();
    }
}
