/*
 * Runs one video call: it joins an RTC channel, shows local and remote video, carries chat,
 * translations and server notices over a real-time messaging helper, and keeps timed coin payments
 * going. newInstance packs the arguments, onCreate turns the configured seconds into millisecond
 * budgets and arms the payment safety timer, and onCreateView builds the views, creates the engine
 * and joins the channel. Engine and messaging callbacks then move VideoChatStateManager along,
 * call initCall once the state is IN_CALL, and start or reset many Handler and CountDownTimer
 * timeouts kept in fields. Every way out goes through leaveChannel, which stores the leave type
 * and calls clearVideoCall to stop those timers and release the engine. The host's callClosed or
 * onExit is then reported from onLeaveChannel, clearVideoCall or the report dialog, with
 * isReporting and exitSend deciding which of them does it.
 */
package chat.meet.date.me.videochat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.RenderScript;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.gift.GiftPickerDialogFragmentWrapper;
import chat.meet.date.me.gift.GiftPickerFragment;
import chat.meet.date.me.iab.core.InAppBillingManager;
import chat.meet.date.me.pojos.GiftItem;
import chat.meet.date.me.utils.FixedSizeQueue;
import chat.meet.date.me.utils.GiftManager;
import chat.meet.date.me.utils.GiftSenderInterceptor;
import chat.meet.date.me.utils.LanguageUtils;
import chat.meet.date.me.utils.NdUserReportManager;
import chat.meet.date.me.videochat.AgoraCustomSurfaceView;
import chat.meet.date.me.videochat.AgoraCustomTextureView;
import chat.meet.date.me.videochat.AgoraRemoteVideoStateListener;
import chat.meet.date.me.videochat.AgoraSurfaceBlurCapabilityListener;
import chat.meet.date.me.videochat.AgoraVideoView;
import chat.meet.date.me.videochat.NdVideoChatInCallReportClickListener;
import chat.meet.date.me.videochat.ScreenshotReadyListener;
import chat.meet.date.me.videochat.ScreenshotVideoFrame;
import chat.meet.date.me.videochat.VideoCallSendGiftSuccessListener;
import chat.meet.date.me.videochat.VideoChatCoinPurchaseInCallSuccessListener;
import chat.meet.date.me.videochat.VideoChatConfigProvider;
import chat.meet.date.me.videochat.VideoChatConfigProviderSingleton;
import chat.meet.date.me.videochat.VideoChatFaceDetectorWrapper;
import chat.meet.date.me.videochat.VideoChatListener;
import chat.meet.date.me.videochat.VideoChatMessage;
import chat.meet.date.me.videochat.VideoChatMessageAdapter;
import chat.meet.date.me.videochat.VideoChatPreferencesVolatile;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.VideoChatTranslationListener;
import chat.meet.date.me.videochat.agora.AgoraRtmHelper;
import chat.meet.date.me.videochat.dialogs.NdVideoChatReportBottomSheetDialog;
import chat.meet.date.me.videochat.enumerations.VideoBlurType;
import chat.meet.date.me.videochat.enumerations.VideoChatEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatKeyboardState;
import chat.meet.date.me.videochat.enumerations.VideoChatLeaveChannelType;
import chat.meet.date.me.videochat.enumerations.VideoChatMessageSenderType;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatState;
import chat.meet.date.me.videochat.enumerations.VideoSurfaceType;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.helpers.VideoSurfaceDecider;
import chat.meet.date.me.videochat.imageprocessors.AgoraFaceDetector;
import chat.meet.date.me.videochat.imageprocessors.YuvUtils;
import chat.meet.date.me.videochat.pojos.VideoChatCallConfiguration;
import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatMessageItem;
import chat.meet.date.me.videochat.speechtotext.RecognitionListenerAdapter;
import chat.meet.date.me.videochat.speechtotext.SpeechToTextLanguageHelper;
import chat.meet.date.me.videochat.speechtotext.VideoChatSpeechToTextMessageItem;

import com.android.volley.Request;
import com.android.volley.view.CircularNetworkImageView;
import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.support.iab.IabActivityInterceptor;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.BitmapUtils;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.view.NetworkImageView;
import pelmelin.core.volley.VolleyProxy;
import pelmelin.core.warehouse.helper.ProfileLikeHelper;

public class VideoChatCallFragment extends DateMeFragment implements View.OnClickListener,
        ScreenshotReadyListener, VideoChatTranslationListener, GiftPickerFragment.GiftPickerListener,
        VideoCallSendGiftSuccessListener, VideoChatCoinPurchaseInCallSuccessListener,
        GiftPickerFragment.CoinButtonClickedListener, AgoraFaceDetector.FaceDetectorListener,
        AgoraSurfaceBlurCapabilityListener, AgoraRemoteVideoStateListener

