package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.login.LoginActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.NavigationDrawerFragment;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.VideoChatPeer;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;
import chat.meet.date.me.videochat.fragments.VideoChatCallFragment;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallMatchFragment;
import chat.meet.date.me.videochat.fragments.VideoChatRandomCallSearchFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    private VideoChatPeer marco;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        VideoChatPeer.prepareDevice();
        api.server().config.getJSONObject("panel_switches").put("videoChatEnabled", true);
        marco = new VideoChatPeer(api.server(), "marco_rossi");
    }

    /** Logs annabelle in through the login screen and opens the main screen. */
    private NavigationDrawerActivity logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.vet_username)).setText("annabelle");
        ((EditText) login.findViewById(R.id.vet_password)).setText("annabelle1");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
        return Robolectric.buildActivity(NavigationDrawerActivity.class, next[0]).setup().get();
    }

    /** Taps the drawer row titled title once the panel has listed it. */
    private static void openDrawerRow(NavigationDrawerActivity activity, int title) throws Exception {
        ListView list = (ListView) ((NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getView();
        int[] row = {-1};
        ApiTestHarness.awaitMainLooper(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                row[0] = Integer.valueOf(title).equals(list.getAdapter().getItem(i)) ? i : row[0];
            }
            return row[0] >= 0;
        }, 10000);
        list.performItemClick(null, row[0], 0);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && type.getName().equals(next[0].getComponent().getClassName()), 10000);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vg_fragment);
    }

    private static void await(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        ApiTestHarness.awaitMainLooper(() -> type.isInstance(shown(activity)), 15000);
    }

    /** The random calls the peer's history lists. */
    private static int matches(VideoChatPeer peer) {
        try {
            return peer.request("videochat/recent_calls", "type", "Matches").getJSONArray("data").length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Annabelle searches from the drawer's video chat and meets marco, who waits; he hangs up. */
    @Test
    public void randomMatchAndCallEndedByOtherSide() throws Exception {
        String code = marco.request("videochat/search", "gender", "-1").getString("rtmChannelCode");
        marco.loginRtm("vc_marco_rossi");
        NavigationDrawerActivity main = logIn();
        openDrawerRow(main, R.string.video_chat_title);
        ApiTestHarness.awaitMainLooper(() -> main.findViewById(R.id.iv_search_match) != null, 10000);
        main.findViewById(R.id.iv_search_match).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_ok).performClick();
        VideoChatRandomCallActivity call = startNext(main, VideoChatRandomCallActivity.class);

        JSONObject invitation = marco.await("call_invitation");
        assertEquals(code, invitation.getString("rtmChannelCode"));
        JSONObject info = new JSONObject(new JSONObject(invitation.getString("body")).getString("data"));
        marco.send("vc_annabelle", "call_invitation_ack", "", code);
        await(call, VideoChatRandomCallMatchFragment.class);
        shown(call).getView().findViewById(R.id.cv_accept_match).performClick();
        marco.await("call_invitation_accept");
        marco.send("vc_annabelle", "call_invitation_accept", "", code);
        await(call, VideoChatCallFragment.class);
        marco.joinChannel(info.getString("channelName"));
        ApiTestHarness.awaitMainLooper(() -> matches(marco) == 1, 10000);

        marco.leaveChannel();
        await(call, VideoChatRandomCallSearchFragment.class);
    }
}
