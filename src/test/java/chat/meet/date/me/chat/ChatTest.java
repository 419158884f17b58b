package chat.meet.date.me.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chat.meet.date.me.pojos.ChatMessage;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.ChatSession;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two users chat through the app and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Test
    public void textSentByOneShowsForTheOther() throws Exception {
        ChatSession users = new ChatSession(api.server());
        users.logIn("annabelle");
        ChatActivity chat = users.openChat("marco_rossi");
        ChatSession.type(chat, "hello world");
        ApiTestHarness.awaitMainLooper(() -> ChatSession.messages(chat).get(0).getStatus() == ChatMessage.STATUS_UNREAD, 10000);

        users.logIn("marco_rossi");
        ChatActivity other = users.openChat("annabelle");
        List<ChatMessage> messages = ChatSession.messages(other);
        assertEquals(1, messages.size());
        assertEquals("hello world", messages.get(0).getTextMessage());
        assertTrue(api.server().messages.get(0).read);
    }
}