{

    /**
     * Argument keys written by newInstance and read back in onCreate; a key has to match on both
     * sides, otherwise onCreate quietly uses its default for that value.
     */
    private static final String KEY_CALL_CONFIG = "call_config";
    private static final String KEY_CALL_INFO = "call_info";
    private static final String KEY_SIGNALING_TOKEN = "signaling_token";
    private static final String KEY_CALL_USER_COINS = "user_coins";
    private static final String KEY_IS_DIRECT_CALL = "is_direct_call";
    private static final String KEY_IS_VIDEO_CHAT_VIP = "is_video_chat_vip";

    private static final String KEY_SHOW_TYPE = "show_type";
    private static final String KEY_USER_POINTS = "user_points";

    /**
     * Keys for the real-time messaging channel code and its switch; when the switch is on,
     * incoming messages whose channel code differs from this one are dropped.
     */
    private static final String KEY_ARG_RTM_CHANNEL_CODE = "rtmChannelCode";
    private static final String KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE = "shouldUseRtmChannelCode";

    // Interceptors
    private GiftSenderInterceptor mGiftSenderInterceptor;
    private IabActivityInterceptor mIabInterceptor;

    // Views
    private RecyclerView recyclerView;
    /**
     * The adapter is bound to videoChatMessageItems, and addMessageToList is the only shown code
     * that changes that list, always by appending. The indexes kept in messagesWaitingTranslation
     * are positions in this list, so they stay valid only while rows are added at the end.
     */
    private VideoChatMessageAdapter adapter;
    private List<VideoChatMessageItem> videoChatMessageItems;
    private EditText editText;
    private LinearLayout mLlCoinPointHolder;
    private NetworkImageView mNivGift;
    private ImageView mIvOpenKeyboard;
    private ImageView mIvGift;
    private TextView mTvUserCoins;
    private ImageView mIvReportUser;
    private ImageView mClickableOverlay;
    private FrameLayout mRemoteVideoContainer;
    /**
     * Points to whichever custom remote view initializeRenderSurface created. It stays null when
     * the engine's default renderer is used, so screenshots and stopping face detection or blur
     * are then skipped.
     */
    private AgoraVideoView mAgoraVideoView;
    private RenderScript mRenderScript;
    private TextView dotsTextView;

    // Speech to Text Views
    private LinearLayout mSpeechToTextHolder;
    private TextView mSpeechLanguageButton;
    private RecognitionProgressView mRecognitionProgressView;
    private ImageView mSpeechToTextButton;

    // Agora
    private final Object faceDetectorMutex = new Object();
    private AgoraCustomSurfaceView mRemoteSurfaceView;
    private AgoraCustomTextureView mRemoteTextureView;
    private VideoChatFaceDetectorWrapper mFaceDetectorWrapper;

    //Data
    private VideoChatCallConfiguration mCallConfiguration;
    private VideoChatCallInfo mCallInfo;
    private GiftItem mSelectedGiftItem;
    private RtcEngine mRtcEngine;
    private VideoChatListener videoChatListener;
    private VideoChatConfigProvider configProvider;
    private ArrayList<String> disabledEvents;
    private String signalingToken;
    private String showType;
    private String userPoints;
    private String mRtmChannelCode;
    private int mSelectedGiftPosition;
    /**
     * Parsed from the session user id in onCreate; it is 0 when parsing fails. It is also the uid
     * passed to joinChannel and is compared with the payer id to choose the paying side.
     */
    private int userId;
    /**
     * Local coin balance shown in the coin holder. Payment responses, gift responses and coin
     * purchases replace it, and requestPayment compares it with the price before it contacts the
     * server.
     */
    private int userCoins;
    /**
     * Set by the first back press and cleared by any click, by opening or closing the keyboard and
     * by the report view, so only two back presses in a row leave the call.
     */
    private boolean mBackPressed;

    private boolean mShouldUseRtmChannelCode;
    private boolean mIsDirectCall;
    private boolean mIsVideoChatVip;
    /**
     * Becomes true after this side's first successful payment. From then on the interval timer
     * uses the payment interval instead of the start payment delay, and on a direct call the
     * interval cycle is allowed to run.
     */
    private boolean mFirstPayment;
    private boolean mIsSendingGift;
    /**
     * Set when an earned_point notice arrives; it switches setPaymentSafetyTimer from the
     * first-payment budget to the between-payments budget.
     */
    private boolean mFirstPaymentReceived;
    /**
     * Cleared for good by the remove-blur button; after that, face detector callbacks no longer
     * show or hide the blur cover.
     */
    private boolean isFaceDetectionActive = true;
    /**
     * Set when the remote video starts. displayAnythingWrongDialog measures the report-on-exit
     * window from it; while it is still 0 the elapsed time is huge, so leaving never offers the
     * report dialog.
     */
    private long callStartTime;
    private final String SYSTEM_MESSAGE_LANGUAGE_KEY = "speech_language";

    // Countdown Timers
    private CountDownTimer blurTimeoutCountdownTimer;
    private CountDownTimer videoCallTimeoutCountdownTimer;
    private CountDownTimer paymentCountdownTimer;
    private CountDownTimer mPaymentSafetyTimer;

    // Timeout timers
    private Handler remoteVideoTimeoutHandler;
    private Runnable remoteVideoTimeoutRunnable;
    private Handler remoteVideoFrozenTimeoutHandler;
    private Runnable remoteVideoFrozenTimeoutRunnable;
    private Handler localVideoTimeoutHandler;
    private Runnable localVideoTimeoutRunnable;
    private Handler paymentGraceTimeoutHandler;
    private Runnable paymentGraceTimeoutRunnable;
    private Handler paymentIntervalTimeoutHandler;
    private Handler threeDotsHandler;
    private Handler screenShotHandler;
    private Runnable paymentIntervalTimeoutRunnable;
    private Runnable threeDotsRunnable;
    private Runnable screenShotRunnable;
    /**
     * Blur countdown length in milliseconds, computed in onCreate from the start delay.
     */
    private int mBlurDuration;
    /**
     * Time in milliseconds between the payer's interval firing and the payment request, taken from
     * the coin dialog timeout.
     */
    private int mPaymentRemainingTime;
    private VideoBlurType mVideoBlurType;
    /**
     * Safety timer length in seconds, recomputed on each setPaymentSafetyTimer call.
     */
    private long mPaymentSafetyTimerValue;
    /**
     * Length of the payer's on-screen call countdown in milliseconds, computed in onCreate.
     */
    private int mVideoCallDuration;

    // Report information
    private NdVideoChatReportBottomSheetDialog reportDialog;

    // The other boolean values
    private boolean isReporting;
    /**
     * Tells the exit report (shown when leaving soon after the call started) apart from the
     * in-call report; the dialog listener and reportUser branch on it.
     */
    private boolean isForAnythingWrong;
    private boolean isRemoteUserLeftDuringReporting;
    private boolean isPaymentFailedDuringReporting;
    /**
     * Set by every leaveChannel call. It stops the screenshot loop from restarting, stops onStop
     * from sending the background event, and keeps onRemoteUserLeft from blaming the other side
     * for a leave that started here.
     */
    boolean isLeaveChannelCalledBefore;
    /**
     * Chooses between the self-left and other-left events in onLeaveChannel.
     */
    private boolean didRemoteUserLeave;
    /**
     * Set whenever callClosed or onExit is reported. The onLeaveChannel and clearVideoCall paths
     * check it so they do not report the closing a second time.
     */
    private boolean exitSend;


    private VideoChatKeyboardState keyboardState;
    private VideoChatLeaveChannelType leaveChannelType;

    // ENUM FOR AGORA "REMOTE_VIDEO_STATE_CHANGED" listeners
    private static final int AGORA_CODE_REMOTE_VIDEO_PLAYING_NORMALLY = 1;
    private static final int AGORA_CODE_REMOTE_VIDEO_FROZEN = 2;

    // Declare the speech to text components
    private SpeechRecognizer speechRecognizer;
    private SpeechToTextLanguageHelper speechToTextLanguageHelper;
    private String selectedSpeechLanguage;
    /**
     * Last recognized phrase, used to drop a repeated identical result; it is reset to empty each
     * time listening starts.
     */
    private String previouslyRecognizedSpeech ="";

    //Handle the report screenshot
    private FixedSizeQueue<ScreenshotVideoFrame> reportScreenshots;
    private static final int SCREEN_SHOT_COUNT = 5;

    // Handle the message lists
    ConcurrentHashMap<String, Integer> messagesWaitingTranslation = new ConcurrentHashMap<>();
    private static final String TAG = "VideoChatCallFragment";
    /**
     * Each message row gets an expiry time of now plus this many milliseconds, so a message
     * created at time t carries t + 15000.
     */
    private static final int MESSAGE_TTL = 15000; // TTL is 15 sec

    /**
     * Callbacks of the report bottom sheet. The two report modes differ in whether the channel has
     * already been left when the dialog opens.
     */
    private NdVideoChatInCallReportClickListener listener = new NdVideoChatInCallReportClickListener() {
        @Override
        public void onCancelButtonClicked() {
            closeReportView();
            // In-call report cancelled: the call is still running, so the screenshot loop restarts
            // and any event deferred while reporting is handled now, a payment failure first and
            // otherwise a remote leave.
            if (!isForAnythingWrong) {
                setReportScreenshotsHandler();
                if (isPaymentFailedDuringReporting) {
                    videoChatListener.onPaymentFailed(userCoins, mCallConfiguration.getWhatToShowOnCoinRunout());
                } else if (isRemoteUserLeftDuringReporting) {
                    leaveChannel(VideoChatLeaveChannelType.SKIP);
                }
            } else {
                // Exit report cancelled: displayAnythingWrongDialog already left the channel while
                // isReporting kept the closing unreported, so it is reported here using the stored
                // leave type.
                exitSend = true;
                if (leaveChannelType == VideoChatLeaveChannelType.SKIP) {
                    videoChatListener.callClosed();
                } else
                    videoChatListener.onExit();
            }
        }

        @Override
        public void onVideochatReportResult(String result) {
            // An in-call report always ends the call with SKIP after the upload; an exit report
            // finishes with the leave type that opened the dialog.
            reportUser(!isForAnythingWrong,result,(isForAnythingWrong ? leaveChannelType : VideoChatLeaveChannelType.SKIP));
            isReporting = false;
        }
    };

    public static VideoChatCallFragment newInstance(VideoChatCallInfo callInfo, VideoChatCallConfiguration callConfiguration,
                                                    String signalingToken, int userCoins, boolean isDirectCall,
                                                    boolean isVideoChatVip, String showType, String userPoints,
                                                    String rtmChannelCode, boolean shouldUseRtmChannelCode) {

        // The state manager receives INITIATING_CALL as soon as the fragment object is built,
        // before it is attached or shown.
        VideoChatStateManager.getInstance().onEvent(VideoChatEvent.INITIATING_CALL);

        VideoChatCallFragment fragment = new VideoChatCallFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CALL_INFO, callInfo);
        args.putParcelable(KEY_CALL_CONFIG, callConfiguration);
        args.putString(KEY_SIGNALING_TOKEN, signalingToken);
        args.putInt(KEY_CALL_USER_COINS, userCoins);
        args.putBoolean(KEY_IS_DIRECT_CALL, isDirectCall);
        args.putBoolean(KEY_IS_VIDEO_CHAT_VIP, isVideoChatVip);
        args.putString(KEY_SHOW_TYPE, showType);
        args.putString(KEY_USER_POINTS, userPoints);
        args.putString(KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        args.putBoolean(KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE, shouldUseRtmChannelCode);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportScreenshots = new FixedSizeQueue<>(SCREEN_SHOT_COUNT);
        GiftManager.initializeVideoChatGiftList(getContext());
        try {
            // Any failure reading or parsing the session id leaves userId at 0 instead of stopping
            // creation.
            userId = Integer.parseInt(VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId());
        } catch (Exception e) {
            userId = 0;
        }
        Bundle args = getArguments();
        if (args != null) {
            mCallConfiguration = args.getParcelable(KEY_CALL_CONFIG);
            mCallInfo = args.getParcelable(KEY_CALL_INFO);
            signalingToken = args.getString(KEY_SIGNALING_TOKEN, "");
            userCoins = args.getInt(KEY_CALL_USER_COINS, 0);
            mIsDirectCall = args.getBoolean(KEY_IS_DIRECT_CALL, false);
            mIsVideoChatVip = args.getBoolean(KEY_IS_VIDEO_CHAT_VIP, false);
            showType = args.getString(KEY_SHOW_TYPE, "coins");
            userPoints = args.getString(KEY_USER_POINTS, "0");
            mRtmChannelCode = args.getString(KEY_ARG_RTM_CHANNEL_CODE, "");
            mShouldUseRtmChannelCode = args.getBoolean(KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE, false);
        }

        // Worked example: start delay 5 s, coin dialog timeout 10 s and start payment delay 30 s
        // give a blur of 5000 ms, 10000 ms remaining, and a call countdown of 5000 + 10000 + 30000
        // = 45000 ms.
        mBlurDuration = mCallConfiguration.getVideoStartDelay() * 1000;
        mPaymentRemainingTime = mCallConfiguration.getVideoCoinDialogTimeout() * 1000;
        mVideoCallDuration = mBlurDuration + mPaymentRemainingTime + mCallConfiguration.getVideoStartPaymentDelay() * 1000;

        // The non-paying side also waits for the payment grace timeout
        if (mCallConfiguration.getPayerUserId() != userId) {
            // With a grace timeout of 5 s, the non-paying side's 45000 ms from the example becomes
            // 50000 ms.
            mVideoCallDuration += mCallConfiguration.getVideoPaymentGraceTimeout() * 1000;
        }

        // Start the payment safety timer for the non-paying side
        setPaymentSafetyTimer();

        mGiftSenderInterceptor = new GiftSenderInterceptor(this, getVolleyProxy());

        if (getActivity() != null) {
            mIabInterceptor = new IabActivityInterceptor(getActivity());
        }

        // Create the render script
        mRenderScript = RenderScript.create(getActivity());

        DateMeApplication.getInstance().setUserInVideoChat(true);

        // A non-empty screen capture notice turns on FLAG_SECURE for the host window, which blocks
        // screenshots and screen recording of the call on this device.
        if (!mCallConfiguration.getScreenCaptureOtherSideInfoText().isEmpty()) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    /**
     * Only the non-paying side arms this timer; when it runs out the call is ended because no
     * payment arrived. Worked example with coin dialog 10, grace 5, start delay 5, start payment
     * delay 30 and interval 60: a direct call waits 15 s before the first payment, a random call
     * waits 50 s, and after a payment it waits 75 s. Each earned_point notice calls it again, and
     * the earlier timer is cancelled first so only one runs.
     */
    private void setPaymentSafetyTimer() {

        if (mPaymentSafetyTimer != null) {
            mPaymentSafetyTimer.cancel();
            mPaymentSafetyTimer = null;
        }

        if (mCallConfiguration.getPayerUserId() != userId) {

            if (mIsDirectCall && !mFirstPaymentReceived) {
                mPaymentSafetyTimerValue = mCallConfiguration.getVideoCoinDialogTimeout() + mCallConfiguration.getVideoPaymentGraceTimeout();
            } else if (!mIsDirectCall && !mFirstPaymentReceived) {
                mPaymentSafetyTimerValue = mCallConfiguration.getVideoStartPaymentDelay() + mCallConfiguration.getVideoStartDelay() +
                        mCallConfiguration.getVideoCoinDialogTimeout() + mCallConfiguration.getVideoPaymentGraceTimeout();
            } else {
                mPaymentSafetyTimerValue = mCallConfiguration.getVideoPaymentInterval() + mCallConfiguration.getVideoCoinDialogTimeout() +
                        mCallConfiguration.getVideoPaymentGraceTimeout();
            }

            // The budget is in seconds, so it is multiplied by 1000; only onFinish does anything.
            mPaymentSafetyTimer = new CountDownTimer(mPaymentSafetyTimerValue * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                    Log.d(TAG, "Payment failed, finishing the call...");
                    // The event is sent before leaving so it still carries the current state
                    // label.
                    sendEventToServer(VideoChatServerEvent.CALL_REMOTE_USER_DID_NOT_PAY_IN_TIME, null);
                    leaveChannel(VideoChatLeaveChannelType.SKIP);

                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the state manager reports READY when the fragment comes back, the host is told to
        // exit right away.
        if (VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.READY) {
            videoChatListener.onExit();
        }

        // The coin holder makes itself unclickable when tapped, to block repeated purchase starts;
        // it is turned back on when the fragment resumes after the purchase flow.
        if (!mLlCoinPointHolder.isClickable()) {
            mLlCoinPointHolder.setClickable(true);
        }
    }

    @Override
    public void onStop() {

        // The background event is sent only when nothing has left the channel yet. It has to come
        // before leaveChannel, which sets the flag checked here.
        if (!isLeaveChannelCalledBefore) {
            sendEventToServer(VideoChatServerEvent.CALL_APP_ON_BACKGROUND, null);
        }

        super.onStop();
        // Any stop, including going to the background, ends the call with EXIT.
        leaveChannel(VideoChatLeaveChannelType.EXIT);
    }

    /**
     * Shows the overlay again, then tries a normal dismiss and falls back to a dismiss that allows
     * state loss; only a failure of the fallback is recorded. The report button is enabled again
     * in every case.
     */
    private void closeReportView() {
        mClickableOverlay.setVisibility(View.VISIBLE);
        isReporting = false;
        if (reportDialog != null) {
            try {
                reportDialog.dismiss();
            } catch (Exception e) {
                try {
                    reportDialog.dismissAllowingStateLoss();
                } catch (Exception allowStateLossException) {
                    FirebaseCrashlytics.getInstance().recordException(allowStateLossException);
                }
            } finally {
                // Runs whether or not dismissing worked: the dialog reference is dropped and the
                // screenshot loop restarts unless the channel was already left.
                reportDialog = null;
                setReportScreenshotsHandler();
            }
        }
        mIvReportUser.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View baseView = inflater.inflate(R.layout.fragment_video_in_call, container, false);
        // initializeView creates the engine before joinChannel uses it; if creation failed,
        // joinChannel returns without doing anything.
        initializeView(baseView);
        joinChannel(mCallInfo.getVideoToken(), mCallInfo.getVideoChannel());

        // Assumes the host is a DateMeActivity; the action bar is hidden for the full-screen call.
        ActionBar actionBar = (((DateMeActivity) getActivity())).getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        return baseView;
    }

    /**
     * While a report is open the overlay is never shown again, but it can still be hidden.
     */
    private void setClickableOverlayVisibility(int visibility) {
        if (visibility == View.VISIBLE){
            if (!isReporting){
                mClickableOverlay.setVisibility(visibility);
            }
        } else {
            mClickableOverlay.setVisibility(visibility);
        }
    }

    private void showBlurView(View parentView) {

        if (parentView == null){
            return;
        }

        // With REAL_BLUR the surface blurs the frames itself, so the cover stays transparent and
        // only shows the info text. Any other blur type paints the opaque overlay colour.
        if (mVideoBlurType == VideoBlurType.REAL_BLUR) {
            parentView.findViewById(R.id.iv_video_overlay).setBackgroundColor(Color.TRANSPARENT);
        } else {
            parentView.findViewById(R.id.iv_video_overlay).setBackgroundColor(getResources().getColor(R.color.bg_video_chat_overlay));
        }
        // Taps on the message list are turned off while the cover is up and turned back on in
        // removeBlurView.
        recyclerView.setOnClickListener(null);
        setClickableOverlayVisibility(View.GONE);
        parentView.findViewById(R.id.rl_blur_info).setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.rl_video_overlay).setVisibility(View.VISIBLE);

    }

    private void removeBlurView(View parentView) {

        if (parentView == null){
            return;
        }
        recyclerView.setOnClickListener(this);
        parentView.findViewById(R.id.rl_blur_info).setVisibility(View.GONE);
        parentView.findViewById(R.id.rl_video_overlay).setVisibility(View.GONE);
        setClickableOverlayVisibility(View.VISIBLE);
    }

    // This action sets the click listeners for the views
    private void setClickListeners(View parentView) {

        parentView.findViewById(R.id.rl_send_message_button).setOnClickListener(this);
        mIvOpenKeyboard.setOnClickListener(this);
        mIvGift.setOnClickListener(this);
        parentView.findViewById(R.id.tv_remove_blur_btn).setOnClickListener(this);
        parentView.findViewById(R.id.cv_next_call).setOnClickListener(this);
        parentView.findViewById(R.id.iv_exit).setOnClickListener(this);
        parentView.findViewById(R.id.iv_like).setOnClickListener(this);
        mClickableOverlay.setOnClickListener(this);
        mLlCoinPointHolder.setOnClickListener(this);
        parentView.findViewById(R.id.rl_blur_info).setOnClickListener(this);
        parentView.findViewById(R.id.tv_blur_timer).setOnClickListener(this);

    }

    /**
     * Back is handled on ACTION_UP in this order: an open report view closes, then an open
     * keyboard closes, and otherwise the first press shows a toast and the second opens the leave
     * flow with SKIP. Returning true keeps the activity from handling the key.
     */
    private void setBackButtonClickListener(View parentView) {
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();

        parentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    // handle back button's click listener
                    View view = getView();
                    FragmentActivity context = getActivity();
                    // Without a view or an activity the key is passed on unhandled.
                    if (view == null || context == null) {
                        return false;
                    }

                    if (reportDialog != null) {//if report view is visible, this press is for this

                        mBackPressed = false;
                        closeReportView();
                        setReportScreenshotsHandler();
                        return true;

                    } else {

                        if (keyboardState == VideoChatKeyboardState.KEYBOARD_OPEN) {
                            mBackPressed = false;
                            hideKeyboard(getActivity(), view);
                            return true;
                        }

                        if (mBackPressed) {
                            displayAnythingWrongDialog(getView(), VideoChatLeaveChannelType.SKIP);
                        } else {
                            mBackPressed = true;
                            Toast.makeText(getContext(), R.string.press_back_to_quit, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Installed on the edit text while the keyboard is open. It hides the keyboard on back but
     * returns false, so the event keeps propagating.
     */
    private void setEditTextBackButtonClickListener(View parentView) {
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();

        parentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // handle back button's click listener
                    FragmentActivity context = getActivity();
                    if (context == null) {
                        return false;
                    }

                    hideKeyboard(context, getView());
                }
                return false;
            }
        });
    }

    /**
     * Margins are given in dp and converted with the display density; at a density of 2.0, 24 dp
     * becomes 48 px and 52 dp becomes 104 px. The next-call button is touched only on random
     * calls, since direct calls never show it.
     */
    private void rearrangeViewsOnKeyboardOpened(View parentView) {

        if (getContext() == null) {
            return;
        }

        float scale = getContext().getResources().getDisplayMetrics().density;

        //local video
        RelativeLayout localVideoContainerRelativeLayout = parentView.findViewById(R.id.rl_local_video_container);
        RecyclerView rv = parentView.findViewById(R.id.rv_message_list);
        parentView.findViewById(R.id.rl_message_buttons_holder).setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.ll_action_buttons_holder).setVisibility(View.GONE);
        if (!mIsDirectCall) {
            parentView.findViewById(R.id.cv_next_call).setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams localVideoContainerLayoutParams = (LinearLayout.LayoutParams) localVideoContainerRelativeLayout.getLayoutParams();
        localVideoContainerLayoutParams.bottomMargin = (int) (24 * scale);
        localVideoContainerRelativeLayout.setLayoutParams(localVideoContainerLayoutParams);

        LinearLayout.LayoutParams rvParams = (LinearLayout.LayoutParams) rv.getLayoutParams();
        rvParams.bottomMargin = (int) (52 * scale);
        rv.setLayoutParams(rvParams);
    }

    /**
     * Undoes rearrangeViewsOnKeyboardOpened: the local video loses its bottom margin, the list
     * margin returns to 24 dp and the action buttons come back.
     */
    private void rearrangeViewsOnKeyboardClosed(View parentView) {

        if (getContext() == null) {
            return;
        }

        float scale = getContext().getResources().getDisplayMetrics().density;

        //local video
        RelativeLayout localVideoContainerRelativeLayout = parentView.findViewById(R.id.rl_local_video_container);
        RecyclerView rv = parentView.findViewById(R.id.rv_message_list);
        parentView.findViewById(R.id.rl_message_buttons_holder).setVisibility(View.GONE);
        parentView.findViewById(R.id.ll_action_buttons_holder).setVisibility(View.VISIBLE);
        if (!mIsDirectCall) {
            parentView.findViewById(R.id.cv_next_call).setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams localVideoContainerLayoutParams = (LinearLayout.LayoutParams) localVideoContainerRelativeLayout.getLayoutParams();
        localVideoContainerLayoutParams.bottomMargin = (int) (0 * scale);
        localVideoContainerRelativeLayout.setLayoutParams(localVideoContainerLayoutParams);

        LinearLayout.LayoutParams rvParams = (LinearLayout.LayoutParams) rv.getLayoutParams();
        rvParams.bottomMargin = (int) (24 * scale);
        rv.setLayoutParams(rvParams);
    }


    /**
     * Cycles the connecting text "" → "." → ".." → "..." → "" every 500 ms on the main thread; any
     * other text jumps to "...". It runs until stopThreeDotsAnim, called when the remote video
     * starts or the call is cleared.
     */
    private void startThreeDotsAnim() {

        threeDotsHandler = new Handler(Looper.getMainLooper());
        final long delay = 500; // in ms

        threeDotsRunnable = new Runnable() {
            @Override
            public void run() {

                if (dotsTextView != null) {
                    String text = dotsTextView.getText().toString();

                    String newText = "";
                    switch (text) {
                        case "":
                            newText = ".";
                            break;
                        case ".":
                            newText = "..";
                            break;
                        case "...":
                            newText = "";
                            break;
                        case "..":
                        default:
                            newText = "...";
                            break;
                    }
                    dotsTextView.setText(newText);
                }
                threeDotsHandler.postDelayed(threeDotsRunnable, delay);
            }
        };
        threeDotsHandler.postDelayed(threeDotsRunnable, delay);
    }

    private void stopThreeDotsAnim() {
        if (threeDotsHandler != null) {
            threeDotsHandler.removeCallbacks(threeDotsRunnable);
        }
    }

    /**
     * The order matters: the engine has to exist before setupVideoProfile and setupLocalVideo use
     * it, and recyclerView has to be assigned before initializeAgoraMessaging binds the adapter at
     * the end.
     */
    private void initializeView(View parentView) {

        dotsTextView = parentView.findViewById(R.id.tv_animated_dots);

        startThreeDotsAnim();

        // Initialize the agora engine
        initializeAgoraEngine(parentView);

        // Handle video profile settings
        setupVideoProfile();

        // initialize local video screen
        setupLocalVideo(parentView);

        setBackButtonClickListener(parentView);

        // Starts the payment cycle offset by the start delay. On a direct call it returns at once,
        // because there the cycle starts only after the first payment.
        setPaymentIntervalTimeout(mCallConfiguration.getVideoStartDelay());

        //set profile photo
        CircularNetworkImageView profilePhoto = parentView.findViewById(R.id.cniv_profile_photo);
        profilePhoto.setImageUrl(mCallInfo.getPhoto(), VLCoreApplication.getInstance().getImageLoader());
        mRemoteVideoContainer = parentView.findViewById(R.id.ff_remote_video_view_container);
        parentView.findViewById(R.id.ll_message_list_container).setOnClickListener(this);
        mTvUserCoins = parentView.findViewById(R.id.tv_user_coins);
        mNivGift = parentView.findViewById(R.id.niv_gift);
        mClickableOverlay = parentView.findViewById(R.id.iv_clickable_overlay);
        mIvOpenKeyboard = parentView.findViewById(R.id.iv_open_keyboard);
        mIvGift = parentView.findViewById(R.id.iv_gift);
        mIvGift.setVisibility(mCallConfiguration.isSendGiftButtonEnabled() ? View.VISIBLE : View.GONE);
        mSpeechToTextButton = parentView.findViewById(R.id.iv_speech_to_text);
        mSpeechLanguageButton = parentView.findViewById(R.id.tv_pick_language);
        mSpeechToTextHolder = parentView.findViewById(R.id.ll_speech_to_text_holder);
        mRecognitionProgressView = parentView.findViewById(R.id.rpv_listening);

        // Set the speech button object
        if (mCallConfiguration.isSpeechToTextEnabled() && SpeechRecognizer.isRecognitionAvailable(getContext())) {

            mSpeechToTextHolder.setVisibility(View.VISIBLE);
            speechToTextLanguageHelper = new SpeechToTextLanguageHelper(getContext());

            // Retrieve the last selected language from shared preferences
            // or set the device's default language if no language is previously selected
            String savedLanguage = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getString(SYSTEM_MESSAGE_LANGUAGE_KEY, LanguageUtils.getDeviceLanguage());
            updateSelectedSpeechLanguage(savedLanguage);

            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());

            // Initialize the recognition progress view
            int speechToTextColor = ContextCompat.getColor(getContext(), R.color.video_chat_system_text_message_color);
            mRecognitionProgressView.setSpeechRecognizer(speechRecognizer);
            mRecognitionProgressView.setSpacingInDp(1);
            mRecognitionProgressView.setCircleRadiusInDp(3);
            mRecognitionProgressView.setRotationRadiusInDp(12);
            mRecognitionProgressView.setColors(new int[]{speechToTextColor, speechToTextColor, speechToTextColor, speechToTextColor, speechToTextColor});
            mRecognitionProgressView.setBarMaxHeightsInDp(new int[]{20, 22, 24, 22, 20});
            mRecognitionProgressView.setRecognitionListener(new RecognitionListenerAdapter() {
                @Override
                public void onResults(Bundle results) {
                    Log.d(TAG, "onResults: ");

                    // A null engine means the call has already been torn down, so late recognizer
                    // results are ignored.
                    if (mRtcEngine == null) {
                        return;
                    }

                    ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    mSpeechToTextButton.setVisibility(View.VISIBLE);
                    sendEventToServer(VideoChatServerEvent.CALL_SPEECH_TO_TEXT_BUTTON_SEEN, null);
                    mRecognitionProgressView.setVisibility(View.GONE);
                    // Local audio was switched off while listening so the microphone served the
                    // recognizer; it is switched back on for both results and errors.
                    mRtcEngine.enableLocalAudio(true);

                    if (matches == null || matches.isEmpty()) return;

                    String matchedString = matches.get(0);
                    // An identical repeat of the last phrase is dropped, so one utterance is not
                    // sent twice.
                    if (matchedString.equals(previouslyRecognizedSpeech)) return;

                    previouslyRecognizedSpeech = matchedString;

                    HashMap<String, String> params = new HashMap<>();
                    params.put("language", selectedSpeechLanguage);
                    sendEventToServer(VideoChatServerEvent.CALL_SPEECH_TO_TEXT_MESSAGE_SENT, params);

                    // Speech messages always ask for translation, while typed ones ask only when a
                    // matched language exists.
                    sendMessage(matchedString, true, "speech");

                }

                @Override
                public void onError(int errorCode) {
                    Log.d(TAG, "onError: " + errorCode);

                    if (mRtcEngine == null) {
                        return;
                    }

                    sendEventToServer(VideoChatServerEvent.CALL_SPEECH_TO_TEXT_BUTTON_SEEN, null);
                    mSpeechToTextButton.setVisibility(View.VISIBLE);
                    mRecognitionProgressView.setVisibility(View.GONE);
                    mRtcEngine.enableLocalAudio(true);

                }
            });

            mSpeechToTextButton.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {
                    Log.d(TAG, "onClick: start listening");

                    if (mRtcEngine == null) {
                        return;
                    }

                    sendEventToServer(VideoChatServerEvent.CALL_SPEECH_TO_TEXT_BUTTON_CLICKED, null);
                    mSpeechToTextButton.setVisibility(View.GONE);
                    mRecognitionProgressView.setVisibility(View.VISIBLE);
                    // The call's microphone is muted before recognition starts and turned back on
                    // in onResults or onError.
                    mRtcEngine.enableLocalAudio(false);
                    previouslyRecognizedSpeech = "";
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedSpeechLanguage);
                    speechRecognizer.startListening(intent);
                }
            });

            mSpeechLanguageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Create a build for the dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Pick the language you speak")
                            .setItems(speechToTextLanguageHelper.getSupportedLanguageStrings(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The picked index selects from parallel arrays of labels and
                                    // codes; the code is shown on the button and saved for the
                                    // next call.
                                    updateSelectedSpeechLanguage(speechToTextLanguageHelper.getSupportedLanguageCodes()[which]);
                                    VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putString(SYSTEM_MESSAGE_LANGUAGE_KEY, selectedSpeechLanguage);
                                    Log.d(TAG, "onClick: " + selectedSpeechLanguage);
                                }
                            });
                    builder.create().show();
                }
            });

            mRecognitionProgressView.play();
        }

        // Any showType other than "points" shows the coin balance; "points" shows userPoints with
        // the point icon instead.
        if (!showType.equals("points"))
            mTvUserCoins.setText(String.valueOf(userCoins));
        else {
            mTvUserCoins.setText(userPoints);
            ImageView coinImageView = parentView.findViewById(R.id.iv_user_coins);
            coinImageView.setImageResource(R.drawable.point_icon_18);
        }


        TextView textView = parentView.findViewById(R.id.tv_user_name);
        textView.setText(mCallInfo.getDisplayName());

        // Initialize the list view with messages
        recyclerView = parentView.findViewById(R.id.rv_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the newest messages at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);

        editText = parentView.findViewById(R.id.et_message_edittext);

        // initialize the like image
        ImageView likeImageView = parentView.findViewById(R.id.iv_like);
        likeImageView.setImageResource(mCallInfo.isLiked() ? R.drawable.ic_videocall_liked_42_46_dp : R.drawable.ic_videocall_like_42_46_dp);


        // Set the translation button
        ImageView translationHook = parentView.findViewById(R.id.iv_translation_hook);
        translationHook.setImageResource(mIsVideoChatVip ? R.drawable.ic_message_translate_active_24_dp :
                R.drawable.ic_message_translate_deactive_24_dp);
        translationHook.setOnClickListener(this);

        // The same empty-language check turns off translation for typed messages in
        // sendMessageFromChatBox.
        if (TextUtils.isEmpty(mCallInfo.getMatchedLang())) {
            translationHook.setVisibility(View.GONE);
        }

        // if direct call, remove the next button
        parentView.findViewById(R.id.cv_next_call).setVisibility(mIsDirectCall ? View.GONE : View.VISIBLE);

        // Initialize the coin holder
        mLlCoinPointHolder = parentView.findViewById(R.id.ll_coin_point_container);

        // Initialize the report button
        mIvReportUser = parentView.findViewById(R.id.iv_report_user);
        mIvReportUser.setVisibility(View.VISIBLE);
        mIvReportUser.setOnClickListener(this);


        // Add background image to video view
        NetworkImageView videoBackgroundImage = parentView.findViewById(R.id.niv_background_image);

        videoBackgroundImage.setImageUrl(mCallInfo.getPhoto720Blurred(), VLCoreApplication.getInstance().getImageLoader());

        // set the blur info text
        String informText = getResources().getString(R.string.video_chat_start_blur_info, String.valueOf(mCallInfo.getRealDisplayName()));
        TextView tvBlurInfo = parentView.findViewById(R.id.tv_blur_timer);
        tvBlurInfo.setText(informText);

        // set the remaining click listeners
        setClickListeners(parentView);

        initializeAgoraMessaging();
    }

    /**
     * Depends on speechToTextLanguageHelper and the language button, so it is called only inside
     * the speech-enabled branch.
     */
    private void updateSelectedSpeechLanguage(String languageCode) {
        selectedSpeechLanguage = languageCode;
        mSpeechLanguageButton.setText(speechToTextLanguageHelper.toLanguageString(languageCode));
    }

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) speechRecognizer.destroy();
        if (mIabInterceptor != null) mIabInterceptor.onDestroy();
        super.onDestroy();
    }

    private void initializeAgoraMessaging() {
        // Called from initializeView after recyclerView exists; installing the messaging callbacks
        // here means incoming messages find the list and adapter ready.
        videoChatMessageItems = new ArrayList<>();
        adapter = new VideoChatMessageAdapter(getContext(), videoChatMessageItems);
        recyclerView.setAdapter(adapter);
        setAgoraCallbacks();
    }

    /**
     * The new row's position is size - 1; the list scrolls to it so the newest message is visible.
     */
    private void addMessageToList(VideoChatMessageItem item) {
        videoChatMessageItems.add(item);
        adapter.notifyItemInserted(videoChatMessageItems.size() - 1);
        recyclerView.scrollToPosition(videoChatMessageItems.size() - 1);
    }

    /**
     * System rows have an empty sender id, the SYSTEM sender type and no translation, and they
     * expire MESSAGE_TTL ms after they are added.
     */
    private void sendSystemMessage(String systemMessage) {
        Log.d(TAG, "sendSystemMessage: " + systemMessage);
        String messageId = generateMessageId();

        addMessageToList(new VideoChatMessageItem(
                messageId,
                "",
                systemMessage,
                VideoChatMessageSenderType.SYSTEM,
                false, System.currentTimeMillis() + MESSAGE_TTL));
    }

    /* CALL INIT CODES */
    private void initCall() {

        if (!isEventDisabled(VideoChatServerEvent.VIDEO_CALL_START_SUCCESS.getLabel())) {
            sendEventToServer(VideoChatServerEvent.VIDEO_CALL_START_SUCCESS, null);
        }

        if (mCallConfiguration.getPayerUserId() == userId && mIsDirectCall) {
            makePayment();
        }

        if (!TextUtils.isEmpty(mCallConfiguration.getStartupSystemMessage())) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> sendSystemMessage(mCallConfiguration.getStartupSystemMessage()));
            }
        }

    }

    /**
     * Creates the engine with the app id from manifest metadata and a handler for its callbacks,
     * then starts the local and remote start timeouts. If creation throws, a snackbar is shown and
     * the call is left with EXIT.
     */
    private void initializeAgoraEngine(final View parentView) {


        try {

            mRtcEngine = RtcEngine.create(getActivity(), ContextUtils.getStringFromMetadata("agora.io.app.id"),
                    new IRtcEngineEventHandler() {
                        @Override
                        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                            super.onJoinChannelSuccess(channel, uid, elapsed);

                            // Sound goes to the speakerphone unless wired headphones are plugged
                            // in.
                            if (isHeadphonesPlugged()) {
                                mRtcEngine.setEnableSpeakerphone(false);
                            } else {
                                mRtcEngine.setEnableSpeakerphone(true);
                            }
                        }

                        @Override
                        public void onLocalVideoStateChanged(int localVideoState, int error) {
                            // Local capture started: SELF_STARTED_CALL is sent, and initCall runs
                            // only if the state manager has already reached IN_CALL, that is, if
                            // the other side's start was also recorded.
                            if (localVideoState == Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING) {
                                VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SELF_STARTED_CALL);

                                if (VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.IN_CALL) {
                                    initCall();
                                }

                            } else if (localVideoState == Constants.LOCAL_VIDEO_STREAM_STATE_FAILED) {
                                // If local video fails, a direct call exits and a random call
                                // skips to the next match.
                                if (mIsDirectCall) {
                                    leaveChannel(VideoChatLeaveChannelType.EXIT);
                                } else {
                                    leaveChannel(VideoChatLeaveChannelType.SKIP);
                                }
                            }
                        }

                        @Override
                        public void onFirstRemoteAudioDecoded(int uid, int elapsed) {
                            super.onFirstRemoteAudioDecoded(uid, elapsed);
                            Log.d("FirstRemoteAudio", String.valueOf(mRtcEngine.isSpeakerphoneEnabled()));
                        }

                        // Reports the leave event with the last-mile delay and duration from the
                        // engine's stats, then tells the host the call is over unless a report
                        // dialog will do it or it was already done.
                        @Override
                        public void onLeaveChannel(RtcStats state) {
                            super.onLeaveChannel(state);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("lastmileDelay", String.valueOf(state.lastmileDelay));
                            params.put("duration", String.valueOf(state.totalDuration));

                            // didRemoteUserLeave decides whether the leave is recorded as this
                            // user's or the other user's.
                            if (!didRemoteUserLeave) {
                                if (!isEventDisabled(VideoChatServerEvent.LEFT_CHANNEL_SELF.getLabel())) {
                                    sendEventToServer(VideoChatServerEvent.LEFT_CHANNEL_SELF, params);
                                }
                            } else {
                                if (!isEventDisabled(VideoChatServerEvent.LEFT_CHANNEL_OTHER.getLabel())) {
                                    sendEventToServer(VideoChatServerEvent.LEFT_CHANNEL_OTHER, params);
                                }
                            }


                            if (leaveChannelType == VideoChatLeaveChannelType.SKIP && !isReporting && !exitSend) {
                                exitSend = true;
                                videoChatListener.callClosed();
                            } else if (leaveChannelType == VideoChatLeaveChannelType.EXIT && !isReporting && !exitSend) {
                                exitSend = true;
                                videoChatListener.onExit();
                            }
                        }

                        @Override
                        public void onUserOffline(int uid, int reason) {

                            // The leave is handled on the UI thread because onRemoteUserLeft shows
                            // a snackbar and changes timers.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRemoteUserLeft();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUserMuteVideo(int uid, boolean muted) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the custom surface view is hidden or shown; the
                                        // texture view and the default renderer do not react to
                                        // muting.
                                        onRemoteUserVideoMuted(parentView, uid, muted);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int err) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("err", String.valueOf(err));
                            params.put("type", "rtc");

                            if (!isEventDisabled(VideoChatServerEvent.AGORA_ERROR.getLabel())) {
                                sendEventToServer(VideoChatServerEvent.AGORA_ERROR, params);

                            }
                            // Any RTC engine error ends the call with EXIT.
                            leaveChannel(VideoChatLeaveChannelType.EXIT);
                        }

                        @Override
                        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);

                            // Any state other than the one checked here cancels the pending freeze
                            // timer, so the call is left only when that state lasts for the whole
                            // configured freeze timeout.
                            if (state == 3) {
                                setRemoteVideoFrozenTimeout();
                            } else {
                               stopRemoteVideoFrozenTimeout();
                            }

                            // Remote video starting: the call start time is recorded for the
                            // report-on-exit window, the state event is sent, initCall runs if
                            // both sides are now in the call, and the remote view is built on the
                            // UI thread.
                            if (state == Constants.REMOTE_VIDEO_STATE_STARTING) {
                                VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OTHER_STARTED_CALL);

                                callStartTime = System.currentTimeMillis();

                                if (VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.IN_CALL) {
                                    initCall();
                                }

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setupRemoteVideo(parentView, uid);
                                            if (parentView != null) {
                                                // Hides the connecting screen and stops its dot
                                                // animation once the remote view is in place.
                                                parentView.findViewById(R.id.rl_video_chat_connecting_holder).setVisibility(View.GONE);
                                                stopThreeDotsAnim();
                                            }
                                        }
                                    });
                                }

                                // Starts the once-per-second screenshot loop that supplies frames
                                // for reports.
                                setReportScreenshotsHandler();
                            }
                        }

                        @Override
                        public void onUserJoined(int uid, int elapsed) {
                            super.onUserJoined(uid, elapsed);
                        }
                    });

            // Both start timeouts use the same videoStartTimeout. Each acts only if the state is
            // still waiting for its side, so a call where both videos started is left alone.
            setRemoteVideoCallTimeout();

            setLocalVideoCallTimeout();

        } catch (Exception e) {
            if (getView() != null) {
                Snackbar.make(getView(), getResources().getString(R.string.connection_failed), Snackbar.LENGTH_SHORT).show();
            }
            leaveChannel(VideoChatLeaveChannelType.EXIT);
        }
    }

    /**
     * On API 23 and above, all audio devices are scanned for a wired headset or wired headphones;
     * older versions use AudioManager.isWiredHeadsetOn. Without an activity the answer is false.
     */
    private boolean isHeadphonesPlugged() {

        if (getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
                for (AudioDeviceInfo deviceInfo : audioDevices) {
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        return true;
                    }
                }
                return false;
            } else {
                return audioManager.isWiredHeadsetOn();
            }
        }
        return false;
    }

    /**
     * Enables video, sets the default audio route by the headphone check, and fixes encoding at
     * 640x360, 15 fps, standard bitrate and portrait. A missing engine is reported as an error and
     * the call exits.
     */
    private void setupVideoProfile() {

        if (mRtcEngine == null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("reason", "mRtcEngine is null");
            sendEventToServer(VideoChatServerEvent.CALL_OTHER_ERROR, params);
            leaveChannel(VideoChatLeaveChannelType.EXIT);
            return;
        }

        mRtcEngine.enableVideo();
        if (isHeadphonesPlugged()) {
            mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
        } else {
            mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
        }
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));


    }

    /**
     * The local preview is a mirrored texture view fed I420 byte buffers and installed as the
     * engine's local renderer. Without a context the call is left: EXIT for direct calls, SKIP
     * otherwise.
     */
    private void setupLocalVideo(View parentView) {

        if (mRtcEngine == null) {
            return;
        }

        if (getContext() != null) {

            FrameLayout container = parentView.findViewById(R.id.ff_local_video_view_container);

            AgoraTextureView surfaceView = new AgoraTextureView(getActivity());
            surfaceView.setMirror(true);
            surfaceView.init(null);
            surfaceView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            surfaceView.setPixelFormat(MediaIO.PixelFormat.I420);

            mRtcEngine.setLocalVideoRenderer(surfaceView);
            container.addView(surfaceView);

        } else {
            if (mIsDirectCall) {
                leaveChannel(VideoChatLeaveChannelType.EXIT);
            } else {
                leaveChannel(VideoChatLeaveChannelType.SKIP);
            }
        }
    }

    private void joinChannel(String accessToken, String videoChannel) {

        if (mRtcEngine == null) {
            return;
        }

        // An empty access token is passed as null, which joins without a token.
        String token = accessToken;
        if (token.isEmpty()) {
            token = null; // default, no token
        }

        mRtcEngine.joinChannel(token, videoChannel, "", userId);
    }

    private void setupRemoteVideo(View parentView, int uid) {

        // A missing engine here sends the host straight to onExit without going through
        // leaveChannel.
        if (mRtcEngine == null) {
            videoChatListener.onExit();
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        initializeRenderSurface(context, parentView,  uid);

        if (isHeadphonesPlugged()) {
            mRtcEngine.setEnableSpeakerphone(false);
        } else {
            mRtcEngine.setEnableSpeakerphone(true);
        }
    }

    /**
     * Builds at most one remote view, because a container that already has a child returns early.
     * VideoSurfaceDecider picks the view kind and the blur type. The two custom views get blur,
     * screenshot and face detection hooks; the default renderer gets none of them, so
     * mAgoraVideoView stays null.
     */
    private void initializeRenderSurface(Context context, View parentView, int uid) {

        // If we already have a view quit before making a new one
        if (mRemoteVideoContainer.getChildCount() >= 1) {
            return;
        }

        VideoSurfaceDecider.Decision videoSurfaceDecision = new VideoSurfaceDecider().decideSurfaceAndBlurOptions(context);
        mVideoBlurType = videoSurfaceDecision.getVideoBlurType();

        // Initialize the surface
        // If it should use overlay help the user show the overlay
        if (mVideoBlurType == VideoBlurType.OVERLAY) {
            // The overlay blur type starts covered; the start delay countdown and face detection
            // callbacks remove or restore the cover.
            showBlurView(parentView);
            setBlurTimeout(parentView);
        }

        if (videoSurfaceDecision.getVideoSurfaceType() == VideoSurfaceType.SURFACEVIEW) {

            mRemoteSurfaceView = new AgoraCustomSurfaceView(getActivity());
            mRemoteSurfaceView.init(null, mVideoBlurType == VideoBlurType.REAL_BLUR);
            mRemoteSurfaceView.setRenderScript(mRenderScript);
            mRemoteSurfaceView.setmBlurCapabilityListener(this);
            mRemoteSurfaceView.setmScreenshotReadyListener(this);
            mRemoteSurfaceView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            mRemoteSurfaceView.setPixelFormat(MediaIO.PixelFormat.I420);



            mRtcEngine.setRemoteVideoRenderer(uid, mRemoteSurfaceView);
            // The surface view takes taps itself; in the texture view case the container takes
            // them instead.
            mRemoteSurfaceView.setOnClickListener(this);

            mRemoteSurfaceView.setFaceDetectorListener(this);

            mRemoteVideoContainer.addView(mRemoteSurfaceView);

            mFaceDetectorWrapper = mRemoteSurfaceView;
            mAgoraVideoView = mRemoteSurfaceView;

        } else if (videoSurfaceDecision.getVideoSurfaceType() == VideoSurfaceType.TEXTUREVIEW) {
            mRemoteTextureView = new AgoraCustomTextureView(getActivity());
            mRemoteTextureView.init(null, mVideoBlurType == VideoBlurType.REAL_BLUR);
            mRemoteTextureView.setRenderScript(mRenderScript);
            mRemoteTextureView.setmBlurCapabilityListener(this);
            mRemoteTextureView.setmScreenshotReadyListener(this);
            mRemoteTextureView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            mRemoteTextureView.setPixelFormat(MediaIO.PixelFormat.I420);

            mRtcEngine.setRemoteVideoRenderer(uid, mRemoteTextureView);

            mRemoteVideoContainer.setOnClickListener(this);
            mRemoteVideoContainer.addView(mRemoteTextureView);
            mFaceDetectorWrapper = mRemoteTextureView;
            mAgoraVideoView = mRemoteTextureView;
        } else {
            // Default render option for agora
            SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
            mRemoteVideoContainer.addView(surfaceView);
            surfaceView.setOnClickListener(this);

            mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_FIT, uid));
        }
    }

    /**
     * Leaves the channel right away and destroys the engine on a background thread, then drops the
     * reference so later calls return false. A true result means onLeaveChannel should follow and
     * report the closing; a false result makes clearVideoCall report it.
     */
    private boolean clearRtcEngine() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    RtcEngine.destroy();
                }
            });


            mRtcEngine = null;
            return true;
        }
        return false;
    }

    private void clearVideoCall() {

        // Stops every local and remote start timeout, the freeze, blur and payment timers, the
        // call countdown, the screenshot loop and the dot animation. The payment safety timer is
        // not among them; onDetach cancels it.
        boolean rtcWasActive = clearRtcEngine();

        //local video timeout
        stopLocalVideoCallTimeout();

        //remote video timeout
        stopRemoteVideoCallTimeout();

        //frozen video timer
        stopRemoteVideoFrozenTimeout();

        //countdown timers
        stopBlurTimeout();

        // payment timers
        stopPaymentIntervalTimeout();
        stopPaymentGraceTimeout();

        stopVideoCallTimeout();

        stopScreenshotHandler();

        stopThreeDotsAnim();

        // With no engine left to send onLeaveChannel, the closing is reported here under the same
        // rules that onLeaveChannel uses.
        if (!rtcWasActive) {
            if (leaveChannelType == VideoChatLeaveChannelType.SKIP && !isReporting && !exitSend) {
                exitSend = true;
                videoChatListener.callClosed();
            } else if (leaveChannelType == VideoChatLeaveChannelType.EXIT && !isReporting && !exitSend) {
                exitSend = true;
                videoChatListener.onExit();
            }
        }
    }

    /**
     * The leave type and the flag are stored before clearing, because onLeaveChannel and
     * clearVideoCall read them. A later call overwrites the type, but exitSend still stops a
     * second report to the host.
     */
    private void leaveChannel(VideoChatLeaveChannelType leaveChannelType) {
        isLeaveChannelCalledBefore = true;
        this.leaveChannelType = leaveChannelType;
        clearVideoCall();
    }

    private void showUserHasLeftWarningUI() {

        Activity activity = getActivity();
        View view = getView();
        if (activity == null || view == null) {
            return;
        }

        Snackbar.make(getView(), getResources().getString(R.string.video_chat_user_left_channel, mCallInfo.getDisplayName())
                , Snackbar.LENGTH_SHORT).show();
    }

    private void onRemoteUserLeft() {

        // The other side is marked as the leaver only if nothing had left the channel from here
        // first.
        if (!isLeaveChannelCalledBefore) {
            didRemoteUserLeave = true;
        }

        // During a report the leave is only remembered; cancelling the in-call report then leaves
        // with SKIP.
        if (!isReporting) {

            showUserHasLeftWarningUI();

            if (!isEventDisabled(VideoChatServerEvent.CALL_REMOTE_USER_DID_OFFLINE.getLabel())) {
                sendEventToServer(VideoChatServerEvent.CALL_REMOTE_USER_DID_OFFLINE, null);
            }

            leaveChannel(VideoChatLeaveChannelType.SKIP);
        } else {
            isRemoteUserLeftDuringReporting = true;
        }
    }

    private void onRemoteUserVideoMuted(View parentView, int uid, boolean muted) {
        if (mRemoteSurfaceView != null) {
            mRemoteSurfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement VideoChatListener, or this cast throws.
        videoChatListener = (VideoChatListener) context;

        configProvider = VideoChatConfigProviderSingleton.getInstance();

        // Without a loaded video chat config the host activity is finished.
        if (configProvider.getConfig() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Release the render script
        try {
            // Destroy failures of RenderScript are ignored.
            mRenderScript.destroy();
        } catch (Throwable e) {
        }

        // An engine still alive at detach means the call was never torn down; it is cleared now
        // and reported as an error.
        if (mRtcEngine != null) {
            clearVideoCall();
            HashMap<String, String> params = new HashMap<>();
            params.put("reason", "mRtcEngine is not null on detach");
            sendEventToServer(VideoChatServerEvent.CALL_OTHER_ERROR, params);
        }

        if (mPaymentSafetyTimer != null) {
            mPaymentSafetyTimer.cancel();
            mPaymentSafetyTimer = null;
        }


    }

    private void sendMessageFromChatBox() {
        // Translation is requested only when the call has a matched language. The text is trimmed,
        // and sendMessage ignores it if it ends up empty.
        boolean shouldTranslate = !TextUtils.isEmpty(mCallInfo.getMatchedLang());

        sendMessage(editText.getText().toString().trim(), shouldTranslate, "text");
        editText.setText("");
    }

    /**
     * Adds the message locally, registers it for translation at the last row position when asked,
     * and sends a JSON body with waitingTranslate, body, id and origin. That body is wrapped as
     * type "message" with the channel code and sent to the matched signaling user. The local
     * userId string hides the int field of the same name.
     */
    private void sendMessage(String matchedString, boolean shouldTranslate, String origin) {
        Log.d(TAG, "sendMessage: ");
        if (!TextUtils.isEmpty(matchedString)) {
            String userId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
            String messageId = generateMessageId();
            VideoChatMessageItem messageItem = origin.equals("speech") ?
                    new VideoChatSpeechToTextMessageItem(messageId, userId, matchedString, VideoChatMessageSenderType.SELF, shouldTranslate, System.currentTimeMillis() + MESSAGE_TTL) :
                    new VideoChatMessageItem(messageId, userId, matchedString, VideoChatMessageSenderType.SELF, shouldTranslate, System.currentTimeMillis() + MESSAGE_TTL);

            addMessageToList(messageItem);

            if (shouldTranslate) {
                sendMessageToTranslation(messageId, matchedString, adapter.getItemCount() - 1);
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("waitingTranslate", shouldTranslate);
                jsonObject.put("body", matchedString);
                jsonObject.put("id", messageId);
                jsonObject.put("origin", origin);
                String messageToSend = VideoChatMessage.createVideoChatMessage("message", jsonObject.toString(), mRtmChannelCode);
                // Nothing is sent if the wrapper comes back empty; JSON errors are dropped with
                // the local row already added.
                if (!TextUtils.isEmpty(messageToSend)) {
                    AgoraRtmHelper.Companion.getInstance(getContext()).sendMessage(mCallInfo.getMatchedSignalingUsername(),
                            messageToSend, null);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Only acts when the activity has a focused view; otherwise the keyboard state and the layout
     * stay as they are.
     */
    private void hideKeyboard(Activity activity, View parentView) {

        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            keyboardState = VideoChatKeyboardState.KEYBOARD_CLOSED;
            View keyboardHolder = view.findViewById(R.id.rl_message_buttons_holder);
            if (keyboardHolder != null) {
                keyboardHolder.setVisibility(View.GONE);
            }
            rearrangeViewsOnKeyboardClosed(parentView);
        }

    }

    private void showKeyboard(Activity activity, View parentView) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED toggles the keyboard open even without a hardware keyboard request;
            // focus then moves to the input, whose back listener closes it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        editText.requestFocus();

        setEditTextBackButtonClickListener(editText);
        keyboardState = VideoChatKeyboardState.KEYBOARD_OPEN;
        parentView.findViewById(R.id.rl_message_buttons_holder).setVisibility(View.VISIBLE);
        rearrangeViewsOnKeyboardOpened(parentView);

    }

    @Override
    public void onClick(View view) {
        // Any click clears mBackPressed, so a back press, then a tap, then another back press does
        // not leave. Every button except open-keyboard, send and translate closes the keyboard
        // first.
        View parentView = getView();
        FragmentActivity activity = getActivity();
        if (parentView == null || activity == null) {
            return;
        }

        // Disable back for other click events
        mBackPressed = false;
        if (doesButtonClosesKeyboard(view.getId())) {
            hideKeyboard(getActivity(), parentView);
        }

        switch (view.getId()) {
            case R.id.rl_send_message_button:
                sendMessageFromChatBox();
                break;

            case R.id.iv_translation_hook:
                break;

            case R.id.iv_open_keyboard:
                showKeyboard(getActivity(), parentView);
                break;

            case R.id.iv_gift:
                if (getFragmentManager() != null) {
                    // The gift picker opens as a child dialog with the current coin balance; picks
                    // and coin taps come back through onGiftPicked and onCoinButtonClicked.
                    GiftPickerDialogFragmentWrapper.showDialogInsideVideoChat(getChildFragmentManager(), userCoins);
                }
                break;

            case R.id.tv_remove_blur_btn:
                stopFaceDetectionAndBlur();
                break;

            case R.id.cv_next_call:
                if (!isEventDisabled(VideoChatServerEvent.VIDEO_CHAT_NEXT_CLICKED.getLabel())) {
                    sendEventToServer(VideoChatServerEvent.VIDEO_CHAT_NEXT_CLICKED, null);
                }

                // Next and exit both go through displayAnythingWrongDialog, which may first offer
                // an exit report; they differ only in the leave type.
                displayAnythingWrongDialog(parentView, VideoChatLeaveChannelType.SKIP);
                break;

            case R.id.iv_exit:
                if (!isEventDisabled(VideoChatServerEvent.VIDEO_CHAT_EXIT_CLICKED.getLabel())) {
                    sendEventToServer(VideoChatServerEvent.VIDEO_CHAT_EXIT_CLICKED, null);
                }

                displayAnythingWrongDialog(parentView, VideoChatLeaveChannelType.EXIT);
                break;

            case R.id.iv_like:
                ProfileLikeHelper.toggleLike(VolleyProxy.getDefaultVolleyProxy(), mCallInfo, true, new ProfileLikeHelper.OnToggleLikeResponseListener() {
                    @Override
                    public void onSuccess(String successMessage) {
                        View view = getView();
                        if (view != null) {
                            ImageView likeImageView = view.findViewById(R.id.iv_like);
                            likeImageView.setImageResource(mCallInfo.isLiked() ? R.drawable.ic_videocall_liked_42_46_dp : R.drawable.ic_videocall_like_42_46_dp);
                        }

                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (getView() != null) {
                            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onJsonDialogExist(JSONObject jsonResponseObject) {

                    }
                });
                break;

            case R.id.iv_report_user:
                // isReporting is set before the screenshot is taken, so a remote leave or a
                // payment failure arriving meanwhile is deferred; requestScreenshot clears it
                // again if no dialog can be shown.
                isReporting = true;
                mIvReportUser.setEnabled(false);
                requestScreenshot();
                break;

            case R.id.iv_clickable_overlay:
                break;

            case R.id.ll_coin_point_container:
                // The holder stays unclickable until onResume, even when no purchase starts
                // because points are shown or the package is "none".
                mLlCoinPointHolder.setClickable(false);
                if (getContext() != null &&
                        !showType.equals("points") &&
                        !mCallConfiguration.getDefaultCoinPackage().equals("none")) {
                    InAppBillingManager.instantPurchase(this, getContext(), mIabInterceptor, mCallConfiguration.getDefaultCoinPackage(), "inapp");
                }
                break;

            case R.id.rl_blur_info:
            case R.id.tv_blur_timer:
                break;


        }
    }

    /**
     * Worked example: with a report-on-exit timeout of 30 s and a call that started 10 s ago,
     * 10000 < 30000, so the channel is left with the closing held back and the exit report dialog
     * opens. After 40 s, or if remote video never started, the channel is simply left.
     */
    private void displayAnythingWrongDialog(View parentView, VideoChatLeaveChannelType leaveChannelType) {

        if (System.currentTimeMillis() - callStartTime < mCallConfiguration.getVideoReportOnExitTimeout() * 1000) {

            isReporting = true;
            isForAnythingWrong = true;
            leaveChannel(leaveChannelType);

            // if the keyboard is open it should close
            if (keyboardState == VideoChatKeyboardState.KEYBOARD_OPEN && getActivity() != null) {
                hideKeyboard(getActivity(), parentView);
            }

            reportDialog = new NdVideoChatReportBottomSheetDialog(NdUserReportManager.getInstance().getReportOptionsVideochat(), listener, null, isForAnythingWrong);
            showDialog(getFragmentManager(), reportDialog);

        } else {

            leaveChannel(leaveChannelType);
        }
    }

    /**
     * Both modes send the reason with every buffered frame, converted from NV21 to a bitmap,
     * scaled and Base64-encoded into a JSON array. An in-call report scales with 300, closes the
     * report view at once and leaves with SKIP only when the upload succeeds. An exit report
     * scales with 600 and reports the closing on success and on error alike.
     */
    private void reportUser(boolean isReportingDuringCall, String reason, VideoChatLeaveChannelType leaveChannelType) {

        HashMap<String, String> params = new HashMap<>();
        params.put("reason", reason);

        if (isReportingDuringCall) {

            sendEventToServer(VideoChatServerEvent.CALL_SUCCESSFUL_REPORT, params);

            HashMap<String, String> dataHashMap = new HashMap<>();
            dataHashMap.put("userId", mCallInfo.getUserId());
            dataHashMap.put("channelName", mCallInfo.getVideoChannel());
            dataHashMap.put("reason", reason);

            // Add the array of photos
            JSONArray jsonArray = new JSONArray();

            for (ScreenshotVideoFrame screenshotVideoFrame : reportScreenshots) {
                Bitmap convertedBitmap = YuvUtils.getBitmapFromNV21(screenshotVideoFrame.getWidth(), screenshotVideoFrame.getHeight(), screenshotVideoFrame.getRotation(), screenshotVideoFrame.getData());
                byte[] scaledImage = BitmapUtils.prepareScaledByteArrayFromBitmap(convertedBitmap, 300, true);

                jsonArray.put(Base64.encodeToString(scaledImage, 0));
            }
            dataHashMap.put("photos_base64", jsonArray.toString());

            // An in-call upload that fails has an empty error handler, so the call simply goes on
            // after the report view closes.
            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "videochat/report_new", dataHashMap, (jsonObject, cacheHit, cacheSameFlag) -> leaveChannel(VideoChatLeaveChannelType.SKIP), false, error -> {
            });
            closeReportView();
        } else {
            sendEventToServer(VideoChatServerEvent.CALL_SUCCESSFUL_REPORT_ON_EXIT, params);

            HashMap<String, String> dataHashMap = new HashMap<>();
            dataHashMap.put("userId", mCallInfo.getUserId());
            dataHashMap.put("channelName", mCallInfo.getVideoChannel());
            dataHashMap.put("reason", reason);

            // Add the array of photos
            JSONArray jsonArray = new JSONArray();

            for (ScreenshotVideoFrame screenshotVideoFrame : reportScreenshots) {
                Bitmap convertedBitmap = YuvUtils.getBitmapFromNV21(screenshotVideoFrame.getWidth(), screenshotVideoFrame.getHeight(), screenshotVideoFrame.getRotation(), screenshotVideoFrame.getData());
                byte[] scaledImage = BitmapUtils.prepareScaledByteArrayFromBitmap(convertedBitmap, 600, true);

                jsonArray.put(Base64.encodeToString(scaledImage, 0));
            }

            dataHashMap.put("photos_base64", jsonArray.toString());

            // The channel was already left when the exit report opened, so both the response and
            // the error only report the closing to the host with the stored type.
            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "videochat/report_new", dataHashMap, (jsonObject, cacheHit, cacheSameFlag) -> {
                // Close the view
                exitSend = true;
                if (leaveChannelType == VideoChatLeaveChannelType.SKIP) {
                    videoChatListener.callClosed();
                } else {
                    videoChatListener.onExit();
                }
            }, false, error -> {
                exitSend = true;
                if (leaveChannelType == VideoChatLeaveChannelType.SKIP) {
                    videoChatListener.callClosed();
                } else {
                    videoChatListener.onExit();
                }
            });

        }

    }

    private void stopRemoteVideoCallTimeout() {
        if (remoteVideoTimeoutHandler != null) {
            remoteVideoTimeoutHandler.removeCallbacks(remoteVideoTimeoutRunnable);
        }
    }

    /**
     * Worked example: a start timeout of 20 s posts the check 20000 ms after the engine is
     * created. It leaves with SKIP only if the state still waits for the remote video and the
     * state manager accepts CALL_TIMEOUT.
     */
    private void setRemoteVideoCallTimeout() {

        // Handler defines the timeout to handle the situation
        // If the call has not started in the time defined
        // Stop the call for safety measures

        remoteVideoTimeoutHandler = new Handler(Looper.getMainLooper());
        remoteVideoTimeoutRunnable = () -> {
            VideoChatState currentState = VideoChatStateManager.getInstance().getmCurrentState();

            if ((currentState == VideoChatState.NEED_BOTH_VIDEO_START || currentState == VideoChatState.NEED_MATCH_VIDEO_START) &&
                    VideoChatStateManager.getInstance().onEvent(VideoChatEvent.CALL_TIMEOUT).isSuccess()) {

                if (!isEventDisabled(VideoChatServerEvent.VIDEO_TIMEOUT_OTHER.getLabel())) {
                    sendEventToServer(VideoChatServerEvent.VIDEO_TIMEOUT_OTHER, null);
                }

                leaveChannel(VideoChatLeaveChannelType.SKIP);
            }
        };

        // Calculate the delay
        int delay = mCallConfiguration.getVideoStartTimeout() * 1000;
        remoteVideoTimeoutHandler.postDelayed(remoteVideoTimeoutRunnable, delay);
    }

    private void stopLocalVideoCallTimeout() {
        if (localVideoTimeoutHandler != null) {
            localVideoTimeoutHandler.removeCallbacks(localVideoTimeoutRunnable);
        }
    }

    /**
     * Same as the remote timeout, but waits for local video; it also shows the connection-failed
     * snackbar before skipping.
     */
    private void setLocalVideoCallTimeout() {

        // Handler defines the timeout to handle the situation
        // If the call has not started in the time defined
        // Stop the call for safety measures

        localVideoTimeoutHandler = new Handler(Looper.getMainLooper());
        localVideoTimeoutRunnable = () -> {

            VideoChatState currentState = VideoChatStateManager.getInstance().getmCurrentState();

            if ((currentState == VideoChatState.NEED_BOTH_VIDEO_START || currentState == VideoChatState.NEED_SELF_VIDEO_START) &&
                    VideoChatStateManager.getInstance().onEvent(VideoChatEvent.CALL_TIMEOUT).isSuccess()) {

                if (!isEventDisabled(VideoChatServerEvent.VIDEO_TIMEOUT_OTHER.getLabel())) {
                    sendEventToServer(VideoChatServerEvent.VIDEO_TIMEOUT_OTHER, null);
                }

                if (getView() != null) {
                    Snackbar.make(getView(), getResources().getString(R.string.connection_failed), Snackbar.LENGTH_SHORT).show();
                }

                leaveChannel(VideoChatLeaveChannelType.SKIP);
            }
        };

        // Calculate the delay
        int delay = mCallConfiguration.getVideoStartTimeout() * 1000;
        localVideoTimeoutHandler.postDelayed(localVideoTimeoutRunnable, delay);
    }

    private void stopRemoteVideoFrozenTimeout() {
        if (remoteVideoFrozenTimeoutHandler != null) {
            remoteVideoFrozenTimeoutHandler.removeCallbacks(remoteVideoFrozenTimeoutRunnable);
        }
    }

    /**
     * Each call builds a new Handler and runnable. The call is left with SKIP only if the state
     * manager accepts REMOTE_VIDEO_FROZEN when the delay runs out.
     */
    private void setRemoteVideoFrozenTimeout() {

        // Handler defines the the time out for frozen videos
        remoteVideoFrozenTimeoutHandler = new Handler(Looper.getMainLooper());
        remoteVideoFrozenTimeoutRunnable = () -> {
            // Update the state manager
            if (VideoChatStateManager.getInstance().onEvent(VideoChatEvent.REMOTE_VIDEO_FROZEN).isSuccess()) {

                if (!isEventDisabled(VideoChatServerEvent.REMOTE_VIDEO_FROZEN.getLabel())) {
                    sendEventToServer(VideoChatServerEvent.REMOTE_VIDEO_FROZEN, null);
                }

                if (getView() != null) {
                    Snackbar.make(getView(), getResources().getString(R.string.connection_failed), Snackbar.LENGTH_SHORT).show();
                }

                leaveChannel(VideoChatLeaveChannelType.SKIP);
            }
        };

        // Calculate the delay
        int delay = mCallConfiguration.getVideoFreezeTimeout() * 1000;
        remoteVideoFrozenTimeoutHandler.postDelayed(remoteVideoFrozenTimeoutRunnable, delay);
    }

    private void stopBlurTimeout() {
        if (blurTimeoutCountdownTimer != null) {
            blurTimeoutCountdownTimer.cancel();
        }
    }

    /**
     * The label first shows the configured seconds and is then rewritten on each tick; toSeconds
     * truncates, so 4999 ms shows as 4. When the countdown ends the cover is removed. With a zero
     * duration no timer starts and the cover stays until face detection or the button removes it.
     */
    private void setBlurTimeout(View parentView) {

        if (parentView == null) {
            return;
        }
        final TextView countDownTimer = parentView.findViewById(R.id.tv_blur_timer);
        countDownTimer.setText(String.valueOf(mCallConfiguration.getVideoStartDelay()));

        if (mBlurDuration > 0) {
            blurTimeoutCountdownTimer = new CountDownTimer(mBlurDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    String text = getResources().getString(R.string.video_chat_start_delay_info, String.valueOf(seconds));
                    countDownTimer.setText(text);
                    mBlurDuration--;
                }

                @Override
                public void onFinish() {
                    removeBlurView(parentView);
                }
            }.start();
        }
    }

    private void stopVideoCallTimeout() {
        if (videoCallTimeoutCountdownTimer != null) {
            videoCallTimeoutCountdownTimer.cancel();
        }
    }

    /**
     * Worked example: 75000 ms left gives 1 minute and 75 - 60 = 15 seconds, shown as "01:15". The
     * label hides itself when the countdown ends, and onUserMadePayment hides it after the first
     * payment.
     */
    private void setVideoCallTimeout(View parentView) {

        if (parentView == null) {
            return;
        }
        final TextView countDownTimer = parentView.findViewById(R.id.tv_call_timer_text);

        if (mVideoCallDuration > 0) {
            videoCallTimeoutCountdownTimer = new CountDownTimer(mVideoCallDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) * 60;
                    String text = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

                    countDownTimer.setText(text);
                    mVideoCallDuration--;
                }

                @Override
                public void onFinish() {
                    countDownTimer.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // An open keyboard is closed when the fragment pauses, so the layout returns to its closed
        // arrangement.
        if (keyboardState == VideoChatKeyboardState.KEYBOARD_OPEN) {
            if (getActivity() == null) {
                return;
            }
            hideKeyboard(getActivity(), getView());
        }


    }

    /**
     * Called by the PaymentRequestRunnable posted in setPaymentIntervalTimeout. If the local
     * balance covers the price, the server payment is made. Otherwise the call is left: SKIP when
     * the run-out setting is "none", else EXIT together with onPaymentFailed. During a report that
     * notice is postponed until the report is cancelled.
     */
    final void requestPayment(View parentView) {

        if (parentView == null) {
            return;
        }

        if (userCoins >= mCallConfiguration.getVideoCoinPaymentAmount()) {
            Log.d(TAG, "locally checking the coins: " + userCoins);
            makePayment();
        } else {
            Log.d(TAG, "payment is not successful leaving the call. coins: " + userCoins);
            Log.d(TAG, mCallConfiguration.getWhatToShowOnCoinRunout());
            sendEventToServer(VideoChatServerEvent.CALL_PAYMENT_NOT_ENOUGH_COINS, null);

            if (mCallConfiguration.getWhatToShowOnCoinRunout().equals("none")) {
                leaveChannel(VideoChatLeaveChannelType.SKIP);
            } else {
                leaveChannel(VideoChatLeaveChannelType.EXIT);
                if (!isReporting) {
                    videoChatListener.onPaymentFailed(userCoins, mCallConfiguration.getWhatToShowOnCoinRunout());
                } else {
                    isPaymentFailedDuringReporting = true;
                }
            }
        }
    }

    private void updateCoinText() {
        Activity activity = getActivity();

        if (activity != null) {
            // Posted to the UI thread because payment and gift responses call it; in points mode
            // the label keeps the points.
            activity.runOnUiThread(() -> {
                View parentView = getView();

                if (parentView != null && !showType.equals("points")) {
                    mTvUserCoins.setText(String.valueOf(userCoins));
                }
            });
        }
    }

    /**
     * The first payment of a direct call is flagged in the request. On success the balance from
     * the response, or the old one if it is missing, is copied into the shared config before
     * onUserMadePayment restarts the cycle. A refusal or a network error leaves the call the same
     * way requestPayment does, except that onPaymentFailed is never deferred.
     */
    private void makePayment() {
        HashMap<String, String> dataHashMap = new HashMap<>();
        dataHashMap.put("video_channel_name", mCallInfo.getVideoChannel());

        // If this is the first payment and we are in a direct call
        if (!mFirstPayment && mIsDirectCall) {
            dataHashMap.put("isFirstDirectCallPayment", "true");
        }

        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "videochat/payment", dataHashMap, (jsonObject, responseStatus, volleyTag) -> {
            if (jsonObject.optBoolean("success")) {
                userCoins = jsonObject.optInt("user_coins", userCoins);

                if (configProvider.getConfig() != null) {
                    configProvider.getConfig().setCoins(userCoins);
                }

                onUserMadePayment(jsonObject.optString("server_message", ""));
                updateCoinText();
            } else {
                Log.d(TAG, mCallConfiguration.getWhatToShowOnCoinRunout());
                sendEventToServer(VideoChatServerEvent.CALL_PAYMENT_FAILED, null);

                if (mCallConfiguration.getWhatToShowOnCoinRunout().equals("none")) {
                    leaveChannel(VideoChatLeaveChannelType.SKIP);
                } else {
                    leaveChannel(VideoChatLeaveChannelType.EXIT);
                    videoChatListener.onPaymentFailed(userCoins, mCallConfiguration.getWhatToShowOnCoinRunout());
                }
            }
        }, false, error -> {
            sendEventToServer(VideoChatServerEvent.CALL_PAYMENT_FAILED, null);

            if (mCallConfiguration.getWhatToShowOnCoinRunout().equals("none")) {
                leaveChannel(VideoChatLeaveChannelType.SKIP);
            } else {
                leaveChannel(VideoChatLeaveChannelType.EXIT);
                videoChatListener.onPaymentFailed(userCoins, mCallConfiguration.getWhatToShowOnCoinRunout());
            }
        });
    }

    private void onUserMadePayment(String serverMessage) {

        // if this is the first payment hide the timer
        if (!mFirstPayment) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    View parentView = getView();

                    if (parentView != null) {
                        parentView.findViewById(R.id.tv_call_timer_text).setVisibility(View.GONE);
                    }
                });
            }
        }

        // Has to be set before the interval timer is restarted, so the next cycle uses the payment
        // interval; with an interval of 60 s and a coin dialog of 10 s, the next request goes out
        // 70 s later.
        mFirstPayment = true;

        stopPaymentIntervalTimeout();
        setPaymentIntervalTimeout(0);

        // The server's message is passed on to the matched user as a server_message.
        String messageToSend = VideoChatMessage.createVideoChatMessage(
                "server_message", serverMessage, mRtmChannelCode);
        if (!TextUtils.isEmpty(messageToSend)) {
            AgoraRtmHelper.Companion.getInstance(getNonNullContext()).sendMessage(mCallInfo.getMatchedSignalingUsername(),
                    messageToSend, null);
        }
    }

    private void stopPaymentIntervalTimeout() {
        if (paymentIntervalTimeoutHandler != null) {
            // Removing every callback and message also drops a pending PaymentRequestRunnable
            // posted on the same handler. Both fields are set to null so setPaymentIntervalTimeout
            // can arm again.
            paymentIntervalTimeoutHandler.removeCallbacksAndMessages(null);
        }
        paymentIntervalTimeoutHandler = null;
        paymentIntervalTimeoutRunnable = null;
    }

    // Sets the payment interval for the caller
    private void setPaymentIntervalTimeout(int paymentTime) {

        // On a direct call the payment cycle starts only after the first payment
        if (mIsDirectCall && !mFirstPayment) {
            return;
        }

        if (paymentIntervalTimeoutHandler != null && paymentIntervalTimeoutRunnable != null) {
            return;
        }

        int interval = (paymentTime + (!mFirstPayment ? mCallConfiguration.getVideoStartPaymentDelay() : mCallConfiguration.getVideoPaymentInterval())) * 1000;
        Log.d("PaymentIntervalTimeout", String.valueOf(interval));

        paymentIntervalTimeoutHandler = new Handler(Looper.getMainLooper());
        paymentIntervalTimeoutRunnable = () -> {

            // When the timer fires, the payer side starts the on-screen call countdown and pays
            // when the coin dialog time is over. The other side arms the grace timer, which leaves
            // the call with SKIP unless a payment notice resets it first.
            if (mCallConfiguration.getPayerUserId() == userId) {
                // The payer pays mPaymentRemainingTime ms after the interval fires, while the
                // countdown runs on screen in the meantime.
                paymentIntervalTimeoutHandler.postDelayed(new PaymentRequestRunnable(this), mPaymentRemainingTime);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View parentView = getView();

                            if (parentView != null) {
                                setVideoCallTimeout(parentView);
                            }
                        }
                    });
                }

            } else {
                // The other side restarts its grace timer, so it leaves with SKIP unless an
                // earned_point notice resets the cycle first.
                stopPaymentGraceTimeout();
                setPaymentGraceTimeout(interval);
            }

        };
        paymentIntervalTimeoutHandler.postDelayed(paymentIntervalTimeoutRunnable, interval);
    }

    /**
     * The delay is the grace, coin dialog and start delay seconds times 1000, plus the argument
     * multiplied by 1000; when it runs out the call is left with SKIP.
     */
    private void setPaymentGraceTimeout(int paymentIntervalSeconds) {
        paymentGraceTimeoutHandler = new Handler(Looper.getMainLooper());
        paymentGraceTimeoutRunnable = () -> leaveChannel(VideoChatLeaveChannelType.SKIP);

        int grace = (mCallConfiguration.getVideoPaymentGraceTimeout() + mCallConfiguration.getVideoCoinDialogTimeout()
                + mCallConfiguration.getVideoStartDelay()) * 1000;
        Log.d("GraceIntervalTimeout", String.valueOf(grace));

        paymentGraceTimeoutHandler.postDelayed(paymentGraceTimeoutRunnable, grace + paymentIntervalSeconds * 1000);
    }

    private void stopPaymentGraceTimeout() {
        if (paymentGraceTimeoutHandler != null) {
            paymentGraceTimeoutHandler.removeCallbacks(paymentGraceTimeoutRunnable);
        }
    }

    /**
     * Does nothing once the channel has been left. Otherwise it asks the custom remote view for a
     * screenshot every second; frames arrive later through onScreenshotReady.
     */
    private void setReportScreenshotsHandler() {
        if (isLeaveChannelCalledBefore) {
            return;
        }
        screenShotHandler = new Handler(Looper.getMainLooper());

        screenShotRunnable = () -> {
            if (mAgoraVideoView != null) {
                mAgoraVideoView.takeScreenshot();
            }
            screenShotHandler.postDelayed(screenShotRunnable, 1000);
        };
        screenShotHandler.postDelayed(screenShotRunnable, 1000);
    }

    private void stopScreenshotHandler() {
        if (screenShotHandler != null) {
            screenShotHandler.removeCallbacks(screenShotRunnable);
        }
    }

    /**
     * Needs at least one buffered frame; with none, the report is dropped and the button is
     * enabled again. The loop is stopped so the frames do not change during the report, and the
     * newest frame is converted with RenderScript as the dialog's preview. On failure the state is
     * reset and the loop restarts.
     */
    private void requestScreenshot() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            View parentView = getView();

            if (parentView == null || reportScreenshots.isEmpty()) {
                isReporting = false;
                mIvReportUser.setEnabled(true);
                return;
            }

            try {
                stopScreenshotHandler();
                ScreenshotVideoFrame lastScreenshot = reportScreenshots.getElementAtPosition(reportScreenshots.size() - 1);
                reportDialog = new NdVideoChatReportBottomSheetDialog(NdUserReportManager.getInstance().getReportOptionsVideochat(),
                        listener,
                        YuvUtils.yuvToRgb(mRenderScript, lastScreenshot.getData(), lastScreenshot.getWidth(), lastScreenshot.getHeight()), false);
                showDialog(getChildFragmentManager(), reportDialog);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                reportDialog = null;
                isReporting = false;
                mIvReportUser.setEnabled(true);
                setReportScreenshotsHandler();
                return;
            }

            // The overlay is hidden only after the dialog was shown successfully.
            setClickableOverlayVisibility(View.GONE);
        });
    }

    @Override
    public void onScreenshotReady(ScreenshotVideoFrame screenshot) {
        reportScreenshots.add(screenshot);
    }

    /**
     * Ids look like "<epoch millis>-<n>" with n from 0 to 9999998; both sides use them to match a
     * message with its translation.
     */
    private String generateMessageId() {
        Random rnd = new Random();
        int i = rnd.nextInt(9999999);
        long epoch = System.currentTimeMillis();

        return epoch + "-" + i;
    }

    private void sendMessageToTranslation(String messageId, String messageBody, int messageIndex) {

        // The row index is recorded before the request goes out, so gotTranslation can find the
        // row however soon it answers.
        messagesWaitingTranslation.put(messageId, messageIndex);

        VideoChatHelper.sendMessageToTranslation(mCallInfo.getVideoChannel(), messageId, messageBody, this);
    }

    private String getStringifiedJsonMessageTranslation(String messageId, String translatedMessageBody) throws JSONException {
        JSONObject messageTranslationJson = new JSONObject();
        messageTranslationJson.put("body", translatedMessageBody);
        messageTranslationJson.put("id", messageId);

        return messageTranslationJson.toString();
    }

    /**
     * Translations for ids that are not registered are ignored; a registered id updates its row
     * and refreshes only that item.
     */
    private void setTranslation(String messageId, String translation) {
        if (messagesWaitingTranslation.containsKey(messageId)) {

            int messageIndex = messagesWaitingTranslation.get(messageId);
            videoChatMessageItems.get(messageIndex).setTranslatedMessage(translation);
            adapter.notifyItemChanged(messageIndex);
        }
    }

    /* START TRANSLATION CALLBACK */
    @Override
    public void gotTranslation(String messageId, String text) {
        setTranslation(messageId, text);

        try {
            String messageToSend = VideoChatMessage.createVideoChatMessage(
                    "message_translation", getStringifiedJsonMessageTranslation(messageId, text), mRtmChannelCode);
            if (!TextUtils.isEmpty(messageToSend)) {
                AgoraRtmHelper.Companion.getInstance(getNonNullContext()).sendMessage(mCallInfo.getMatchedSignalingUsername(),
                        messageToSend, null);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Turning everything on wins over everything else. Otherwise an event is off when everything
     * is turned off or when it is listed; while disabledEvents is null only the all-off flag
     * counts.
     */
    private boolean isEventDisabled(String eventName) {

        boolean event_all_enabled = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("video_chat_event_all_enabled", false);

        if (event_all_enabled) {
            return false;
        }

        boolean isAllDisabled = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("video_chat_event_all_disabled", false);

        if (disabledEvents != null) {
            return isAllDisabled || (disabledEvents.contains(eventName));
        } else {
            return isAllDisabled;
        }
    }

    /* -----GIFTPICKERLISTENER IMPLEMENTATION START------ */

    @Override
    public void onGiftPicked(int position, GiftItem item) {
        // The flag and the chosen item are kept so that, if the send needs a coin purchase first,
        // onCoinPurchaseSuccessful can send the same gift again.
        mIsSendingGift = true;
        mGiftSenderInterceptor.sendFromVideoChat(this, item, this, mIabInterceptor, mCallInfo.getUserId());
        mSelectedGiftItem = item;
        mSelectedGiftPosition = position;
        Log.d(TAG, "gift is picked" + item.getTitle());
    }

    @Override
    public void onCoinButtonClicked() {
        if (getNonNullContext() != null && !mCallConfiguration.getDefaultCoinPackage().equals("none")) {
            InAppBillingManager.instantPurchase(this, getNonNullContext(), mIabInterceptor, mCallConfiguration.getDefaultCoinPackage(), "inapp");
        }
    }

    /* -----GIFTPICKERLISTENER IMPLEMENTATION END------ */

    /* --VIDEOCALLSENDGIFTSUCCESSLISTENER IMPLEMENTATION START-- */

    @Override
    public void onGiftSuccessfullySent(JSONObject jsonResponseObject) {

        // optInt falls back to 0 when the response lacks totalUserCoins.
        userCoins = jsonResponseObject.optInt("totalUserCoins");
        sendSystemMessage(jsonResponseObject.optString("systemMessage"));
        String giftImageUrl = jsonResponseObject.optString("giftImageUrl");
        updateCoinText();

        // The server message about the gift goes to the matched user, whose received_gift handling
        // plays the receive animation.
        String messageToSend = VideoChatMessage.createVideoChatMessage(
                "server_message", jsonResponseObject.optString("server_message"), mRtmChannelCode);
        if (!TextUtils.isEmpty(messageToSend)) {
            AgoraRtmHelper.Companion.getInstance(getNonNullContext()).sendMessage(mCallInfo.getMatchedSignalingUsername(),
                    messageToSend, null);
        }

        playGiftSendAndReceiveAnimation(giftImageUrl, true);

        mIsSendingGift = false;
    }

    /**
     * The sender and receiver animations differ only in the resource loaded. Visibility follows
     * the animation's start and end, and setAnimation attaches it to the gift image.
     */
    private void playGiftSendAndReceiveAnimation(String giftImageUrl, boolean isSending) {

        Animation giftAnim;
        if (!isSending) {
            giftAnim = AnimationUtils.loadAnimation(getNonNullContext(), R.anim.video_chat_gift_receiver);
        } else {
            giftAnim = AnimationUtils.loadAnimation(getNonNullContext(), R.anim.video_chat_gift_sender);
        }

        giftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mNivGift.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNivGift.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mNivGift.setImageUrl(giftImageUrl, VLCoreApplication.getInstance().getImageLoader());
        mNivGift.setAnimation(giftAnim);
    }

    @Override
    public void onCoinPurchaseSuccessful(JSONObject jsonResponse) {

        // If a gift was waiting for coins, it is sent again after the purchase; either way the
        // balance comes from the purchase response.
        if (mIsSendingGift) {
            Log.d(TAG, "user is sending gift...");
            onGiftPicked(mSelectedGiftPosition, mSelectedGiftItem);
            userCoins = Integer.parseInt(jsonResponse.optString("totalUserCoins"));
            updateCoinText();
        } else {
            userCoins = Integer.parseInt(jsonResponse.optString("totalUserCoins"));
            updateCoinText();
        }

    }


    /* -------FACEDETECTORWRAPPER IMPLEMENTATION START-------- */

    private void stopFaceDetectionAndBlur() {
        // Turns off face detection and blur for the rest of the call; detector callbacks then
        // return early because the flag is cleared under the same lock. Any error while stopping
        // is ignored.
        synchronized (faceDetectorMutex) {

            try {
                isFaceDetectionActive = false;
                if (mAgoraVideoView != null) {
                    mAgoraVideoView.stopFaceDetection();
                    mAgoraVideoView.stopBlur();
                }

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> removeBlurView(getView()));
                }


            } catch (Exception e) {
                // Failures while stopping the detection are ignored
            }
        }
    }


    /* -------FACEDETECTOR LISTENER IMPLEMENTATION-------- */
    @Override
    public void foundAFace() {
        Log.d("VCFaceDetector", "found");
        // The blur cover is removed only while detection is active; cover changes run on the UI
        // thread.
        synchronized (faceDetectorMutex) {

            // If not active no-op
            if (!isFaceDetectionActive) {
                return;
            }

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    removeBlurView(getView());
                });
            }
        }
    }

    @Override
    public void notFoundAFace() {
        Log.d("VCFaceDetector", "not-found");
        // A missing face brings the cover back, unless the remove-blur button has already turned
        // detection off.
        synchronized (faceDetectorMutex) {

            // If not active no-op
            if (!isFaceDetectionActive) {
                return;
            }

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    showBlurView(getView());
                });
            }

        }
    }

    @Override
    public void surfaceCannotHandleBlurOperations() {
        synchronized (faceDetectorMutex) {

            // If we are not able to render blur, fall back to the overlay from now on
            VideoChatPreferencesVolatile.getInstance().setVideoBlurType(VideoBlurType.OVERLAY);
            mVideoBlurType = VideoBlurType.OVERLAY;
        }
    }


    /* -------AGORA IMPLEMENTATION-------- */


    private void setAgoraCallbacks() {

        // Clears the helper's earlier default callbacks before installing this call's
        // send-failure, receive and disconnect handlers.
        AgoraRtmHelper.Companion.getInstance(this.getNonNullContext()).clearDefaultCallbacks();

        AgoraRtmHelper.Companion.getInstance(this.getNonNullContext()).setDefaultSendMessageListener(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A failed send is reported with its error code and description and ends the call
                // with EXIT.
                HashMap<String, String> errorParams = new HashMap<>();
                errorParams.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                errorParams.put("edescription", errorInfo.getErrorDescription());
                errorParams.put("type", "message-send");

                if (!isEventDisabled(VideoChatServerEvent.AGORA_ERROR.getLabel())) {
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, errorParams);
                }

                if (getView() != null) {
                    Snackbar.make(getView(), getResources().getString(R.string.connection_failed), Snackbar.LENGTH_SHORT).show();
                }

                leaveChannel(VideoChatLeaveChannelType.EXIT);
            }
        });

        AgoraRtmHelper.Companion.getInstance(this.getNonNullContext()).setDefaultMessageReceivedListener(new Function2<RtmMessage, String, Void>() {
            @Override
            public Void invoke(RtmMessage rtmMessage, String senderUsername) {

                try {

                    // Messages from anyone but the matched user are ignored, and messages that
                    // cannot be decoded with signalingToken come back as null and are dropped.
                    if (!senderUsername.equals(mCallInfo.getMatchedSignalingUsername())) {
                        return null;
                    }

                    // proceed message
                    VideoChatMessage vcMessage = VideoChatMessage.getVideoChatMessage(rtmMessage.getText(), signalingToken);

                    if (vcMessage == null) {
                        return null;
                    }

                    // If we are using the rtm-channel code, do not both to process if the channel names are not equal
                    if (mShouldUseRtmChannelCode && !vcMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("otherRtmChannelCode", vcMessage.getRtmChannelCode());
                        params.put("type", vcMessage.getType());
                        params.put("message", vcMessage.getBody());

                        sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, params);
                        return null;
                    }

                    Activity activity = getActivity();

                    // Dispatches on the message type: server notices, chat, translations and
                    // screen capture alerts. Unknown types and JSON errors are ignored.
                    switch (vcMessage.getType()) {
                        case "server_message": {
                            JSONObject jsonObject = new JSONObject(vcMessage.getBody());
                            String serverMessageType = jsonObject.optString("type");
                            onServerMessageReceived(activity, jsonObject, serverMessageType);
                            break;
                        }

                        case "message": {
                            if (senderUsername.equals(mCallInfo.getMatchedSignalingUsername())) {
                                if (activity != null) {
                                    onClientMessageReceived(senderUsername, vcMessage, activity);
                                }
                            }
                            break;
                        }

                        case "message_translation": {
                            JSONObject jsonObject = new JSONObject(vcMessage.getBody());
                            onMessageTranslationReceived(activity, jsonObject.optString("id"), jsonObject.optString("body"));
                            break;
                        }

                        // Shows the configured notice, if there is one, on the UI thread and
                        // reports the other user as the one who captured the screen; nothing
                        // happens without an activity.
                        case "screen_capture_started":
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    if (!mCallConfiguration.getScreenCaptureOtherSideInfoText().isEmpty()) {
                                        sendSystemMessage(mCallConfiguration.getScreenCaptureOtherSideInfoText());
                                    }
                                });
                                HashMap<String, String> params = new HashMap<>();
                                params.put("abuserId", mCallInfo.getUserId());
                                params.put("victimId", String.valueOf(userId));
                                sendEventToServer(VideoChatServerEvent.CALL_SCREEN_CAPTURE_INFORMED, params);
                            }
                            break;
                    }

                } catch (JSONException e) {
                }
                return null;
            }
        });

        AgoraRtmHelper.Companion.getInstance(getContext()).setDefaultDisconnectListener(new Function0<Void>() {
            @Override
            public Void invoke() {
                // A messaging disconnect ends the call with EXIT after reporting it.
                HashMap<String, String> params = new HashMap<>();
                if (!isEventDisabled(VideoChatServerEvent.CALL_RTM_DISCONNECTED.getLabel())) {
                    sendEventToServer(VideoChatServerEvent.CALL_RTM_DISCONNECTED, params);
                }

                if (getView() != null) {
                    Snackbar.make(getView(), getResources().getString(R.string.connection_failed), Snackbar.LENGTH_SHORT).show();
                }
                leaveChannel(VideoChatLeaveChannelType.EXIT);
                return null;
            }
        });
    }

    private void onMessageTranslationReceived(Activity activity, String messageId, String translatedMessage) {
        if (activity == null) return;

        activity.runOnUiThread(() -> {
            setTranslation(messageId, translatedMessage);
        });
    }

    /**
     * An earned_point notice counts only when hidePointsEarnedText is present and false. It marks
     * a received payment, re-arms the safety timer on the UI thread, adds the points and resets
     * the grace and interval timers. Worked example: userPoints "120" with 15 earned becomes
     * "135"; a userPoints value that cannot be parsed counts as 0.
     */
    private void onServerMessageReceived(Activity activity, JSONObject jsonObject, String serverMessageType) {
        if (serverMessageType.equals("earned_point")) {
            if (!jsonObject.optBoolean("hidePointsEarnedText", true)) {
                mFirstPaymentReceived = true;

                if (activity != null) {
                    activity.runOnUiThread(this::setPaymentSafetyTimer);
                }

                int earnedPoints = jsonObject.optInt("earned_points");
                int currentPoints = 0;
                try {
                    currentPoints = Integer.parseInt(userPoints);
                } catch (Exception e) {
                }
                userPoints = String.valueOf(currentPoints + earnedPoints);

                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (showType.equals("points")) {
                            mTvUserCoins.setText(userPoints);
                        }

                        sendSystemMessage(getResources().getString(R.string.video_chat_earned_points_system_message, earnedPoints));
                    });
                }

                // Reset payment timers
                stopPaymentGraceTimeout();
                stopPaymentIntervalTimeout();
                setPaymentIntervalTimeout(0);
            }
        } else if (serverMessageType.equals("received_gift")) {
            // Every ":point" in the text is replaced with the earned points, so "you got :point"
            // with 15 becomes "you got 15".
            int earnedPoints = jsonObject.optInt("earned_points");
            String systemMessage = jsonObject.optString("systemMessage").replaceAll(":point", String.valueOf(earnedPoints));
            String giftImageUrl = jsonObject.optString("giftImageUrl");

            if (activity == null) return;

            activity.runOnUiThread(() -> {
                sendSystemMessage(systemMessage);
                userPoints = String.valueOf(Integer.parseInt(userPoints) + earnedPoints);
                if (showType.equals("points")) {
                    mTvUserCoins.setText(userPoints);
                }

                playGiftSendAndReceiveAnimation(giftImageUrl, false);
            });
        }
    }

    /**
     * Every incoming chat row registers its index, so a message_translation that arrives later
     * with the same id can fill it in. Origin defaults to "text", and only "speech" picks the
     * speech row type.
     */
    private void onClientMessageReceived(String senderUsername, VideoChatMessage vcMessage, Activity activity) {
        activity.runOnUiThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(vcMessage.getBody());
                boolean waitingTranslate = jsonObject.optBoolean("waitingTranslate");
                String origin = jsonObject.optString("origin", "text");
                String origMessage = jsonObject.optString("body");
                String messageId = jsonObject.optString("id");


                addMessageToList(
                        origin.equals("speech") ?
                                new VideoChatSpeechToTextMessageItem(
                                        messageId,
                                        senderUsername,
                                        origMessage,
                                        VideoChatMessageSenderType.OTHER,
                                        waitingTranslate, System.currentTimeMillis() + MESSAGE_TTL) :
                                new VideoChatMessageItem(
                                        messageId,
                                        senderUsername,
                                        origMessage,
                                        VideoChatMessageSenderType.OTHER,
                                        waitingTranslate,
                                        System.currentTimeMillis() + MESSAGE_TTL)
                );
                messagesWaitingTranslation.put(messageId, adapter.getItemCount() - 1);

            } catch (JSONException e) {
            }
        });
    }


    /**
     * Called from a custom remote view; handled like the freeze timeout, leaving with SKIP if the
     * state manager accepts the event.
     */
    @Override
    public void onRemoteVideoFrozen() {
        if (VideoChatStateManager.getInstance().onEvent(VideoChatEvent.REMOTE_VIDEO_FROZEN).isSuccess()) {

            if (!isEventDisabled(VideoChatServerEvent.REMOTE_VIDEO_FROZEN.getLabel())) {
                sendEventToServer(VideoChatServerEvent.REMOTE_VIDEO_FROZEN, null);
            }

            if (getView() != null) {
                Snackbar.make(getView(), getResources().getString(R.string.connection_failed), Snackbar.LENGTH_SHORT).show();
            }

            leaveChannel(VideoChatLeaveChannelType.SKIP);
        }
    }

    /**
     * Every event carries the current state label. Caller params are added afterwards, so they can
     * override it, and nothing is sent before the listener and the call info exist.
     */
    private void sendEventToServer(VideoChatServerEvent videoChatServerEvent, HashMap<String, String> params) {
        HashMap<String, String> finalParams = new HashMap<>();
        finalParams.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().getLabel());

        if (params != null) {
            finalParams.putAll(params);
        }

        if (this.videoChatListener != null && this.mCallInfo != null) {
            this.videoChatListener.sendServerEvent(videoChatServerEvent, mCallInfo.getUserId(), mCallInfo.getVideoChannel(), mRtmChannelCode, finalParams);
        }
    }

    /**
     * True for every id except open-keyboard, send and translate, which keep the keyboard open.
     */
    private boolean doesButtonClosesKeyboard(int id) {
        return id != R.id.iv_open_keyboard && id != R.id.rl_send_message_button && id != R.id.iv_translation_hook;
    }
}
