/*
 * Runs a gift purchase through ChatActivity against the harness server. pickRose logs one user in
 * through ChatSession, opens the chat with another user, waits for GiftManager to load the gifts,
 * opens the picker from the menu and clicks its first cell. Each test then waits for one of two
 * outcomes, a lower coin balance or the coin-purchase activity starting, and checks the server's
 * user record. The users field is set by pickRose and closed after every test.
 */
package chat.meet.date.me.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.gift.GiftPickerDialogFragmentWrapper;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.ChatSession;
import chat.meet.date.me.testing.MainScreen;
import chat.meet.date.me.utils.GiftManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gifts from the chat menu's picker: the price moves from the sender's coins and the receiver is
 * notified, or the coin screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    private ChatSession users;

    @After
    public void closeChat() {
        // This relies on pickRose having set users, which both tests do first.
        users.closeChat();
    }

    /** Logs the user in, opens the chat with the other and picks the first gift (a rose, 5 coins). */
    private ChatActivity pickRose(String user, String other) throws Exception {
        users = new ChatSession(api.server());
        users.logIn(user);
        ChatActivity chat = users.openChat(other);
        // The menu item is clicked only once the gift list is non-empty, so the picker has a first
        // cell to click.
        ApiTestHarness.awaitMainLooper(() -> !GiftManager.getInstance(chat).getGifts().isEmpty(), 10000);
        shadowOf(chat).clickMenuItem(R.id.action_send_gift);
        // Idling runs the dialog's fragment transaction, so picker() can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = picker(chat);
        // The title check confirms that the found fragment is the gift picker.
        assertEquals(chat.getString(R.string.send_gift), ((TextView) picker.getDialog().findViewById(R.id.tv_title)).getText().toString());
        ((ViewGroup) picker.getDialog().findViewById(R.id.gl_gift_picker)).getChildAt(0).performClick();
        return chat;
    }

    private static DialogFragment picker(ChatActivity chat) {
        // Returns the first GiftPickerDialogFragmentWrapper, or null once the picker has been
        // dismissed.
        for (Fragment fragment : chat.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GiftPickerDialogFragmentWrapper) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void giftWithEnoughCoinsIsPaidFromThem() throws Exception {
        ChatActivity chat = pickRose("annabelle", "marco_rossi");
        // Waits for the app's balance of 35, which is the starting 40 coins less the rose's 5. The
        // server record must agree.
        ApiTestHarness.awaitMainLooper(() -> GiftManager.getInstance(chat).getCoins() == 35, 10000);
        assertEquals(35, api.server().findUser("annabelle").coins);
        // The picker is gone after a successful purchase.
        assertEquals(null, picker(chat));

        users.closeChat();
        DateMeApplication.getInstance().logout();
        MainScreen main = MainScreen.logIn("marco_rossi");
        // The receiver's notifications list must show one row whose subtitle names the sender and
        // the gift.
        RecyclerView list = MainScreen.awaitRows(main.openRow(R.string.notifications).getView(), R.id.tv_subtitle, 1);
        assertEquals("annabelle sent you a Rose.", MainScreen.texts(list, R.id.tv_subtitle));
    }

    @Test
    public void giftWithTooFewCoinsOpensTheCoinScreen() throws Exception {
        ChatActivity chat = pickRose("marco_rossi", "annabelle");
        Intent[] next = new Intent[1];
        // A one-element array holds the intent, because the lambda can only capture effectively
        // final variables.
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null, 10000);
        assertEquals(NdInAppBillingCoinActivity.class.getName(), next[0].getComponent().getClassName());
        // The sender still has 0 coins, so nothing was charged.
        assertEquals(0, api.server().findUser("marco_rossi").coins);
    }
}
