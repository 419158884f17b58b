/*
 * Drives the app's video chat screens end to end under Robolectric, against the stub API server
 * from ApiTestHarness, with a VideoChatPeer acting as the other user's device. Helpers log the
 * user in, tap drawer rows, catch and build the next started activity, and poll the main looper
 * until a condition holds. The call helpers randomCallWithMarco and ringFromMarco store the
 * channel name and RTM channel code in fields that later steps read, so answer only works after
 * ringFromMarco. Messages between the app and the peer are JSON whose body often holds a further
 * JSON string, so they are parsed in two steps. Tests cover random matching, payment, gifts,
 * messages and translation, reports, direct calls, call history and entry from pushes.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;

import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.NavigationDrawerFragment;
import chat.meet.date.me.photogallery.MiniProfileActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.ChatSession;
import chat.meet.date.me.testing.VideoChatPeer;
import chat.meet.date.me.videochat.activities.VideoChatCallHistoryActivity;
import chat.meet.date.me.videochat.activities.VideoChatDirectCallActivity;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;
import chat.meet.date.me.videochat.dialogs.NdVideoChatReportBottomSheetDialog;
import chat.meet.date.me.videochat.dialogs.VideoChatCallFeedbackDialog;
import chat.meet.date.me.videochat.fragments.VideoChatCallFragment;
import chat.meet.date.me.videochat.fragments.VideoChatDirectCallWaitingFragment;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallMatchFragment;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallSearchFragment;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import pelmelin.core.notification.VLNotificationManager;
import pelmelin.core.util.ServerConfiguredSwitch;

/**
 * Robolectric runs the activities, fragments and shadows in the JVM, so every wait below polls the
 * main looper instead of sleeping on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {

    /**
     * The rule gives each test its own stub server; tests change its users, config and handlers
     * directly to set up cases.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * The other side of every call, rebuilt in setUp for each test so received messages and
     * balances never carry over.
     */
    private VideoChatPeer marco;
    /**
     * Filled in by randomCallWithMarco or ringFromMarco. channel is the RTC channel the peer
     * joins, and rtmCode is the code the peer puts on each message it sends. answer and
     * rtcErrorClosesCallScreen read them, so they must run after one of those helpers.
     */
    private String channel, rtmCode;

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused, frame callbacks run only when Robolectric's clock moves
        // on, which the looper polling drives.
        ShadowChoreographer.setPaused(true);
        // Runs before the peer is built, because the constructor below registers the peer with the
        // server.
        VideoChatPeer.prepareDevice();
        marco = new VideoChatPeer(api.server(), "marco_rossi");
    }

    /** Logs annabelle in and opens the main screen once her push token is registered. */
    private NavigationDrawerActivity logIn() throws Exception {
        // setup() drives create, start and resume, using the logged-in intent from the harness.
        NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class,
                ApiTestHarness.logIn("annabelle", "annabelle1")).setup().get();
        // Waits until the server has stored the push token under reg_id. Later steps that push to
        // or ring this user depend on it being there.
        ApiTestHarness.awaitMainLooper(() -> api.server().findUser("annabelle").settings.containsKey("reg_id"), 10000);
        return main;
    }

    /** Taps the drawer row titled title once the panel has listed it. */
    private static void openDrawerRow(NavigationDrawerActivity activity, int title) throws Exception {
        // The drawer fragment's root view is the ListView itself, so the cast reaches the rows
        // directly.
        ListView list = (ListView) ((NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getView();
        // A one-slot array, because the polling lambda can only capture effectively final locals
        // yet must hand back the matched position.
        int[] row = {-1};
        ApiTestHarness.awaitMainLooper(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Adapter items are the rows' title string ids. The loop overwrites row[0] on
                // every match, so the last matching row wins, and the -1 left when nothing matches
                // keeps the poll going.
                row[0] = Integer.valueOf(title).equals(list.getAdapter().getItem(i)) ? i : row[0];
            }
            return row[0] >= 0;
        }, 10000);
        // No row view is passed; the list's item-click listener gets only the position.
        list.performItemClick(null, row[0], 0);
        // The click commits a fragment transaction; running it now attaches the new screen before
        // the caller looks for its views.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Waits for the activity of the given class that `from` asked to start, then builds and sets
     * it up from the captured intent, because Robolectric records started intents without
     * launching them.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes an intent off the queue, so intents with no
        // component or for other classes are dropped while polling.
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && type.getName().equals(next[0].getComponent().getClassName()), 10000);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Lays the list out until a row shows the view id, then taps it in the first such row (NO_ID: the row). */
    private static void tapInList(RecyclerView list, int id) throws Exception {
        View[] found = new View[1];
        ApiTestHarness.awaitMainLooper(() -> {
            // A measure spec of 0 is UNSPECIFIED in both directions; the fixed 1000 by 2000 layout
            // then gives the list room for several rows.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            // Scans from the last child to the first, so the earliest row wins. If only rows 1 and
            // 2 hold the id, i=2 sets row 2's view, i=1 replaces it with row 1's, and i=0 leaves
            // it, so row 1's view is tapped.
            for (int i = list.getChildCount() - 1; i >= 0; i--) {
                View row = list.getChildAt(i);
                // With NO_ID every child matches, so the scan ends on child 0, the first laid-out
                // row.
                found[0] = id == View.NO_ID ? row : row.findViewById(id) != null ? row.findViewById(id) : found[0];
            }
            return found[0] != null;
        }, 10000);
        found[0].performClick();
    }

    /**
     * The call activities swap their search, match, waiting and call fragments in the vg_fragment
     * container; this returns whichever is there now.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vg_fragment);
    }

    /**
     * Allows 15000 where the other waits use 10000, since fragment changes can follow a chain of
     * peer messages.
     */
    private static void await(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        ApiTestHarness.awaitMainLooper(() -> type.isInstance(shown(activity)), 15000);
    }

    /** The first opaque colour behind the view, up its parents, is dark: its white text reads with no photo drawn. */
    private static void assertOnDark(View text) {
        // Walks up the view tree and stops once a parent is not a View, which is the case at the
        // root.
        for (View view = text; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            // Only a fully opaque ColorDrawable counts. Translucent colours and other drawables
            // are skipped, so the check continues with the parent.
            if (view.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) view.getBackground()).getColor()) == 255) {
                // Luminance runs from 0 for black to 1 for white; below 0.2 means a dark colour.
                assertTrue(Color.luminance(((ColorDrawable) view.getBackground()).getColor()) < 0.2f);
                return;
            }
        }
        // Reached when no view up to the root has an opaque colour background.
        fail("nothing opaque behind the text");
    }

    /** The random calls the peer's history lists. */
    private static int matches(VideoChatPeer peer) {
        try {
            return peer.request("videochat/recent_calls", "type", "Matches").getJSONArray("data").length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Annabelle searches from the drawer's video chat and meets marco, who waits; both accept. */
    private VideoChatRandomCallActivity randomCallWithMarco(NavigationDrawerActivity main) throws Exception {
        // The peer searches first so that it is already waiting when the user starts her search.
        // The code returned here must match the one in the invitation below.
        rtmCode = marco.request("videochat/search", "gender", "-1").getString("rtmChannelCode");
        // The peer logs into RTM under the vc_-prefixed name; the app addresses its messages to
        // that name, and the peer addresses its own to vc_annabelle.
        marco.loginRtm("vc_marco_rossi");
        openDrawerRow(main, R.string.video_chat_title);
        ApiTestHarness.awaitMainLooper(() -> main.findViewById(R.id.iv_search_match) != null, 10000);
        assertOnDark(main.findViewById(R.id.tv_charge_info));
        main.findViewById(R.id.iv_search_match).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_ok).performClick();
        VideoChatRandomCallActivity call = startNext(main, VideoChatRandomCallActivity.class);

        // The invitation's body is a JSON string whose data field is another JSON string, so the
        // channel name takes two parses.
        JSONObject invitation = marco.await("call_invitation");
        assertEquals(rtmCode, invitation.getString("rtmChannelCode"));
        channel = new JSONObject(new JSONObject(invitation.getString("body")).getString("data")).getString("channelName");
        // The acknowledgement is what moves the user's screen from searching to the match
        // fragment.
        marco.send("vc_annabelle", "call_invitation_ack", "", rtmCode);
        await(call, VideoChatRandomCallMatchFragment.class);
        assertOnDark(shown(call).getView().findViewById(R.id.atv_display_name));
        // Both sides must accept. The peer waits for the user's accept before sending its own, and
        // only then does the call fragment appear.
        shown(call).getView().findViewById(R.id.cv_accept_match).performClick();
        marco.await("call_invitation_accept");
        marco.send("vc_annabelle", "call_invitation_accept", "", rtmCode);
        await(call, VideoChatCallFragment.class);
        View connecting = shown(call).getView().findViewById(R.id.rl_video_chat_connecting_holder);
        // Stays shown until the peer joins the channel and its video starts.
        assertTrue(connecting.isShown()); // until marco's video starts
        marco.joinChannel(channel);
        // The match counts as successful in the peer's server history once the call is up, and the
        // connecting cover is hidden by then. Both conditions are checked in one poll so neither
        // is read before the other.
        ApiTestHarness.awaitMainLooper(() -> history(marco, "Matches").contains("Match_Success") && !connecting.isShown(), 10000);
        assertOnDark(shown(call).getView().findViewById(R.id.tv_user_coins));
        // Returns with channel and rtmCode set for the test's later steps.
        return call;
    }

    @Test
    public void randomMatchAndCallEndedByOtherSide() throws Exception {
        VideoChatRandomCallActivity call = randomCallWithMarco(logIn());
        // The peer leaving the RTC channel ends the call from its side; the activity returns to
        // searching rather than closing.
        marco.leaveChannel();
        await(call, VideoChatRandomCallSearchFragment.class);
        assertOnDark(shown(call).getView().findViewById(R.id.tv_user_coins));
    }

    /** Annabelle made the match, so she pays each minute; marco earns the coins as points. */
    @Test
    public void perMinutePayment() throws Exception {
        // Puts small values into the call config on the server, so the first charge and its
        // server_message arrive within the waits below.
        api.server().config.getJSONObject("videochat").getJSONObject("call_config")
                .put("video_start_delay", 1).put("video_start_payment_delay", 2).put("video_coin_dialog_timeout", 1);
        randomCallWithMarco(logIn());
        // The server tells the peer about the charge with a server_message carrying the same RTM
        // code as the call.
        JSONObject paid = marco.await("server_message");
        assertEquals(rtmCode, paid.getString("rtmChannelCode"));
        assertEquals(35, api.server().findUser("annabelle").coins);
        // The peer's points are stored as a string setting on the server, hence the string
        // comparison.
        assertEquals("5", marco.user.settings.get("videochatPoints"));
    }

    /** Marco's video starts covered; the start delay's countdown lifts the cover by itself. */
    @Test
    public void blurCountdownLiftsBlur() throws Exception {
        // A start delay of 3 makes the remote video begin covered, so the cover can be checked
        // before its countdown hides it.
        api.server().config.getJSONObject("videochat").getJSONObject("call_config").put("video_start_delay", 3);
        View blur = shown(randomCallWithMarco(logIn())).getView().findViewById(R.id.rl_blur_info);
        assertEquals(View.VISIBLE, blur.getVisibility());
        assertEquals(blur.getContext().getString(R.string.remove_blur), ((TextView) blur.findViewById(R.id.tv_remove_blur_btn)).getText().toString());
        // Nothing is tapped here; only the countdown can set the cover to GONE.
        ApiTestHarness.awaitMainLooper(() -> blur.getVisibility() == View.GONE, 10000);
    }

    /**
     * Opens the keyboard row, types the text and taps send. It returns the call fragment's root
     * view so the caller can read the message list.
     */
    private static View say(VideoChatRandomCallActivity call, String text) {
        View screen = shown(call).getView();
        screen.findViewById(R.id.iv_open_keyboard).performClick();
        ((EditText) screen.findViewById(R.id.et_message_edittext)).setText(text);
        screen.findViewById(R.id.rl_send_message_button).performClick();
        return screen;
    }

    /** A typed message reaches marco, and his answer is listed on annabelle's screen. */
    @Test
    public void inCallMessage() throws Exception {
        View screen = say(randomCallWithMarco(logIn()), "Ciao Marco");
        // The RTM message body is JSON text, and its own body field holds the typed words.
        assertEquals("Ciao Marco", new JSONObject(marco.await("message").getString("body")).getString("body"));

        // The reply has the same fields as the messages the app sends: body, id, waitingTranslate
        // and origin (text or speech).
        marco.send("vc_annabelle", "message", new JSONObject().put("body", "Ciao!").put("id", "1-1")
                .put("waitingTranslate", false).put("origin", "text").toString(), rtmCode);
        RecyclerView messages = screen.findViewById(R.id.rv_message_list);
        // The list must reach three items, one more than the two messages exchanged here.
        ApiTestHarness.awaitMainLooper(() -> messages.getAdapter().getItemCount() == 3, 10000);
    }

    /** The picker shows the video chat gifts (a teddy bear second); annabelle picks the first (a rose, 5 coins), marco gets it as points. */
    private void sendRose(VideoChatRandomCallActivity call) throws Exception {
        // The gift picker opens as a DialogFragment in the call fragment's child manager. The poll
        // takes the first child fragment and waits until its dialog shows the gift grid.
        Fragment screen = shown(call);
        screen.getView().findViewById(R.id.iv_gift).performClick();
        ViewGroup[] gifts = new ViewGroup[1];
        ApiTestHarness.awaitMainLooper(() -> !screen.getChildFragmentManager().getFragments().isEmpty() && (gifts[0] =
                ((DialogFragment) screen.getChildFragmentManager().getFragments().get(0)).getDialog()
                        .findViewById(R.id.gl_gift_picker)) != null, 10000);
        // Checks the second tile's price before tapping the first tile.
        assertEquals("25", ((TextView) gifts[0].getChildAt(1).findViewById(R.id.tv_price)).getText().toString());
        gifts[0].getChildAt(0).performClick();
        // The gift notice to the peer is a server_message whose body data field, parsed twice, has
        // type received_gift.
        JSONObject gift = new JSONObject(new JSONObject(marco.await("server_message").getString("body")).getString("data"));
        assertEquals("received_gift", gift.getString("type"));
        assertEquals("5", marco.user.settings.get("videochatPoints"));
    }

    @Test
    public void giftInCallIsPaidFromCoins() throws Exception {
        sendRose(randomCallWithMarco(logIn()));
        assertEquals(35, api.server().findUser("annabelle").coins);
    }

    /** With no coins the gift buys the coin package first (the purchase paid), then goes. */
    @Test
    public void giftInCallWithoutCoinsBuysCoinsFirst() throws Exception {
        VideoChatRandomCallActivity call = randomCallWithMarco(logIn());
        // The balance is cleared after the call starts, so the gift is the first thing that runs
        // short of coins.
        api.server().findUser("annabelle").coins = 0;
        // A static flag on the billing client makes purchases succeed. The finally resets it even
        // when sendRose fails, since static state outlives this test in the same JVM.
        BillingClient.testPurchasesSucceed = true;
        try {
            sendRose(call);
        } finally {
            BillingClient.testPurchasesSucceed = false;
        }
        // The balance after the coin package is bought and the gift is paid for.
        assertEquals(95, api.server().findUser("annabelle").coins);
    }

    /** Marco speaks Italian: annabelle's message goes to him with its translation. */
    @Test
    public void inCallMessageTranslated() throws Exception {
        // Set before the call starts, so the server knows the peer's language when the user's
        // message goes out.
        marco.user.settings.put("language", "it");
        say(randomCallWithMarco(logIn()), "Hello friend");
        // The translation comes as a separate message_translation message; the expected text is
        // what the stub server returns for this input.
        assertEquals("ciao amico", new JSONObject(marco.await("message_translation").getString("body")).getString("body"));
    }

    /** What the recognizer hears from annabelle goes to marco as a spoken message. */
    @Test
    public void speechToTextCaption() throws Exception {
        VideoChatRandomCallActivity call = randomCallWithMarco(logIn());
        // Tapping the button creates the recognizer that the shadow returns as the latest one
        // below.
        shown(call).getView().findViewById(R.id.iv_speech_to_text).performClick();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Nice to meet you")));
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(heard);
        JSONObject said = new JSONObject(marco.await("message").getString("body"));
        assertEquals("Nice to meet you", said.getString("body"));
        // Spoken text is marked with origin speech, where typed text carries text.
        assertEquals("speech", said.getString("origin"));
    }

    /** Leaving soon after the start offers the report; the reason chosen reaches the server, then the screen closes. */
    @Test
    public void exitReport() throws Exception {
        VideoChatRandomCallActivity call = randomCallWithMarco(logIn());
        // Leaving the call shortly after it starts opens the report sheet in the activity's own
        // fragment manager, unlike the in-call report, which uses the call fragment's child
        // manager.
        shown(call).getView().findViewById(R.id.iv_exit).performClick();
        ApiTestHarness.awaitMainLooper(() -> call.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NdVideoChatReportBottomSheetDialog), 10000);
        // The screen waits for the user to choose; it must not close before a reason is picked.
        assertFalse(call.isFinishing());
        Dialog sheet = ((DialogFragment) call.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NdVideoChatReportBottomSheetDialog).findFirst().get()).getDialog();
        // NO_ID taps the first option row, whose reason the server records as "11".
        tapInList(sheet.findViewById(R.id.rv_report_options), View.NO_ID);
        ApiTestHarness.awaitMainLooper(call::isFinishing, 10000);
        JSONObject report = api.server().videoChatReports.get(0);
        assertEquals("11", report.getString("reason"));
        // The report names the peer, identified by its server id as a string.
        assertEquals(String.valueOf(marco.user.id), report.getString("userId"));
    }

    /** When the report on leaving cannot be sent, the screen still closes. */
    @Test
    public void exitReportFailureClosesScreen() throws Exception {
        VideoChatRandomCallActivity call = randomCallWithMarco(logIn());
        // Makes the report endpoint throw, so the app's request fails, while the rest of the flow
        // stays as in exitReport.
        api.server().register("videochat/report_new", r -> {
            throw new IllegalStateException("report service down");
        });
        shown(call).getView().findViewById(R.id.iv_exit).performClick();
        ApiTestHarness.awaitMainLooper(() -> call.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NdVideoChatReportBottomSheetDialog), 10000);
        Dialog sheet = ((DialogFragment) call.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NdVideoChatReportBottomSheetDialog).findFirst().get()).getDialog();
        tapInList(sheet.findViewById(R.id.rv_report_options), View.NO_ID);
        ApiTestHarness.awaitMainLooper(call::isFinishing, 10000);
    }

    /**
     * Once marco's video shows, the report button previews its last picture; the reason and the
     * pictures reach the server, and the search goes on.
     */
    @Test
    public void inCallReportSendsScreenshots() throws Exception {
        VideoChatRandomCallActivity call = randomCallWithMarco(logIn());
        Fragment screen = shown(call);
        // The remote video is the first child of its container. Robolectric's fake surface holder
        // never creates a surface on its own, so the callbacks are fired by hand to let the app
        // start drawing the peer's picture.
        SurfaceView video = (SurfaceView) ((ViewGroup) screen.getView().findViewById(R.id.ff_remote_video_view_container)).getChildAt(0);
        for (SurfaceHolder.Callback display : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            display.surfaceCreated(video.getHolder());
        }
        View report = screen.getView().findViewById(R.id.iv_report_user);
        ApiTestHarness.awaitMainLooper(() -> {
            // Checking isEnabled each time avoids taps on a disabled button while the poll waits
            // for the sheet.
            if (report.isEnabled()) {
                report.performClick(); // does nothing until a picture is kept
            }
            return screen.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NdVideoChatReportBottomSheetDialog);
        }, 10000);
        // The sheet is taken as the call fragment's first child fragment, which the poll above has
        // just found.
        DialogFragment sheet = (DialogFragment) screen.getChildFragmentManager().getFragments().get(0);
        tapInList(sheet.getDialog().findViewById(R.id.rv_report_options), View.NO_ID);
        // After this report the random call returns to searching rather than closing.
        await(call, VideoChatRandomCallSearchFragment.class);
        // photos counts the pictures sent with the report; at least one must have been kept from
        // the video.
        assertTrue(api.server().videoChatReports.get(0).getInt("photos") > 0);
    }

    /** An engine error (the camera failed) ends the call and closes its screen. */
    @Test
    public void rtcErrorClosesCallScreen() throws Exception {
        VideoChatRandomCallActivity call = randomCallWithMarco(logIn());
        // Injects an engine error on the call's channel; the app's handler must finish the
        // activity.
        RtcEngine.simulateError(channel, 1003);
        ApiTestHarness.awaitMainLooper(call::isFinishing, 10000);
    }

    /** Marco rings annabelle; opening video chat shows his call, which she answers once he joins. */
    private VideoChatDirectCallActivity ringFromMarco(NavigationDrawerActivity main) throws Exception {
        // The peer's balance is set before it starts the call, here as in the other helpers where
        // the peer calls. callee_id "1" has to be the user's id on the stub server for the ring to
        // reach her.
        marco.user.coins = 30;
        String code = marco.request("videochat/initiate_call", "callee_id", "1").getString("rtmChannelCode");
        marco.loginRtm("vc_marco_rossi");
        openDrawerRow(main, R.string.video_chat_title);
        // With a call waiting, opening video chat starts the direct call activity instead of
        // staying on the search screen.
        VideoChatDirectCallActivity ringing = startNext(main, VideoChatDirectCallActivity.class);
        JSONObject join = marco.await("join_direct_call");
        // The join message's data, parsed twice, gives the channel the peer joins once the call is
        // answered.
        channel = new JSONObject(new JSONObject(join.getString("body")).getString("data")).getString("channelName");
        marco.send("vc_annabelle", "join_direct_call_ack", "", code);
        // The blocking layout covers the ringing screen until the peer's join acknowledgement
        // arrives, and then it is set to GONE.
        ApiTestHarness.awaitMainLooper(() -> ringing.findViewById(R.id.rl_blocking_layout).getVisibility() == View.GONE, 10000);
        assertOnDark(ringing.findViewById(R.id.tv_decline));
        // Stored for answer, which acknowledges the accept with this code.
        rtmCode = code;
        return ringing;
    }


    /** Answers marco's call and waits until both sides' video runs. */
    private VideoChatCallFragment answer(VideoChatDirectCallActivity ringing) throws Exception {
        // Accepting sends accept_direct_call; the peer's acknowledgement is what swaps in the call
        // fragment.
        ringing.findViewById(R.id.iv_accept_call).performClick();
        marco.await("accept_direct_call");
        marco.send("vc_annabelle", "accept_direct_call_ack", "", rtmCode);
        await(ringing, VideoChatCallFragment.class);
        marco.joinChannel(channel);
        // For the peer, which placed the call, success is recorded as Outgoing_Call_Success in its
        // history.
        ApiTestHarness.awaitMainLooper(() -> history(marco, "All").contains("Outgoing_Call_Success"), 10000);
        return (VideoChatCallFragment) shown(ringing);
    }

    /**
     * Returns the peer's history array as JSON text for substring checks. Checked failures become
     * IllegalStateException, so it can be called inside polling conditions.
     */
    private static String history(VideoChatPeer peer, String type) {
        try {
            return peer.request("videochat/recent_calls", "type", type).getJSONArray("data").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void incomingDirectCallAccepted() throws Exception {
        answer(ringFromMarco(logIn()));
        assertTrue(history(marco, "All").contains("Outgoing_Call_Success"));
    }

    @Test
    public void incomingDirectCallDeclined() throws Exception {
        // Declining sends decline_direct_call, and the server records the call as rejected in the
        // peer's history.
        VideoChatDirectCallActivity ringing = ringFromMarco(logIn());
        ringing.findViewById(R.id.iv_decline_call).performClick();
        marco.await("decline_direct_call");
        ApiTestHarness.awaitMainLooper(() -> history(marco, "All").contains("Outgoing_Call_Rejected"), 10000);
    }

    /** The online users dialog lists marco; annabelle calls him from it, and his device rings. */
    private VideoChatDirectCallActivity callMarcoFromOnlineUsers() throws Exception {
        NavigationDrawerActivity main = logIn();
        openDrawerRow(main, R.string.video_chat_title);
        // The online users button may be in the layout before it is visible, so the poll checks
        // both conditions.
        ApiTestHarness.awaitMainLooper(() -> main.findViewById(R.id.iv_online_users) != null
                && main.findViewById(R.id.iv_online_users).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.iv_online_users).performClick();
        DialogFragment[] dialogs = new DialogFragment[1];
        // The dialog is found by its fragment tag; the poll repeats until the fragment is added.
        ApiTestHarness.awaitMainLooper(() -> (dialogs[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("com.waplog.VideoChatOnlineUsersDialog")) != null, 10000);
        DialogFragment dialog = dialogs[0];
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_user_list);
        // Taps the call button in the first listed row that has one.
        tapInList(list, R.id.fab_video_call);
        VideoChatDirectCallActivity calling = startNext(main, VideoChatDirectCallActivity.class);
        // The peer logs into RTM only after the calling screen exists, so its later messages reach
        // a waiting caller.
        marco.loginRtm("vc_marco_rossi");
        return calling;
    }

    /**
     * The caller's feedback dialog shows only once the call has ended, so its arrival stands for
     * the end of the call.
     */
    private static void awaitFeedback(VideoChatDirectCallActivity calling) throws Exception {
        ApiTestHarness.awaitMainLooper(() -> calling.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof VideoChatCallFeedbackDialog), 10000);
    }

    /** Marco's device joins the call and he declines it. */
    @Test
    public void onlineUsersDialogStartsCall() throws Exception {
        VideoChatDirectCallActivity calling = callMarcoFromOnlineUsers();
        // check_call gives the peer the pending call: its RTM code and, under dialogData.match,
        // the value it sends back in join_direct_call.
        JSONObject ringing = marco.request("videochat/check_call").getJSONObject("data");
        marco.send("vc_annabelle", "join_direct_call", ringing.getJSONObject("dialogData").getString("match"),
                ringing.getString("rtmChannelCode"));
        marco.await("join_direct_call_ack");
        // The decline follows the join acknowledgement, so it goes out after the caller knows the
        // peer's device joined.
        marco.send("vc_annabelle", "decline_direct_call", "", ringing.getString("rtmChannelCode"));
        awaitFeedback(calling);
    }

    /** Marco declines before his device joined (as when he denies the camera): annabelle's wait ends at once. */
    @Test
    public void callDeclinedBeforeJoinEndsWaiting() throws Exception {
        VideoChatDirectCallActivity calling = callMarcoFromOnlineUsers();
        // No join is sent first; the decline alone must end the caller's wait.
        marco.send("vc_annabelle", "decline_direct_call", "",
                marco.request("videochat/check_call").getJSONObject("data").getString("rtmChannelCode"));
        awaitFeedback(calling);
    }

    /** Marco accepts while annabelle's calling screen is in the background: the call is declined, not started with him alone. */
    @Test
    public void calleeAcceptWhileCallerAwayIsDeclined() throws Exception {
        VideoChatDirectCallActivity calling = callMarcoFromOnlineUsers();
        JSONObject ringing = marco.request("videochat/check_call").getJSONObject("data");
        String code = ringing.getString("rtmChannelCode");
        marco.send("vc_annabelle", "join_direct_call", ringing.getJSONObject("dialogData").getString("match"), code);
        marco.await("join_direct_call_ack");
        // Pauses the calling screen as if another app came to the front, after the peer has joined
        // and before it accepts.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(calling);
        marco.send("vc_annabelle", "accept_direct_call", "", code);
        // The paused caller answers the accept with a decline.
        marco.await("decline_direct_call");
        // The peer keeps every message it received; none of them may be an accept acknowledgement.
        assertFalse(marco.received.stream().anyMatch(m -> "accept_direct_call_ack".equals(m.optString("type"))));
    }

    /** Annabelle's waiting screen opens and marco's device finds her call ringing. */
    private VideoChatDirectCallActivity awaitCallToMarco(Activity from) throws Exception {
        // Checks two sides of the same call: the app opens the waiting fragment, and check_call
        // shows the server ringing the peer with the user's id as the match.
        VideoChatDirectCallActivity calling = startNext(from, VideoChatDirectCallActivity.class);
        await(calling, VideoChatDirectCallWaitingFragment.class);
        assertOnDark(calling.findViewById(R.id.tv_display_name_age));
        assertEquals(api.server().findUser("annabelle").id, marco.request("videochat/check_call").getJSONObject("data").getInt("match"));
        return calling;
    }

    /** Marco wrote to annabelle before; she calls him from their chat's video call button. */
    @Test
    public void chatCallButtonStartsCall() throws Exception {
        // A stored message from the peer lets the chat with him open, and the video call menu item
        // appears in that chat.
        api.server().messages.add(new ApiServer.Message(marco.user.id, api.server().findUser("annabelle").id, "Ciao", 0));
        logIn();
        ChatSession session = new ChatSession(api.server());
        ChatActivity chat = session.openChat("marco_rossi");
        RoboMenu menu = new RoboMenu(chat);
        // Rebuilds the options menu on each poll until the video call item comes back visible,
        // since the chat decides this only after its data loads.
        ApiTestHarness.awaitMainLooper(() -> chat.onCreateOptionsMenu(menu) && menu.findItem(R.id.action_vidochat).isVisible(), 10000);
        shadowOf(chat).clickMenuItem(R.id.action_vidochat);
        awaitCallToMarco(chat);
        // Closes the chat opened through the session.
        session.closeChat();
    }

    /** Annabelle calls marco from his profile among her suggestions: short of coins she is offered some, then she calls. */
    @Test
    public void profileCallButtonStartsCall() throws Exception {
        NavigationDrawerActivity main = logIn();
        ApiTestHarness.awaitMainLooper(ServerConfiguredSwitch::isVideoChatEnabled, 10000); // the panel's switch, which the button reads
        openDrawerRow(main, R.string.suggestions);
        MiniProfileActivity profile = startNext(main, MiniProfileActivity.class);
        TextView header = profile.findViewById(R.id.txt_user_info_header);
        ApiTestHarness.awaitMainLooper(() -> header.getText().toString().startsWith("Marco Rossi"), 10000);
        assertTrue(profile.findViewById(R.id.img_videochat).isShown());
        // With a balance of 3, the call button must stop at the coin dialog, whose text quotes
        // that balance.
        api.server().findUser("annabelle").coins = 3;
        profile.findViewById(R.id.img_videochat).performClick();
        TextView[] text = new TextView[1];
        ApiTestHarness.awaitMainLooper(() -> ShadowDialog.getLatestDialog() != null
                && (text[0] = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_description)) != null, 10000);
        assertEquals("You do not have enough coins for this, you have 3.", text[0].getText().toString());
        // With enough coins, the second tap goes on to start the call.
        api.server().findUser("annabelle").coins = 40;
        profile.findViewById(R.id.img_videochat).performClick();
        awaitCallToMarco(profile);
    }

    /** Marco rings annabelle and gives up; she opens her call history from video chat. */
    private VideoChatCallHistoryActivity openHistoryAfterMissedCall(NavigationDrawerActivity main) throws Exception {
        marco.user.coins = 30;
        String code = marco.request("videochat/initiate_call", "callee_id", "1").getString("rtmChannelCode");
        // The peer cancels its own call through the event endpoint, so the user sees a missed call
        // and no ringing screen.
        marco.request("videochat/event", "action", "cancel_call", "rtm_channel_code", code, "info", "{}");
        openDrawerRow(main, R.string.video_chat_title);
        // Waits for the history button to become visible before tapping it.
        ApiTestHarness.awaitMainLooper(() -> main.findViewById(R.id.iv_call_history).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.iv_call_history).performClick();
        VideoChatCallHistoryActivity history = startNext(main, VideoChatCallHistoryActivity.class);
        // The history list lives in a fragment that is added after the activity is set up.
        ApiTestHarness.awaitMainLooper(() -> !history.getSupportFragmentManager().getFragments().isEmpty(), 10000);
        return history;
    }

    private static RecyclerView allCalls(VideoChatCallHistoryActivity history) {
        // Reads the first fragment, the one the wait in openHistoryAfterMissedCall found, and its
        // list of all calls.
        return history.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.vl_recycler_view);
    }

    /** Without camera and microphone, calling back from a history row asks for them; once granted, the call starts. */
    @Test
    public void historyCallStartsAfterPermissionGrant() throws Exception {
        VideoChatCallHistoryActivity history = openHistoryAfterMissedCall(logIn());
        String[] video = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        // Denies camera and microphone to the application, so calling back must ask for them
        // first.
        shadowOf(history.getApplication()).denyPermissions(video);
        tapInList(allCalls(history), R.id.fab_video_call);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ApiTestHarness.awaitMainLooper(() -> shadowOf(history).getLastRequestedPermission() != null, 10000);
        ShadowActivity.PermissionsRequest asked = shadowOf(history).getLastRequestedPermission();
        assertEquals(Arrays.asList(video), Arrays.asList(asked.requestedPermissions));
        shadowOf(history.getApplication()).grantPermissions(video);
        // Robolectric does not deliver permission results itself, so the result is passed to the
        // activity by hand with the request's own code.
        history.onRequestPermissionsResult(asked.requestCode, video,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitCallToMarco(history);
    }

    /** Marco's unanswered call and the random call held with him are listed in annabelle's history. */
    @Test
    public void historyListsCalls() throws Exception {
        NavigationDrawerActivity main = logIn();
        // Ends the random call screen so the history is opened from the main screen with that call
        // already recorded.
        randomCallWithMarco(main).finish();
        VideoChatCallHistoryActivity history = openHistoryAfterMissedCall(main);
        RecyclerView all = allCalls(history);
        StringBuilder rows = new StringBuilder();
        ApiTestHarness.awaitMainLooper(() -> {
            all.measure(0, 0);
            all.layout(0, 0, 1000, 2000);
            rows.setLength(0);
            // Rows without a description add nothing, while every described row adds its text and
            // a semicolon.
            for (int i = 0; i < all.getChildCount(); i++) {
                View row = all.getChildAt(i).findViewById(R.id.tv_description);
                rows.append(row == null ? "" : ((TextView) row).getText() + ";");
            }
            // split drops trailing empty strings, so "a;b;" gives two parts: exactly two described
            // rows are laid out.
            return rows.toString().split(";").length == 2;
        }, 10000);
        // Rows are newest first, so the missed direct call from openHistoryAfterMissedCall comes
        // before the earlier random call.
        assertTrue(rows.toString(), rows.toString().startsWith(history.getString(R.string.missed_call) + ";"));
    }

    /**
     * Annabelle looks for women (her choice on the server); a push opens the random call with no
     * entry loaded before, and its search meets selin.
     */
    @Test
    public void randomCallFromPushSearchesWithServerEntry() throws Exception {
        VLNotificationManager.mInstance = null; // the singleton of an earlier test holds that test's application
        NavigationDrawerActivity main = logIn();
        ApiServer.User annabelle = api.server().findUser("annabelle");
        // Set only on the server, so the app must read the choice from there when the push opens
        // the search.
        annabelle.settings.put("videochatGender", "1");
        VideoChatPeer selin = new VideoChatPeer(api.server(), "selin_k");
        // The second peer searches and logs into RTM before the push, so the user's search finds
        // it waiting and its invitation can arrive.
        selin.request("videochat/search", "gender", "-1");
        selin.loginRtm("vc_selin_k");
        api.server().push(annabelle, "video_chat", "Someone is waiting for you", "go_to_video_chat", new JSONObject());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // Waits until the push has become exactly one notification on the shadow
        // NotificationManager.
        ApiTestHarness.awaitMainLooper(() -> shadowOf(notifications).size() == 1, 10000);
        // Sending the notification's PendingIntent acts as the user tapping it.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        startNext(main, VideoChatRandomCallActivity.class);
        // The invitation reaching this peer proves the search ran from the push.
        selin.await("call_invitation");
    }

    /** Marco's call reaches annabelle's main screen as a push, which opens his ringing call. */
    @Test
    public void incomingCallPushOpensCallScreen() throws Exception {
        VLNotificationManager.mInstance = null; // the singleton of an earlier test holds that test's application
        NavigationDrawerActivity main = logIn();
        ApiServer.User annabelle = api.server().findUser("annabelle");
        marco.user.coins = 30;
        // The callee id is read from the user instead of assumed, and nothing else is opened; the
        // push alone must start the ringing screen.
        marco.request("videochat/initiate_call", "callee_id", String.valueOf(annabelle.id));
        VideoChatDirectCallActivity ringing = startNext(main, VideoChatDirectCallActivity.class);
        // The ringing screen names the caller by his display name.
        assertEquals("Marco Rossi", ((TextView) ringing.findViewById(R.id.tv_display_name_age)).getText().toString());
    }
}
