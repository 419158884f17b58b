/*
 * Runs the random video-chat search screen. It asks the server for a partner and logs in to Agora
 * RTM with the returned signaling token. With no match it then pings the server; with a match it
 * trades a call_invitation / call_invitation_ack pair with the peer before handing the call to the
 * host activity. Each step is gated by a transition on the shared VideoChatStateManager, so
 * network replies, timers and RTM callbacks that come after the state has moved on are dropped.
 * The RTM listeners that carry the later steps are installed in onResume, while the first search
 * starts in onViewCreated and its request is sent only after a configured delay. Three main-looper
 * timers (ping, ack timeout, animated dots) share clearTimeouts, and results and exits go to the
 * VideoChatListener the host implements.
 */
package chat.meet.date.me.videochat.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.videochat.VideoChatConfigProvider;
import chat.meet.date.me.videochat.VideoChatConfigProviderSingleton;
import chat.meet.date.me.videochat.VideoChatListener;
import chat.meet.date.me.videochat.VideoChatMessage;
import chat.meet.date.me.videochat.VideoChatRandomCallListener;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;
import chat.meet.date.me.videochat.agora.AgoraRtmHelper;
import chat.meet.date.me.videochat.dialogs.NdNetworkImageDialog;
import chat.meet.date.me.videochat.dialogs.NdOneButtonDialog;
import chat.meet.date.me.videochat.enumerations.VideoChatEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatState;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.pojos.VideoChatCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatFakeCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.view.CircularNetworkImageView;
import com.google.android.material.snackbar.Snackbar;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

import java.util.HashMap;
import java.util.Random;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.view.NetworkImageView;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

/**
 * Fragment shown while a random partner is searched for. It is its own click listener for the stop
 * button and the coins holder.
 */
public class VideoChatRandomCallSearchFragment extends DateMeFragment implements View.OnClickListener {
    /**
     * dotsTextView cycles its text for the waiting animation. userCoinsView shows either the
     * config's points or mUserCoins, depending on the config's show type.
     */
    private TextView dotsTextView,userCoinsView;
    /**
     * Set in onAttach from the singleton. A config replaced through setConfig in the continue-chat
     * path is seen here on the next getConfig call.
     */
    VideoChatConfigProvider configProvider;
    private VideoChatListener matchListener;
    /**
     * Index into the config's photo URL list for the slideshow. fadeOutAnimation advances it and
     * wraps to 0 after the last entry, e.g. with 3 URLs it runs 0, 1, 2, 0.
     */
    int displayedPhotoIndex=0;
    /**
     * mUserCoins starts from the config in onCreate and is overwritten by "userCoins" from a
     * successful search reply (0 if absent). callInvitationDelayMs is how long the inviting side
     * waits after login before sending the invitation.
     */
    private int mUserCoins,callInvitationDelayMs;
    /**
     * signalingToken is null until a successful search reply and is reset to null at the start of
     * each search, which lets the login callback ignore stale logins; it is also passed when
     * decoding incoming RTM messages. mRtmChannelCode is taken from every accepted search reply
     * and travels in invitations, acks and server events.
     */
    private String signalingToken,mRtmChannelCode;
    /**
     * matchedUserId is the reply's "match" field, where 0 (also optInt's default for a missing
     * field) means nobody was matched. callInvitationAckTimeoutMs is the configured seconds times
     * 1000.
     */
    private int matchedUserId,callInvitationAckTimeoutMs;
    /**
     * Server-supplied object holding JSON strings under "me" and "match". The inviter sends
     * "match" as its invitation body, the invitee builds its call from that body, and the inviter
     * builds its own call from "me" once the ack arrives.
     */
    private JSONObject dialogData;
    /**
     * RTM user name of the matched peer; the invitation is addressed to it.
     */
    private String matchSignalingUsername;
    /**
     * Each handler is created on the main looper when its timer starts and is later used to remove
     * its own runnable. A null handler means that timer was never started, which the stop methods
     * check.
     */
    private Handler pingTimeoutHandler,threeDotsHandler,callTimeoutHandler;
    private Runnable pingTimeoutRunnable,callTimeoutRunnable,threeDotsRunnable;
    /**
     * Interval between pings while waiting without a match, e.g. a configured value of 5 becomes
     * 5000 ms.
     */
    private int pingTimeoutMs;
    /**
     * Becomes true once any incoming message carries a non-empty channel code. From then on,
     * messages whose code differs from mRtmChannelCode are reported and dropped, until
     * lookForACall resets it to false.
     */
    private boolean mShouldUseRtmChannelCode;
    /**
     * Delays the fake-match hand-off; clearTimeouts does not touch it.
     */
    private Handler fakeMatchDelayHandler;
    /**
     * Creates the fragment with no arguments; everything it needs comes from the config singleton
     * at attach time.
     */
    public static VideoChatRandomCallSearchFragment newInstance() {
        VideoChatRandomCallSearchFragment fragment = new VideoChatRandomCallSearchFragment();
        return fragment;
    }

