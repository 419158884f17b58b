/*
 * Drives the entry screen of the random video chat: a background photo, a coin or points balance,
 * a gender filter dropdown, call history and online-user buttons, and a search button that leads
 * to the random call screen. All screen data comes from a process-wide config provider fetched in
 * onAttach, so every later lifecycle method and view binding depends on onAttach having run first.
 * On each resume the cached config is replayed and a fresh entry is requested through one shared
 * listener, which stores the config, logs into the RTM signaling service and rebuilds the view on
 * the UI thread. Before a call starts, the search tap runs in order through the one-time community
 * rules dialog, the camera permission flow and a coin check for gender-filtered calls. Gender
 * changes send an analytics event, check whether the config allows that gender, then update the
 * radio buttons and send new search criteria.
 */
package chat.meet.date.me.videochat.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.core.utils.DatemeAnimationUtils;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.NavigationDrawerFragment;
import chat.meet.date.me.videochat.VideoChatConfigProvider;
import chat.meet.date.me.videochat.VideoChatConfigProviderSingleton;
import chat.meet.date.me.videochat.VideoChatRandomCallListener;
import chat.meet.date.me.videochat.VideoChatStateManager;
import chat.meet.date.me.videochat.activities.VideoChatCallHistoryActivity;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;
import chat.meet.date.me.videochat.agora.AgoraRtmHelper;
import chat.meet.date.me.videochat.dialogs.NdNetworkImageDialog;
import chat.meet.date.me.videochat.dialogs.VideoChatNotEnoughCoinsDialog;
import chat.meet.date.me.videochat.dialogs.VideoChatOnlineUsersDialog;
import chat.meet.date.me.videochat.enumerations.VideoChatEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.helpers.VideoChatPermissionManager;
import chat.meet.date.me.videochat.helpers.VideoChatSharedPrefHelper;
import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.view.NetworkImageView;
import pelmelin.core.volley.CustomJsonRequest;

/**
 * The fragment is its own click listener for the search button and its own permission listener, so
 * the permission flow started in checkVideoChatPermissionAndLookForACall calls back into
 * onPermissionGranted, onPermissionDenied or onPermissionBlocked.
 */
public class VideoChatRandomCallEntryFragment extends DateMeFragment implements View.OnClickListener, PermissionManager.PermissionListener {
    /**
     * Bundle key written by newInstance(boolean) and read in onExtractArguments, where a missing
     * key falls back to false.
     */
    private static final String ARG_NOTIF = "notification";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_SHOW_TYPE = "showType";
    /**
     * When the config's show type equals this string, the balance is shown as points with the
     * point icon and tapping the balance does nothing; any other show type shows coins and opens
     * the coin store.
     */
    private static final String KEY_POINTS = "points";
    /**
     * Taken from the host context in onAttach and cleared in onDetach; onPermissionBlocked is the
     * only place that uses it.
     */
    private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationDrawerListener;
    /**
     * Assigned in onAttach from the singleton; every getConfig() call in this class dereferences
     * it, so nothing here may run before the fragment is attached.
     */
    private VideoChatConfigProvider configProvider;
    /**
     * Set from the config in onCreate and replaced only when setGender accepts a new code; the
     * coin check before a search compares it against -1 (both genders) to decide whether coins are
     * required.
     */
    private int mSelectedGender;
    /**
     * Set to true when the VIP back-press event is sent in onViewCreated or when setGender refuses
     * a gender, and reset to false at the end of every onResume.
     */
    private boolean subscriptionBeingShown;
    private boolean fromNotification;

    /**
     * Because the menu is inflated with attachToRoot true, LayoutInflater returns the parent
     * container, so this holds the same object as genderSelectionContainer rather than the menu
     * layout itself.
     */
    private View dropDownGenderMenu;
    /**
     * Null until the gender button is first tapped; the back key and background taps treat a
     * non-zero child count as "menu is open", and hideSelectionMenu removes the children only when
     * its animation ends.
     */
    private LinearLayout genderSelectionContainer;
    private ActionBar mActionBar;

