package chat.meet.date.me.testing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.pojos.ChatMessage;
import chat.meet.date.me.stubserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pelmelin.core.content.SessionSharedPreferencesManager;

/** One user of the app at a time: log in through the login screen, open a chat as the app starts it. */
public class ChatSession {

    private final ApiServer server;
    private ActivityController<ChatActivity> chat;

    public ChatSession(ApiServer server) {
        this.server = server;
    }

    /**
     * Leaves the open chat, logs the current user out (if any) and the seed user in (password =
     * username + "1"), and waits for the login's push token registration.
     */
    public void logIn(String username) throws Exception {
        closeChat();
        SessionSharedPreferencesManager session = DateMeApplication.getInstance().getSessionSharedPreferencesManager();
        if (session.isUserLoggedIn()) {
            DateMeApplication.getInstance().logout();
        }
        ApiTestHarness.logIn(username, username + "1");
        ApiTestHarness.awaitMainLooper(() -> !TextUtils.isEmpty(session.getGCMRegistrationId()), 10000);
    }

    /** Opens the chat with a user by the app's start intent (conversation id 0) and waits for its first load. */
    public ChatActivity openChat(String username) throws Exception {
        closeChat();
        ApiServer.User other = server.findUser(username);
        Intent intent = ChatActivity.getStartIntent(DateMeApplication.getInstance(), 0, username, String.valueOf(other.id));
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = chat.get();
        ApiTestHarness.awaitMainLooper(() -> activity.getWarehouse().isInitialized(), 10000);
        return activity;
    }

    /** Leaves the open chat as when the app is left (its state saved) and then its task is cleared. */
    public void closeChat() {
        if (chat != null) {
            chat.pause().stop().saveInstanceState(new Bundle()).destroy();
            chat = null;
        }
    }

    /** Types a text and taps send. */
    public static void type(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_message_text)).setText(text);
        activity.findViewById(R.id.iv_send_button).performClick();
    }

    /** The messages the chat's list holds, oldest first. */
    public static List<ChatMessage> messages(ChatActivity activity) {
        List<ChatMessage> messages = new ArrayList<>();
        for (int i = 0; i < activity.getWarehouse().getAdBoard().getStrategy().getCount(); i++) {
            messages.add(activity.getWarehouse().getAdBoard().getStrategy().getItemAtPosition(i));
        }
        return messages;
    }
}