    /**
     * Sends a GET to the server-given callback URL whenever a dialog is shown. The reply is
     * ignored and no error listener is passed.
     */
    private void sendPromotionDialogSeenEvent(String promotionDialogCallbackUrl) {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
                Request.Method.GET,
                promotionDialogCallbackUrl,
                null,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    }
                }
        );
    }


    /**
     * Called from the search reply after mUserCoins changes. It posts to the UI thread so the view
     * is touched only there, and returns early when getActivity is null because the fragment is
     * detached.
     */
    private void updateCoinText() {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Same rule as initializeView: show type "points" displays the config's
                        // points value, and anything else displays the coin count.
                        if(configProvider.getConfig().getShowType().equals("points")){
                            userCoinsView.setText(configProvider.getConfig().getPoints());
                        }
                        else{
                            userCoinsView.setText(String.valueOf(mUserCoins));
                        }

                    }
                }
        );
    }

    /**
     * Runs after onAttach, so configProvider is already set. The ping interval and the invitation
     * timeout are configured in seconds and stored in milliseconds, while the invitation delay is
     * already in milliseconds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserCoins = configProvider.getConfig().getCoins();
        pingTimeoutMs = configProvider.getConfig().getPingSearchInterval() * 1000;
        callInvitationAckTimeoutMs = configProvider.getConfig().getCallInvitationTimeout() * 1000;
        callInvitationDelayMs = configProvider.getConfig().getCallInvitationDelayMS();
        fakeMatchDelayHandler = new Handler();
    }

    /**
     * Reinstalls the RTM callbacks on every resume, which also restores them after
     * clearEverythingAndGoToReadyState removed them. On the first resume, lookForACall has already
     * set FETCHING in onViewCreated. The READY check can therefore only fire on a later resume,
     * once the state machine has returned to READY, and then the screen leaves at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAgoraCallbacks();
        if(VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.READY){
            matchListener.onExit();
            return;
        }
        if(getActivity() != null){
            // The action bar is hidden for the full-screen search and shown again in onDetach. The
            // cast requires a DateMeActivity host.
            ActionBar actionBar = ((DateMeActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * initializeView wires the views here; the search itself starts later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_chat_search, container, false);
        initializeView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first search as soon as the view exists. Later rounds are started by the ack
        // timeout, failed pings, dialog close buttons and the continue-chat entry callback.
        lookForACall();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The root view must be focusable in touch mode and hold focus, or it does not receive the key
     * events this listener handles.
     */
    private void setBackButtonClickListener(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Only the release of Back ends the search. The press returns false and goes
                    // on to other handlers.
                    if( event.getAction() == KeyEvent.ACTION_UP )
                    {
                        View view = getView();
                        FragmentActivity activity = getActivity();
                        // When the fragment has no view or activity, nothing happens and false is
                        // returned, leaving Back to the activity.
                        if(view != null && activity != null){
                            VideoChatHelper.stopSearching();
                            matchListener.onExit();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Picks one configured warning at random each time the screen is built, e.g. with 3 texts
     * nextInt(3) gives index 0, 1 or 2. A null or empty list gives an empty string.
     */
    private String getWarningText() {
        String[] searchWarningTexts = configProvider.getConfig().getSearchWarningTexts();
        if(searchWarningTexts == null || searchWarningTexts.length == 0){
            return "";
        }
        Random random = new Random();
        return searchWarningTexts[random.nextInt(searchWarningTexts.length)];
    }

    /**
     * If the photo list is empty, the first get throws IndexOutOfBoundsException and the icon is
     * hidden. The slideshow then never starts, because fadeInAnimation is reached only after a
     * successful lookup.
     */
    private void initializeView(View view) {
        dotsTextView = view.findViewById(R.id.tv_animated_dots);
        view.findViewById(R.id.iv_stop_search_match).setOnClickListener(this);
        userCoinsView = view.findViewById(R.id.tv_user_coins);
        ImageView userCoinsIcon = view.findViewById(R.id.iv_user_coins);
        final CircularNetworkImageView searchingIcon = view.findViewById(R.id.iv_searching_icon);
        try {
            searchingIcon.setImageUrl(configProvider.getConfig().getPhotoUrls().get(displayedPhotoIndex),
                    VLCoreApplication.getInstance().getImageLoader());
            fadeInAnimation(searchingIcon);
        }
        catch (IndexOutOfBoundsException exception)
        {
            searchingIcon.setVisibility(View.INVISIBLE);
        }
        // The circle behind the photo plays the scale animation while searching.
        view.findViewById(R.id.searching_circle).setAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.scale_animation));
        // The coins area shows either the points text with the point icon or the coin count with
        // the coin icon.
        if(configProvider.getConfig().getShowType().equals("points")){
            userCoinsView.setText(configProvider.getConfig().getPoints());
            userCoinsIcon.setImageDrawable(getResources().getDrawable(R.drawable.point_icon_18));
        }
        else {
            userCoinsView.setText(String.valueOf(mUserCoins));
            userCoinsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_videocall_coin_24_dp));
        }
        ((NetworkImageView)view.findViewById(R.id.niv_background_image)).setImageUrl(
                configProvider.getConfig().getPhoto720Blurred(), VLCoreApplication.getInstance().getImageLoader());

        ((AutofitTextView)view.findViewById(R.id.atv_warning_text)).setText(getWarningText());
        // The searching panel slides in from the bottom. The dots start animating only when that
        // slide ends, so they stay still during it.
        RelativeLayout rlSearching = view.findViewById(R.id.rl_video_chat_searching_holder);
        rlSearching.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.transition_enter_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startThreeDotsAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlSearching.startAnimation(animation);
        // The coins holder uses this fragment as its click listener, but onClick handles only the
        // stop button, so its clicks reach the default branch.
        view.findViewById(R.id.ll_user_coins_holder).setOnClickListener(this);
        setBackButtonClickListener(view);
    }

    /**
     * The host context must implement VideoChatListener or the cast throws. If the singleton has
     * no config yet, the host activity is finished.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        matchListener = (VideoChatListener)context;
        configProvider = VideoChatConfigProviderSingleton.getInstance();
        if(configProvider.getConfig() == null){
            if(getActivity() != null){
                getActivity().finish();
            }
        }
    }

    /**
     * Restores the action bar hidden in onResume and cancels the ping, ack and dots timers so they
     * no longer fire for a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity() != null){
            ActionBar actionBar = ((DateMeActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        clearTimeouts();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * For the stop button, the activity's back handling runs first. Then the server-side search is
     * stopped and the host is told to exit, the same two steps the Back key takes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_stop_search_match:
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }
                VideoChatHelper.stopSearching();
                matchListener.onExit();
                break;
            default:
                break;
        }
    }

    /**
     * Each stop method checks its handler for null, so this can run before any timer has started,
     * as lookForACall does on the first search.
     */
    private void clearTimeouts() {
        stopCallTimeout();
        stopPingTimeout();
        stopThreeDotsAnim();
    }

    /**
     * Starts a fresh search round. The flag and token are reset so callbacks from the previous
     * round fail their checks, timers are cancelled, and the state moves to FETCHING before the
     * request leaves. The GET to videochat/search is posted after the configured start delay, and
     * its reply goes to matchRequestListener. A network error ends the screen with the failure
     * snackbar.
     */
    private void lookForACall() {
        mShouldUseRtmChannelCode = false;
        signalingToken = null;
        clearTimeouts();
        HashMap<String, String> params = new HashMap<>();
        // Gender selection is always sent; country is sent only when a region key is set.
        params.put("gender",String.valueOf(configProvider.getConfig().getGenderSelection()));
        if(configProvider.getConfig().getSelectedRegionServerKey() != null)
            params.put("country", configProvider.getConfig().getSelectedRegionServerKey());
        // The state changes now rather than when the delayed request goes out, so the FETCHING
        // checks in the reply and login handlers already hold during the delay.
        VideoChatStateManager.getInstance().onEvent(VideoChatEvent.FETCHING);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
                                Request.Method.GET,
                                "videochat/search",
                                params,
                                matchRequestListener,
                                false,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        clearEverythingAndGoToReadyState(false);
                                    }
                                }
                        );
                    }
                }, configProvider.getConfig().getSearchRequestStartDelayMillis());
    }


    /**
     * Handles the search reply. Only the first matching branch runs, in this order: fake match,
     * waiting call, success, promotion dialog, continue-chat dialog, otherwise failure. For
     * example, a reply with both success and have_call_waiting true takes the waiting-call branch.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> matchRequestListener = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Read up front because both dialog branches pass it to sendPromotionDialogSeenEvent;
            // it is empty when missing.
            final String promotionDialogCallbackUrl = response.optString("promotionDialogCallbackUrl","");

                // A reply that arrives after the state has left FETCHING is ignored entirely,
                // including the channel-code update at the end.
                if(VideoChatStateManager.getInstance().getmCurrentState() != VideoChatState.FETCHING){
                    return;
                }

                boolean haveCallWaiting = response.optBoolean("have_call_waiting",false);
                boolean fakeMatchCard = response.optBoolean("fakeMatchCard",false);
                if(fakeMatchCard){
                    try {
                        // "dialogData.me" holds a JSON string, so it is parsed a second time. Any
                        // exception here, such as a missing dialogData or bad JSON, is only
                        // printed.
                        JSONObject me = new JSONObject(response.optJSONObject("dialogData").optString("me"));
                        goToFakeMatchState(VideoChatCallInfo.getCallInfo(me), VideoChatFakeCallConfiguration.getCallConfiguration(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(haveCallWaiting){
                    // A call is already waiting for this user, so the search is left without a
                    // snackbar and VideoChatHelper.checkCall takes over.
                    clearEverythingAndGoToReadyState(true);
                    VideoChatHelper.checkCall(getContext());
                } else if(response.optBoolean("success")) {
                    // Stores what the login result listener in setAgoraCallbacks later reads:
                    // token, match id, dialogData and peer name. The token is also written into
                    // the shared config.
                    signalingToken = response.optString("signalingToken","");
                    configProvider.getConfig().setSignalingToken(signalingToken);
                    mUserCoins = response.optInt("userCoins",0);
                    final String signalingUsername = response.optString("signalingUsername", "");
                    matchedUserId = response.optInt("match");
                    dialogData = response.optJSONObject("dialogData");
                    matchSignalingUsername = response.optString("matchSignalingUsername", "");

                    // The callback passed is null, so the login result reaches the default login
                    // listener installed by setAgoraCallbacks.
                    AgoraRtmHelper.Companion.getInstance(getNonNullContext()).login(signalingUsername, signalingToken,null);
                    updateCoinText();
                }
                else if(response.optBoolean("shouldShowPromotionDialog"))
                {
                    // The promotion dialog's button leaves the search and opens the coin store.
                    // Its close button starts a new search, and setCancelable(false) blocks other
                    // ways of dismissing it.
                    final NdNetworkImageDialog networkImageDialog = new NdNetworkImageDialog(
                            response.optString("backgroundImagePromotionDialog"),
                            response.optString("cheapCoinsOnEntryDialogButtonText"),
                            response.optString("cheapCoinsOnEntryDialogButtonTextColor"),
                            response.optString("cheapCoinsOnEntryDialogButtonBackgroundColor"),
                            response.optBoolean("isCloseButtonBlackOnPromotionDialog")
                    );
                    networkImageDialog.setListener(
                            new NdNetworkImageDialog.NdOneButtonDialogListener() {
                                @Override
                                public void onButtonClicked() {

                                        matchListener.onExit();
                                        NdInAppBillingCoinActivity.start(getNonNullContext());

                                }
                            });
                    networkImageDialog.setCloseDialogListener(new NdNetworkImageDialog.NdOneButtonCloseDialogListener() {
                        @Override
                        public void onCloseButtonClicked() {
                            lookForACall();
                        }
                    });
                    networkImageDialog.setCancelable(false);
                    // Shown after "shouldShowAfterMs" (0 if missing). getFragmentManager is
                    // checked when the delay ends, because the fragment may have been detached
                    // meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getFragmentManager() != null){
                                try{
                                    sendPromotionDialogSeenEvent(promotionDialogCallbackUrl);
                                    // show can throw, for example when the state is already saved.
                                    // The catch then adds the dialog through a transaction
                                    // committed with commitAllowingStateLoss.
                                    networkImageDialog.show(getFragmentManager(), "promotionDialog");

                                }catch (Exception e){
                                    getFragmentManager().beginTransaction().add(networkImageDialog, "promotionDialog").commitAllowingStateLoss();
                                }
                            }
                        }
                    }, response.optLong("shouldShowAfterMs"));
                }
                else if(response.optBoolean("shouldShowContinueChatDialog")){
                    // Defaults to true, so a missing flag is treated as having enough coins.
                    final boolean hasEnoughCoinForContinueChat = response.optBoolean("hasEnoughCoinForContinueChat",true);
                    // When the fragment is not attached, no dialog is shown and the search simply
                    // restarts.
                    if(isAdded() && getActivity() != null){
                        NdOneButtonDialog ndOneButtonDialog = new NdOneButtonDialog.Builder().withImage(R.drawable.gender_female_large)
                                .withTitle(getActivity().getResources().getString(R.string.chat_with_girls))
                                .withButtonText(getActivity().getResources().getString(R.string.continue_text))
                                .withCloseDialogListener(new NdOneButtonDialog.NdOneButtonCloseDialogListener() {
                                    @Override
                                    public void onCloseButtonClicked() {
                                        lookForACall();
                                    }
                                })
                                .withListener(new NdOneButtonDialog.NdOneButtonDialogListener() {
                                    @Override
                                    public void onButtonClicked() {

                                        if(getActivity() != null){
                                            if(hasEnoughCoinForContinueChat){
                                                // With enough coins, the search criteria are changed
                                                // (first argument 1, current region). The returned
                                                // entry replaces the shared config before a new
                                                // search starts. The error and open-coins callbacks
                                                // do nothing here.
                                                VideoChatHelper.changeSearchCriteria(1, configProvider.getConfig().getSelectedRegionServerKey(), new VideoChatRandomCallListener() {
                                                    @Override
                                                    public void onEntry(VideoChatRandomCallEntry tempEntry, boolean isFromOnResume) {
                                                        configProvider.setConfig(tempEntry);
                                                        lookForACall();
                                                    }

                                                    @Override
                                                    public void onEntryError() {

                                                    }

                                                    @Override
                                                    public void openCoinsActivity() {

                                                    }
                                                }, getContext());
                                            }
                                            else{
                                                // Without enough coins, the search is left and the
                                                // coin store is opened.
                                                matchListener.onExit();
                                                NdInAppBillingCoinActivity.start(getNonNullContext());
                                            }
                                        }
                                    }
                                }).build();
                        ndOneButtonDialog.setCancelable(false);
                        try{
                            sendPromotionDialogSeenEvent(promotionDialogCallbackUrl);
                            // This dialog goes through the child fragment manager, unlike the
                            // promotion dialog; the same commitAllowingStateLoss fallback applies
                            // if show throws.
                            ndOneButtonDialog.show(getChildFragmentManager(), "continueWithGirlsDialog");
                        }catch (Exception e){
                            getChildFragmentManager().beginTransaction().add(ndOneButtonDialog, "continueWithGirlsDialog").commitAllowingStateLoss();
                        }
                    }
                    else{
                        lookForACall();
                    }

                }else {
                    // Any other reply, for example success false with no dialog flags, ends the
                    // screen with the failure snackbar.
                    clearEverythingAndGoToReadyState(false);
                }
                // Runs for every accepted reply, after its branch; optString gives an empty string
                // when the field is missing. The login started above completes asynchronously, so
                // the invitation and the message checks read this updated code.
                mRtmChannelCode = response.optString("rtmChannelCode");
        }
    };

    /**
     * Puts the current state label first and then the custom props, so a custom "current_state"
     * would replace it. The event is sent only while attached and only when the host, which must
     * be a VideoChatRandomCallActivity, has not disabled that event label.
     */
    private void sendEventToServer(VideoChatServerEvent serverEvent,HashMap<String,String> customProps){
        HashMap<String,String> params = new HashMap<>();
        params.put("current_state",VideoChatStateManager.getInstance().getmCurrentState().getLabel());
        if(customProps != null){
            params.putAll(customProps);
        }
        if(getActivity() != null && !((VideoChatRandomCallActivity)getActivity()).isEventDisabled(serverEvent.getLabel()))
            matchListener.sendServerEvent(serverEvent,"","",mRtmChannelCode,params);
    }

    /**
     * Shared exit for failures, waiting calls and disconnects. With silent false, the
     * connection-failed snackbar is shown if a view exists. The RTM default callbacks are cleared
     * so later RTM results are not handled here, the timers stop, and the host is told to exit.
     */
    private void clearEverythingAndGoToReadyState(boolean silent){
        if(!silent && getView() != null){
            Snackbar.make(getView(),getResources().getString(R.string.connection_failed),Snackbar.LENGTH_SHORT).show();
        }
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearDefaultCallbacks();
        clearTimeouts();
        matchListener.onExit();
    }

    /**
     * Timers stop and the state moves to FAKE_MATCH_FOUND at once; the host receives the fake call
     * info and configuration 1000 ms later.
     */
    private void goToFakeMatchState(final VideoChatCallInfo info,
                                    final VideoChatFakeCallConfiguration configuration){
        clearTimeouts();
        VideoChatStateManager.getInstance().onEvent(VideoChatEvent.FAKE_MATCH_FOUND);
        fakeMatchDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                matchListener.fakeMatchFound(info, configuration);
            }
        }, 1000);
    }

    private void stopCallTimeout(){
        if(callTimeoutHandler != null){
            callTimeoutHandler.removeCallbacks(callTimeoutRunnable);
        }
    }

    /**
     * One-shot ack timer, started right after the invitation is handed to RTM. If it fires while
     * still WAITING_FOR_ACK and ACK_TIMEOUT is accepted, the server gets INVITATION_TIMED_OUT with
     * other_id and a new search starts. A received ack cancels it first through stopCallTimeout.
     */
    private void setCallTimeout() {
        callTimeoutHandler = new Handler(Looper.getMainLooper());
        callTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(VideoChatStateManager.getInstance().getmCurrentState() != VideoChatState.WAITING_FOR_ACK){
                    return;
                }
                if(VideoChatStateManager.getInstance().onEvent(VideoChatEvent.ACK_TIMEOUT).isSuccess()){
                    // Timed out
                    HashMap<String, String> props = new HashMap<>();
                    props.put("other_id",String.valueOf(matchedUserId));
                    sendEventToServer(VideoChatServerEvent.INVITATION_TIMED_OUT,props);
                    lookForACall();
                }
            }
        };
        callTimeoutHandler.postDelayed(callTimeoutRunnable,callInvitationAckTimeoutMs);
    }

    private void stopThreeDotsAnim(){
        if(threeDotsHandler != null){
            threeDotsHandler.removeCallbacks(threeDotsRunnable);
        }
    }

    /**
     * Every 500 ms the dots step from empty to ".", "..", "..." and back to empty, and any other
     * text jumps to "...". The runnable reposts itself even when dotsTextView is null, so the loop
     * runs until stopThreeDotsAnim removes it.
     */
    private void startThreeDotsAnim(){
        threeDotsHandler = new Handler(Looper.getMainLooper());
        threeDotsRunnable = new Runnable() {
            @Override
            public void run() {
                if(dotsTextView != null){
                    String currentText = dotsTextView.getText().toString();
                    String nextText;
                    switch (currentText){
                        case "":
                            nextText = ".";
                            break;
                        case ".":
                            nextText = "..";
                            break;
                        case "..":
                            nextText = "...";
                            break;
                        case "...":
                            nextText = "";
                            break;
                        default:
                            nextText = "...";
                            break;
                    }
                    dotsTextView.setText(nextText);
                }
                threeDotsHandler.postDelayed(threeDotsRunnable,500);
            }
        };
        threeDotsHandler.postDelayed(threeDotsRunnable,500);
    }

    private void stopPingTimeout(){
        if(pingTimeoutHandler != null){
            pingTimeoutHandler.removeCallbacks(pingTimeoutRunnable);
        }
    }

    /**
     * Repeating ping while the state is NO_MATCH_WAITING; the first ping goes out pingTimeoutMs
     * after the no-match login. The runnable reposts itself right after sending, without waiting
     * for the reply. It stops reposting the first time it runs in any other state.
     */
    private void sendPingToServerOnWaitingState(){
        pingTimeoutHandler = new Handler(Looper.getMainLooper());
        pingTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(VideoChatStateManager.getInstance().getmCurrentState() != VideoChatState.NO_MATCH_WAITING){
                    return;
                }
                VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
                        Request.Method.GET,
                        "videochat/ping",
                        null,
                        new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                                // On a failed ping, if PING_SEARCH_FAILED is accepted, the search
                                // restarts. A successful ping changes nothing unless a call is
                                // waiting, which ends the search silently and hands over to
                                // checkCall.
                                if(!response.optBoolean("success")){
                                    if(VideoChatStateManager.getInstance().onEvent(VideoChatEvent.PING_SEARCH_FAILED).isSuccess()){
                                        lookForACall();
                                    }
                                }
                                else{
                                    boolean haveCallWaiting = response.optBoolean("have_call_waiting",false);
                                    if(haveCallWaiting){
                                        clearEverythingAndGoToReadyState(true);
                                        VideoChatHelper.checkCall(getContext());
                                    }
                                }
                            }
                        },
                        false,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error on the ping ends the screen with the failure
                                // snackbar.
                                clearEverythingAndGoToReadyState(false);
                            }
                        }
                );
                pingTimeoutHandler.postDelayed(this,pingTimeoutMs);
            }
        };
        pingTimeoutHandler.postDelayed(pingTimeoutRunnable,pingTimeoutMs);
    }

    /**
     * Both sides end here: the invitee with the invitation body, the inviter with dialogData "me".
     * Only when SHOWED_DIALOG is accepted does the host get the call info, the "config"
     * sub-object, the channel code and the flag saying whether codes are checked. The searching
     * panel is then hidden with the exit slide, posted to the UI thread because this is reached
     * from the RTM message callback.
     */
    private void matchFound(JSONObject meJSON) {
        if(VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SHOWED_DIALOG).isSuccess()){
            matchListener.matchFound(VideoChatCallInfo.getCallInfo(meJSON),
                    VideoChatCallConfiguration.getConfiguration(meJSON.optJSONObject("config")),
                    mRtmChannelCode, mShouldUseRtmChannelCode);
            Activity activity = getActivity();
            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = getView();
                        if(view != null){
                            RelativeLayout rlSearching = view.findViewById(R.id.rl_video_chat_searching_holder);
                            rlSearching.setVisibility(View.GONE);
                            rlSearching.startAnimation(
                                    AnimationUtils.loadAnimation(getContext(), R.anim.transition_exit_from_bottom));
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the photo at displayedPhotoIndex (a missing index is ignored) and fades it in over
     * half the per-photo time. When done, fadeOutAnimation fades it out over the other half,
     * advances the index and calls this again. For example, 4000 ms per photo gives 2000 ms in and
     * 2000 ms out. The pair repeats with no stop condition of its own.
     */
    private void fadeInAnimation(final CircularNetworkImageView view){
        try {
            view.setImageUrl(configProvider.getConfig().getPhotoUrls().get(displayedPhotoIndex),
                    VLCoreApplication.getInstance().getImageLoader());
        }catch (IndexOutOfBoundsException ignored){

        }
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(configProvider.getConfig().getEachPhotoDisplayMs()/2);
        fadeIn.start();
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fadeOutAnimation(view);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * The fade-out end listener advances displayedPhotoIndex before the next fade-in loads it.
     */
    private void fadeOutAnimation(final CircularNetworkImageView view){
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(configProvider.getConfig().getEachPhotoDisplayMs()/2);
        fadeOut.start();
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the last URL the index returns to 0, e.g. with 3 URLs index 2 becomes 0.
                if (displayedPhotoIndex == configProvider.getConfig().getPhotoUrls().size()-1){
                    displayedPhotoIndex = 0;
                }
                else{
                    displayedPhotoIndex++;
                }
                fadeInAnimation(view);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
    /**
     * Replaces the RTM helper's default callbacks for login result, send result, incoming message
     * and disconnect. These drive the search after the server reply, so they must be in place
     * before the login completes. onResume installs them and clearEverythingAndGoToReadyState
     * removes them.
     */
    private void setAgoraCallbacks() {
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearDefaultCallbacks();
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultLoginResultListener(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Login results count only during FETCHING and once this search's answer is in;
                // a login from an abandoned search or from the entry screen is ignored.
                if(VideoChatStateManager.getInstance().getmCurrentState() != VideoChatState.FETCHING || signalingToken == null){
                    return;
                }
                // A matchedUserId of 0 moves the state to NO_MATCH_FOUND and starts pinging, which
                // an incoming invitation later stops. With a match, MATCH_FOUND and then
                // SENT_INVITATION must both be accepted, otherwise nothing more is done.
                if(matchedUserId == 0){
                    VideoChatStateManager.getInstance().onEvent(VideoChatEvent.NO_MATCH_FOUND);
                    sendPingToServerOnWaitingState();
                }
                else if(!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.MATCH_FOUND).isSuccess()
                        ||!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SENT_INVITATION).isSuccess()){

                }
                else if(dialogData != null){
                    try{
                        // Without a "match" entry, no invitation is sent and no ack timer starts.
                        if(dialogData.isNull("match")){
                            return;
                        }
                        final String match = dialogData.getString("match");
                        // Waits callInvitationDelayMs before sending, and reads mRtmChannelCode
                        // when the runnable runs. The message goes to matchSignalingUsername with
                        // a null callback, so send failures reach the default send listener below;
                        // the ack timer starts right after the send is issued.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String invitationMessage =  VideoChatMessage.createVideoChatMessage(
                                        "call_invitation",
                                        match,
                                        mRtmChannelCode
                                );
                                if(TextUtils.isEmpty(invitationMessage) || invitationMessage == null){
                                    return;
                                }
                                AgoraRtmHelper.Companion.getInstance(getNonNullContext()).sendMessage(
                                        matchSignalingUsername,
                                        invitationMessage,
                                        null
                                );
                                setCallTimeout();
                            }
                        },callInvitationDelayMs);
                    } catch (Throwable ignored){
                    }
                }
            }

            // Login failure is reported as AGORA_ERROR of type login, and ON_ERROR is fed to the
            // state machine. For error code 8 the screen stays; any other code closes it with the
            // failure snackbar on the UI thread.
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("ecode",String.valueOf(errorInfo.getErrorCode()));
                hashMap.put("edescription",errorInfo.getErrorDescription());
                hashMap.put("type","login");
                sendEventToServer(VideoChatServerEvent.AGORA_ERROR,hashMap);
                VideoChatStateManager.getInstance().onEvent(VideoChatEvent.ON_ERROR);
                if(errorInfo.getErrorCode() == 8){
                    return;
                }
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearEverythingAndGoToReadyState(false);
                        }
                    });
                }
            }
        });

        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultSendMessageListener(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("agora","success");
            }

            // Every send failure is reported. Only the not-logged-in and generic-failure peer
            // codes end the screen; other codes leave the search and any ack timer running.
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("ecode",String.valueOf(errorInfo.getErrorCode()));
                hashMap.put("edescription",errorInfo.getErrorDescription());
                hashMap.put("type","message-send");
                sendEventToServer(VideoChatServerEvent.AGORA_ERROR,hashMap);
                if(errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue()
                        ||errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_FAILURE.swigValue()){
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearEverythingAndGoToReadyState(false);
                            }
                        });
                    }
                }
            }
        });

        // Each incoming message is decoded with the current signalingToken, and anything that does
        // not decode is ignored. A JSONException anywhere below is swallowed and the message is
        // dropped.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultMessageReceivedListener(new Function2<RtmMessage, String, Void>() {
            @Override
            public Void invoke(RtmMessage message,final String peerId) {
                try {
                    VideoChatMessage videoChatMessage = VideoChatMessage.getVideoChatMessage(message.getText(),
                            signalingToken);
                    if(videoChatMessage == null){
                        return null;
                    }
                    // A message carrying a non-empty channel code turns the check on for the rest
                    // of this search round.
                    if((videoChatMessage.getType().equals("call_invitation")
                            || videoChatMessage.getType().equals("call_invitation_ack"))
                            && !TextUtils.isEmpty(videoChatMessage.getRtmChannelCode())
                                && videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)){
                        mShouldUseRtmChannelCode = true;
                    }
                    if(!TextUtils.isEmpty(videoChatMessage.getRtmChannelCode())){
                        mShouldUseRtmChannelCode = true;
                    }
                    // Once the check is on, the message's code must equal mRtmChannelCode. For
                    // example, with mRtmChannelCode "abc", a message carrying "xyz" is reported as
                    // RTM_CHANNEL_CODE_CHECK_FAILED and dropped, while one carrying "abc" goes on.
                    if(mShouldUseRtmChannelCode && !videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)){
                        HashMap<String,String> eventParams = new HashMap<>();
                        eventParams.put("otherRtmChannelCode",videoChatMessage.getRtmChannelCode());
                        eventParams.put("type",videoChatMessage.getType());
                        eventParams.put("message",videoChatMessage.getBody());
                        sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED,eventParams);
                        return null;
                    }
                    switch (videoChatMessage.getType()){
                        case "call_invitation":
                            // Receiving side. The message listener is cleared first, with argument
                            // true. GOT_INVITATION must be accepted before SENT_ACK is even tried,
                            // and both must succeed. Then pinging stops, the ack goes back to the
                            // sending peer, and the invitation body becomes this side's call info.
                            AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearMessageReceivedListener(true);
                            if(VideoChatStateManager.getInstance().onEvent(VideoChatEvent.GOT_INVITATION).isSuccess()
                                    && VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SENT_ACK).isSuccess()) {
                                stopPingTimeout();

                                AgoraRtmHelper.Companion.getInstance(getNonNullContext()).sendMessage(
                                        peerId,
                                        VideoChatMessage.createVideoChatMessage(
                                                "call_invitation_ack",
                                                "",
                                                mRtmChannelCode),
                                        null
                                );
                                JSONObject dataJson = new JSONObject(videoChatMessage.getBody());
                                matchFound(dataJson);
                            }
                            break;
                        // Inviting side. Once GOT_ACK is accepted and dialogData exists, the ack
                        // timer is stopped and this side's call info is parsed from dialogData
                        // "me".
                        case "call_invitation_ack":
                            AgoraRtmHelper.Companion.getInstance(getNonNullContext()).clearMessageReceivedListener(true);
                            if(VideoChatStateManager.getInstance().onEvent(VideoChatEvent.GOT_ACK).isSuccess()){
                                if(dialogData == null){
                                    return null;
                                }
                                stopCallTimeout();
                                if(!dialogData.isNull("me")){
                                    JSONObject meJSON = new JSONObject(dialogData.getString("me"));
                                    matchFound(meJSON);
                                }
                            }
                            break;
                    }
                } catch (JSONException ignored) {

                }
                return null;
            }
        });

        // A disconnect ends the search without the snackbar.
        AgoraRtmHelper.Companion.getInstance(getNonNullContext()).setDefaultDisconnectListener(new Function0<Void>() {
            @Override
            public Void invoke() {
                clearEverythingAndGoToReadyState(true);
                return null;
            }
        });
    }

}