    /**
     * Reassigned on every menu inflation; setGender reads them, and it is only reached from rows
     * of an inflated menu, so they are set by then.
     */
    private RadioButton rbBoth, rbFemale, rbMale;

    /**
     * These codes match the literal 1, 0 and -1 used in getGenderChargeMessage, in the menu row
     * click handlers, in setGender and in the coin check, so changing one value means changing
     * those literals too.
     */
    private final int GENDER_FEMALE = 1;
    private final int GENDER_MALE = 0;
    private final int GENDER_BOTH = -1;
    private final String KEY_NAVIGATE_USING_BACK = "navigatedUsingBackButton";

    private boolean mPermissionCheckRequired = true;

    /**
     * One listener shared by onResume, VideoChatHelper.randomVideoCallEntry,
     * VideoChatHelper.changeSearchCriteria and the balance tap in the options menu; every entry
     * result handled here replaces the provider's config.
     */
    private VideoChatRandomCallListener onEntryRefreshedListener = new VideoChatRandomCallListener() {
        @Override
        public void onEntry(VideoChatRandomCallEntry entry, boolean isFromOnResume) {
            // The config is stored first so that the RTM login credentials below and the later
            // view rebuild both read the new entry, not the previous one.
            configProvider.setConfig(entry);
            final Activity a = getActivity();

            // Logs into the RTM singleton with the signaling username and token from the new
            // config; success is ignored, and on failure a snackbar appears only if the fragment
            // still has a view, since getView() is null once the view is destroyed.
            AgoraRtmHelper mRtmHelper = AgoraRtmHelper.Companion.getInstance(getNonNullContext());
            mRtmHelper.login(configProvider.getConfig().getSignalingUsername(),
                             configProvider.getConfig().getSignalingToken(),
                             new ResultCallback<Void>() {
                                 @Override
                                 public void onSuccess(Void aVoid) {
                                 }

                                 @Override
                                 public void onFailure(ErrorInfo errorInfo) {
                                     if (getView() != null) {
                                         Snackbar.make(getView(),
                                                       getResources().getString(R.string.connection_failed),
                                                       Snackbar.LENGTH_SHORT).show();
                                     }
                                 }
                             });

            // With no activity the fragment is detached, so the menu refresh and the whole view
            // rebuild are skipped.
            if (a != null) {
                // Invalidating makes onCreateOptionsMenu run again, which redraws the balance
                // action view with the coins or points of the new config.
                a.invalidateOptionsMenu();
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise, so view updates always happen on the UI thread.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update UI if only the fragment is still valid
                        View view = getView();
                        if (view != null) {
                            mPermissionCheckRequired = false;

                            // onResume replays the cached config with isFromOnResume true, so the
                            // promotion dialog is shown only for entries delivered with false, not
                            // on every resume.
                            if (!isFromOnResume) {
                                showConfigDialogs();
                            }

                            // Rebinds texts, images and click listeners on the existing view;
                            // setOnClickListener replaces earlier listeners, so repeated rebuilds
                            // do not stack handlers.
                            initializeView(view);
                        }
                    }
                });
            }
        }

        @Override
        public void openCoinsActivity() {
            // getContext() is null after detach, in which case the tap is dropped instead of
            // starting the coin store.
            if (getContext() != null) {
                NdInAppBillingCoinActivity.start(getContext());
            }
        }

        @Override
        public void onEntryError() {
            // An entry error closes the whole host activity, not just this fragment.
            Activity activity = getActivity();

            if (activity != null) {
                activity.finish();
            }
        }
    };
    /**
     * onActivityResult restarts the search flow only when a result carrying this request code
     * comes back with RESULT_OK.
     */
    private static final int KEY_CODE_COIN_ACTIVITY = 13;
    /**
     * Persistent preference key; once the rules dialog's OK button stores true here, the search
     * button skips the dialog from then on.
     */
    private static final String KEY_COMMUNITY_DIALOG_SEEN = "community_dialog_seen";

    /**
     * Storing the flag in the arguments bundle lets it survive fragment recreation; the
     * no-argument variant below sets no arguments at all.
     */
    public static VideoChatRandomCallEntryFragment newInstance(boolean fromNotification) {
        VideoChatRandomCallEntryFragment fragment = new VideoChatRandomCallEntryFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_NOTIF, fromNotification);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoChatRandomCallEntryFragment newInstance() {
        return new VideoChatRandomCallEntryFragment();
    }

    /**
     * Does nothing unless the config asks for the promotion dialog; its button dismisses the
     * dialog and opens the coin store, and its dismiss listener reports the dialog as seen to the
     * config's callback URL.
     */
    private void showConfigDialogs() {
        if (configProvider.getConfig().isShouldShowPromotionDialog()) {
            final NdNetworkImageDialog ndPromotionDialog = new NdNetworkImageDialog(configProvider.getConfig().getBackgroundImagePromotionDialog(), configProvider.getConfig().getCheapCoinsOnEntryDialogButtonText(), configProvider.getConfig().getCheapCoinsOnEntryDialogButtonTextColor(), configProvider.getConfig().getCheapCoinsOnEntryDialogButtonBackgroundColor(), configProvider.getConfig().isCloseButtonBlackOnPromotionDialog());
            ndPromotionDialog.setListener(new NdNetworkImageDialog.NdOneButtonDialogListener() {
                @Override
                public void onButtonClicked() {
                    ndPromotionDialog.dismiss();
                    NdInAppBillingCoinActivity.start(getNonNullContext());
                }
            });

            ndPromotionDialog.setDismissDialogListener(new NdNetworkImageDialog.NdOneButtonDismissDialogListener() {
                @Override
                public void onDialogDismissed() {
                    sendPromotionDialogSeenEvent(configProvider.getConfig().getPromotionDialogCallbackUrl());
                }
            });

            // if show() fails, fall back to a commit that tolerates state loss
            if (getFragmentManager() != null) {
                // getFragmentManager() is null when the fragment is not attached, and then the
                // dialog is not shown at all.
                try {
                    ndPromotionDialog.show(getFragmentManager(), "promotionDialog");
                } catch (Exception e) {
                    getFragmentManager().beginTransaction()
                            .add(ndPromotionDialog, "promotionDialog")
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Sends a GET with no parameters to the given URL; the response body is ignored, so this only
     * notifies the server.
     */
    private void sendPromotionDialogSeenEvent(String callbackURL) {
        sendVolleyRequestToServer(Request.Method.GET, callbackURL, new HashMap<String, String>(), new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

            }
        });
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay and must not take parameters.
     */
    public VideoChatRandomCallEntryFragment() {
    }

    @Override
    protected void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);

        fromNotification = args.getBoolean(ARG_NOTIF, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onAttach runs before onCreate in the fragment lifecycle, so configProvider is already
        // assigned when this reads the initial gender.
        mSelectedGender = configProvider.getConfig().getGenderSelection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The coin menu's action view holds the balance text and icon; this whole method runs
        // again each time the activity invalidates the menu.
        inflater.inflate(R.menu.menu_coin, menu);
        View v = menu.findItem(R.id.menu_coin).getActionView();
        TextView amount = (TextView) v.findViewById(R.id.tv_amount);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);

        if (!configProvider.getConfig().getShowType().equals(KEY_POINTS)) {
            amount.setText(String.valueOf(configProvider.getConfig().getCoins()));
        } else {
            icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.point_icon_18));
            amount.setText(configProvider.getConfig().getPoints());
        }

        // In points mode the tap is ignored; otherwise it goes through the shared listener, which
        // opens the coin store only while a context is available.
        v.setOnClickListener(v1 -> {
            if (!configProvider.getConfig().getShowType().equals(KEY_POINTS)) {
                onEntryRefreshedListener.openCoinsActivity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // The action bar is fetched on every resume, and the cast requires the host to be a
            // DateMeActivity.
            mActionBar = (((DateMeActivity) getActivity())).getSupportActionBar();
        }

        if (mActionBar != null) {
            mActionBar.show();
        }

        // Replays the cached config at once, with isFromOnResume true, when it has a non-empty
        // signaling token, so the screen and RTM login do not wait for the network; an empty or
        // null token skips the replay.
        if (configProvider.getConfig() != null && !TextUtils.isEmpty(configProvider.getConfig().getSignalingToken())) {
            onEntryRefreshedListener.onEntry(configProvider.getConfig(), true);
        }

        // Requests a fresh entry, passing the same shared listener that handles the replay above.
        VideoChatHelper.randomVideoCallEntry(onEntryRefreshedListener, getContext());

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Clears the flag on every resume, so the refused-gender branch in setGender can set it
        // again afterwards.
        if (subscriptionBeingShown) {
            subscriptionBeingShown = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the view with whatever config the provider holds now; onEntry later rebinds the
        // same view when an entry arrives.
        View v = inflater.inflate(R.layout.fragment_video_chat_ready, container, false);
        initializeView(v);
        setHasOptionsMenu(true);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only when the shared-preference back-navigation flag is set, the flag is not
        // already raised, the config requests the VIP dialog and a context exists; only the event
        // is sent here.
        if (VideoChatSharedPrefHelper.navigatedUsingBack()) {
            if (!subscriptionBeingShown) {
                if (configProvider.getConfig().isShouldShowVIPDialog() && getContext() != null) {
                    subscriptionBeingShown = true;
                    VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIP_DIALOG_ON_BACK_PRESS_SHOWN,
                                                    null,
                                                    null,
                                                    null,
                                                    null);
                }
            }
        }

        // The back-navigation flag is cleared unconditionally, so it affects only the first view
        // creation after it was set.
        VideoChatSharedPrefHelper.removeNavigationWithBackArrow();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; it persists the seen flag before
     * continuing the search flow, so the dialog will not return even if the permission flow leaves
     * the screen.
     */
    private void showCommunityRulesDialog() {
        if (getContext() != null) {
            final Dialog dialog = new Dialog(getContext());
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.video_chat_community_rules_dialog);
            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            TextView tvMidText = (TextView) dialog.findViewById(R.id.tv_mid_text);
            tvOk.setText(configProvider.getConfig().getOneTimeDialogButtonText());
            tvMidText.setText(configProvider.getConfig().getOneTimeDialogWarningText());
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean(KEY_COMMUNITY_DIALOG_SEEN, true);
                    checkVideoChatPermissionAndLookForACall();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Both genders are always allowed, while female and male each need their own config
     * permission. Example: code 1 with canSelectFemale() false returns false, and an unknown code
     * such as 2 also returns false.
     */
    private boolean canUserSelectGender(int genderCode) {
        if (genderCode == GENDER_BOTH) {
            return true;
        }

        // check for each gender type
        if (genderCode == GENDER_FEMALE && configProvider.getConfig().canSelectFemale()) {
            return true;
        } else if (genderCode == GENDER_MALE && configProvider.getConfig().canSelectMale()) {
            return true;
        }

        return false;
    }

    /**
     * The event we want to send depends on the genderCode
     * @param genderCode to decide which event we will send
     */
    private void sendGenderSelectionEvent(int genderCode) {
        if (getActivity() != null) {
            if (genderCode == GENDER_BOTH) {
                if (!((NavigationDrawerActivity) getActivity()).isEventDisabled
                        (VideoChatServerEvent.VIDEO_CHAT_BOTH_CLICKED.getLabel())) {

                    VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_BOTH_CLICKED,
                                                    "",
                                                    "",
                                                    "",
                                                    null);
                }
            } else if (genderCode == GENDER_MALE) {
                if (!((NavigationDrawerActivity) getActivity()).isEventDisabled
                        (VideoChatServerEvent.VIDEO_CHAT_MALE_CLICKED.getLabel())) {
                    VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_MALE_CLICKED,
                                                    "",
                                                    "",
                                                    "",
                                                    null);
                }
            } else if (genderCode == GENDER_FEMALE) {
                if (!((NavigationDrawerActivity) getActivity()).isEventDisabled
                        (VideoChatServerEvent.VIDEO_CHAT_FEMALE_CLICKED.getLabel())) {
                    VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_FEMALE_CLICKED,
                                                    "",
                                                    "",
                                                    "",
                                                    null);
                }
            }
        }
    }

    /**
     * Code 0 gives the male message and 1 the female message; any other code, including -1, falls
     * through to the both-genders message.
     */
    private String getGenderChargeMessage(int genderCode) {
        switch (genderCode) {
            case 0: // male selection profile
                return configProvider.getConfig().getMaleChargeMessage();
            case 1: // female selection profile
                return configProvider.getConfig().getFemaleChargeMessage();
        }

        return configProvider.getConfig().getBothChargeMessage();
    }

    /**
     * Making the view focusable in touch mode and requesting focus lets key events reach its
     * OnKeyListener. A back key release while the gender menu has children closes the menu and
     * consumes the key; a back press, any other back release and all other keys are passed on.
     */
    private void setBackButtonListener(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        if (genderSelectionContainer != null && genderSelectionContainer.getChildCount() != 0) {
                            hideSelectionMenu(genderSelectionContainer);
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Called from onCreateView and again from each onEntry, so every step here must work on a view
     * that was already bound once.
     */
    private void initializeView(final View v) {
        v.findViewById(R.id.iv_search_match).setOnClickListener(this);

        NetworkImageView backgroundImage = (NetworkImageView) v.findViewById(R.id.niv_background_image);
        // Loads the config's 720 photo as the background through the core application's image
        // loader.
        backgroundImage.setImageUrl(configProvider.getConfig().getPhoto720(), VLCoreApplication.getInstance().getImageLoader());

        setBackButtonListener(v);

        // The label, icon and charge text follow the config's gender, not mSelectedGender; any
        // value other than -1 or 1 is shown as male.
        if (configProvider.getConfig().getGenderSelection() == GENDER_BOTH) {
            ImageView ivGender = (ImageView) v.findViewById(R.id.iv_gender);
            ivGender.setImageDrawable(getResources().getDrawable(R.drawable.ic_genderselection_28_dp));
            setGenderChangeChargeMessage(v, GENDER_BOTH);
            TextView tvGender = (TextView) v.findViewById(R.id.tv_gender);
            tvGender.setText(R.string.both);
        } else if (configProvider.getConfig().getGenderSelection() == GENDER_FEMALE) {
            ImageView ivGender = (ImageView) v.findViewById(R.id.iv_gender);
            ivGender.setImageDrawable(getResources().getDrawable(R.drawable.ic_gender_female));
            setGenderChangeChargeMessage(v, GENDER_FEMALE);
            TextView tvGender = (TextView) v.findViewById(R.id.tv_gender);
            tvGender.setText(R.string.woman);
        } else {
            ImageView ivGender = (ImageView) v.findViewById(R.id.iv_gender);
            ivGender.setImageDrawable(getResources().getDrawable(R.drawable.ic_gender_male));
            setGenderChangeChargeMessage(v, GENDER_MALE);
            TextView tvGender = (TextView) v.findViewById(R.id.tv_gender);
            tvGender.setText(R.string.man);
        }

        final ImageView callHistory = (ImageView) v.findViewById(R.id.iv_call_history);
        ImageView onlineUsers = (ImageView) v.findViewById(R.id.iv_online_users);

        // The online-users button's visibility is recalculated on every rebind, so a config change
        // can show or hide it.
        onlineUsers.setVisibility(configProvider.getConfig().isEntryOnlineUsersVisible() ? View.VISIBLE : View.GONE);

        onlineUsers.setOnClickListener(view1 -> {
            VideoChatOnlineUsersDialog.showDialog(getFragmentManager());
            VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_ENTRY_ONLINE_USERS_CLICKED,
                    null,
                    null,
                    null,
                    null);
        });

        // An empty history hides the button without attaching a listener; otherwise the listener
        // is attached on each rebind.
        if (configProvider.getConfig().isHistoryEmpty()) {
            callHistory.setVisibility(View.GONE);
        } else {
            callHistory.setVisibility(View.VISIBLE);
            callHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        if (!((NavigationDrawerActivity) getActivity()).isEventDisabled
                                (VideoChatServerEvent.VIDEO_CHAT_HISTORY_CLICKED.getLabel())) {

                            VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_HISTORY_CLICKED,
                                                            "",
                                                            "",
                                                            null,
                                                            null);
                        }
                    }
                    // The history screen opens whether or not the analytics event was sent.
                    VideoChatCallHistoryActivity.start(getContext());
                }
            });
        }

        // Tapping the screen background closes the gender menu when it is open and otherwise does
        // nothing.
        v.findViewById(R.id.rl_video_chat_ready_view_holder)
         .setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (genderSelectionContainer != null && (genderSelectionContainer.getChildCount() != 0)) {
                     hideSelectionMenu(genderSelectionContainer);
                 }
             }
         });

        v.findViewById(R.id.button_select_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewx) {
                // Works as a toggle: the container is looked up on every tap, and if it still has
                // children the menu closes, otherwise it is inflated and expanded.
                genderSelectionContainer = (LinearLayout) v.findViewById(R.id.ll_dropdown_gender_menu_holder);

                if (genderSelectionContainer.getChildCount() != 0) {
                    hideSelectionMenu(genderSelectionContainer);
                } else {
                    // With attachToRoot true the inflater returns the container itself, so the
                    // findViewById calls below search the container and find the newly added rows.
                    dropDownGenderMenu = getLayoutInflater().inflate(R.layout.video_chat_gender_selection_menu,
                                                                     genderSelectionContainer,
                                                                     true);

                    // Animates the container's height to the fixed gender-menu dimension over 300
                    // ms.
                    showSelectionMenu(dropDownGenderMenu, false);

                    RelativeLayout male = (RelativeLayout) dropDownGenderMenu.findViewById(R.id.rl_gender_male);
                    RelativeLayout female = (RelativeLayout) dropDownGenderMenu.findViewById(R.id.rl_gender_female);
                    RelativeLayout both = (RelativeLayout) dropDownGenderMenu.findViewById(R.id.rl_gender_both);

                    rbBoth = (RadioButton) dropDownGenderMenu.findViewById(R.id.rb_both);
                    rbFemale = (RadioButton) dropDownGenderMenu.findViewById(R.id.rb_female);
                    rbMale = (RadioButton) dropDownGenderMenu.findViewById(R.id.rb_male);

                    // The radio button that starts checked follows the config's gender; any value
                    // other than -1 or 1 checks male.
                    if (configProvider.getConfig().getGenderSelection() == GENDER_BOTH) {
                        rbBoth.setChecked(true);
                    } else if (configProvider.getConfig().getGenderSelection() == GENDER_FEMALE) {
                        rbFemale.setChecked(true);
                    } else {
                        rbMale.setChecked(true);
                    }

                    // Each row passes the literal code matching GENDER_FEMALE, GENDER_MALE or
                    // GENDER_BOTH to setGender.
                    female.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setGender(1);
                        }
                    });

                    male.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setGender(0);
                        }
                    });

                    both.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setGender(-1);
                        }
                    });
                }
            }
        });

        TextView userCoins = (TextView) v.findViewById(R.id.tv_coin_amount);

        // Points mode swaps the icon, shows the points text and forces white text; coins mode
        // shows the coin count as a string.
        if (configProvider.getConfig().getShowType().equals(KEY_POINTS)) {
            ImageView userCoinIcon = (ImageView) v.findViewById(R.id.iv_user_coins);
            userCoinIcon.setImageResource(R.drawable.point_icon_18);
            userCoins.setText(configProvider.getConfig().getPoints());
            userCoins.setTextColor(getResources().getColor(R.color.tw__solid_white));
        } else {
            userCoins.setText(String.valueOf(configProvider.getConfig().getCoins()));
        }

        TextView topUpMessage = (TextView) v.findViewById(R.id.tv_top_up_message);

        topUpMessage.setText(configProvider.getConfig().getTopUpMessage());

        // This only ever hides the header; nothing in this class makes it visible again, so it
        // stays hidden on that view through later rebinds.
        if (configProvider.getConfig().getShouldTopUpMessageHide()) {
            View topUpHeader = v.findViewById(R.id.ll_top_up_coins_header);
            topUpHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Based on the gender user changes, we will set the charge message
     * accordingly
     * @param v the view
     * @param genderCode the gender represented with its code
     */
    private void setGenderChangeChargeMessage(View v, int genderCode) {
        if (genderCode == GENDER_FEMALE) {
            TextView female = (TextView) v.findViewById(R.id.tv_charge_info);
            female.setText(getGenderChargeMessage(1));
        } else if (genderCode == GENDER_MALE) {
            TextView male = (TextView) v.findViewById(R.id.tv_charge_info);
            male.setText(getGenderChargeMessage(0));
        } else {
            TextView both = (TextView) v.findViewById(R.id.tv_charge_info);
            both.setText(getGenderChargeMessage(-1));
        }
    }

    /**
     * Changes the gender depending on the gender code
     * this also represents the actual state change.
     * deciding which event will be sent depends on this action
     * @param genderCode the profile gender
     */
    private void setGender(int genderCode) {

        sendGenderSelectionEvent(genderCode);

        if (canUserSelectGender(genderCode)) {
            // update the radio buttons
            if (genderCode == 1) {
                rbFemale.setChecked(true);
                rbMale.setChecked(false);
                rbBoth.setChecked(false);
            } else if (genderCode == 0) {
                rbMale.setChecked(true);
                rbFemale.setChecked(false);
                rbBoth.setChecked(false);
            } else {
                rbBoth.setChecked(true);
                rbMale.setChecked(false);
                rbFemale.setChecked(false);
            }

            mSelectedGender = genderCode;

            // send the new search criteria
            VideoChatHelper.changeSearchCriteria(genderCode,
                                                 configProvider.getConfig().getSelectedRegionServerKey(),
                                                 onEntryRefreshedListener,
                                                 getContext());

            hideSelectionMenu(genderSelectionContainer);
        } else if (!subscriptionBeingShown) {
            subscriptionBeingShown = true;
        }
    }

    /**
     * The height is either one row height per configured country or the fixed gender-menu height;
     * for example, a 48 px row and 5 countries give 240 px. The only call here passes false.
     */
    private void showSelectionMenu(final View view, boolean showCountries) {
        int height;

        if (showCountries) {
            height = getResources().getDimensionPixelSize(R.dimen.video_chat_region_selection_row_height) *
                    configProvider.getConfig().getCountries().size();
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.video_chat_gender_selection_height);
        }

        DatemeAnimationUtils.animateHeightTo(view,
                                             height,
                                             300,
                                             new DecelerateInterpolator());
    }

    /**
     * Collapses the view to zero height over 300 ms and removes its children only when the
     * animation ends, so during those 300 ms the child count is still non-zero and another tap
     * will start another collapse.
     */
    private void hideSelectionMenu(final View view) {
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((LinearLayout) view).removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        DatemeAnimationUtils.animateHeightTo(view,
                                             0,
                                             300,
                                             new DecelerateInterpolator(),
                                             listener);
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched here because onAttach is the first lifecycle call, so onCreate and the later
        // methods can rely on it.
        configProvider = VideoChatConfigProviderSingleton.getInstance();

        try {
            // A host that does not implement the callbacks causes a ClassCastException naming the
            // context, so attaching to the wrong activity fails immediately.
            mNavigationDrawerListener = (NavigationDrawerFragment.NavigationDrawerCallbacks) context;
        } catch (Exception e) {
            throw new ClassCastException(
                    context.toString()
                            + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onPermissionBlocked does nothing after the fragment leaves its activity.
        mNavigationDrawerListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Passes the coins needed for a gender-filtered call and the current balance.
     */
    private void displayPurchaseCoinDialog() {
        VideoChatNotEnoughCoinsDialog.showDialog(getFragmentManager(),
                                                 configProvider.getConfig().getGenderChangeRequiredCoin(),
                                                 configProvider.getConfig().getCoins());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search flow restarts only when both the request code matches and the result is
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == KEY_CODE_COIN_ACTIVITY) {
            checkVideoChatPermissionAndLookForACall();
        }
    }

    @Override
    public void onClick(View v) {
        // The search button is the only view whose click listener is set to this fragment.
        if (v.getId() == R.id.iv_search_match) {

            if (!VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean(KEY_COMMUNITY_DIALOG_SEEN, false)) {
                showCommunityRulesDialog();
            } else {
                checkVideoChatPermissionAndLookForACall();
            }
        }
    }

    /**
     * Order matters: permission first, then coins, then the call. Without permission the state
     * manager is told it is waiting and the permission flow starts with this fragment as listener,
     * and a grant re-enters this method. Example: gender 1, required 10 coins, balance 5 shows the
     * purchase dialog; gender -1 skips the coin check.
     */
    private void checkVideoChatPermissionAndLookForACall() {
        if (!VideoChatPermissionManager.hasVideoPermission(getNonNullContext())) {
            VideoChatStateManager.getInstance().onEvent(VideoChatEvent.WAITING_FOR_PERMISSIONS);
            VideoChatPermissionManager.startVideoPermissionFlow(getActivity(),
                                                                isUnavailable(),
                                                                this);
            return;
        }

        // if the selected gender is not both and the required coin is not enough
        // display purchase coin dialog
        if (mSelectedGender != -1) {
            if (configProvider.getConfig().getGenderChangeRequiredCoin() > configProvider.getConfig().getCoins()) {
                displayPurchaseCoinDialog();
                return;
            }
        }

        lookForACall();
    }

    /**
     * Starts the random call activity before the search event, and does neither when detached.
     */
    private void lookForACall() {
        if (getActivity() != null) {
            VideoChatRandomCallActivity.start(getNonNullContext());

            if (!((NavigationDrawerActivity) getActivity()).isEventDisabled
                    (VideoChatServerEvent.VIDEO_CHAT_SEARCH_CLICKED.getLabel())) {
                VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_SEARCH_CLICKED,
                                                "",
                                                "",
                                                null,
                                                null);
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        // Re-runs the whole check instead of calling lookForACall directly, so the coin check
        // still applies after a grant.
        checkVideoChatPermissionAndLookForACall();
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onPermissionBlocked() {
        // A blocked permission makes the host navigate to drawer item index 3, but only while the
        // fragment is attached.
        if (mNavigationDrawerListener != null) {
            mNavigationDrawerListener.onNavigationDrawerItemNavigated(3);
        }
    }
}
