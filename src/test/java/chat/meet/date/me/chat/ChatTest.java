/*
 * Drives ChatActivity end to end. ChatSession switches the logged-in user and opens conversations,
 * while the harness server holds messages, users and config. A typical test seeds server messages
 * or config, logs in, opens a chat and acts on its views. It then waits on the main looper for a
 * message status or a view to change, and finally logs in as the other user or reads the server's
 * lists. The newest message turning STATUS_UNREAD marks server confirmation, and STATUS_ERROR
 * marks failure. The lazily built session is closed after each test. Photo tests write real JPEG
 * files into a temporary folder, and one bubble test uses native graphics for text metrics.
 */
package chat.meet.date.me.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.chat.video.VideoWebViewActivity;
import chat.meet.date.me.chat.view.ChatMessageView;
import chat.meet.date.me.chat.view.ChatMessageViewTestConsole;
import chat.meet.date.me.pojos.ChatMessage;
import chat.meet.date.me.pojos.GalleryPhotoInfo;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.ChatSession;
import chat.meet.date.me.testing.Screens;
import chat.meet.date.me.utils.DefaultPhotoUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Two users chat through the app and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();
    /**
     * The folder and the photos written into it are deleted after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private ChatSession users;

    @After
    public void closeChat() {
        users().closeChat();
    }

    private ChatSession users() {
        // Created on first use, so closeChat also works in the bubble tests, which never log in.
        return users == null ? users = new ChatSession(api.server()) : users;
    }

    /** Waits until the chat's newest message is confirmed by the server. */
    private static void awaitSent(ChatActivity chat) throws InterruptedException {
        ApiTestHarness.awaitMainLooper(() -> {
            List<ChatMessage> messages = ChatSession.messages(chat);
            // Only the newest message is checked, and an empty list keeps the wait going.
            return !messages.isEmpty() && messages.get(messages.size() - 1).getStatus() == ChatMessage.STATUS_UNREAD;
        }, 10000);
    }

    /** Waits until the image view with this id in the chat's list shows a downloaded picture; answers it. */
    private static Bitmap awaitImage(ChatActivity chat, int viewId) throws InterruptedException {
        Drawable[] image = new Drawable[1];
        // Robolectric's getCreatedFromResId gives -1 for a drawable not built from a resource.
        // This separates a downloaded picture from a placeholder resource.
        ApiTestHarness.awaitMainLooper(() -> chat.findViewById(viewId) != null
                && (image[0] = ((ImageView) chat.findViewById(viewId)).getDrawable()) != null
                && shadowOf(image[0]).getCreatedFromResId() == -1, 10000);
        // The cast expects the downloaded picture to be a BitmapDrawable.
        return ((BitmapDrawable) image[0]).getBitmap();
    }

    /** The other user wrote first, so the conversation exists; annabelle logs in and opens it. */
    private ChatActivity marcoWroteToAnnabelle(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Messages are added oldest first, numbered from 1, so twelve of them run from message
            // 1 to message 12.
            api.server().messages.add(new ApiServer.Message(2, 1, "message " + i, System.currentTimeMillis()));
        }
        users().logIn("annabelle");
        return users().openChat("marco_rossi");
    }

    /** Opens the sticker and photo panel under the input. */
    private static void openContentPanel(ChatActivity chat) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_send_content).performClick();
        // Idling lets the panel's views appear before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textSentByOneShowsForTheOther() throws Exception {
        users().logIn("annabelle");
        ChatActivity chat = users().openChat("marco_rossi");
        ChatSession.type(chat, "hello world");
        awaitSent(chat);

        users().logIn("marco_rossi");
        List<ChatMessage> messages = ChatSession.messages(users().openChat("annabelle"));
        assertEquals(1, messages.size());
        assertEquals("hello world", messages.get(0).getTextMessage());
        assertFalse(messages.get(0).isOwnerMessage());
        // The server's read flag is set once the receiver has opened the conversation.
        assertTrue(api.server().messages.get(0).read);
    }

    @Test
    public void stickerComesBackAsAnImage() throws Exception {
        users().logIn("annabelle");
        ChatActivity chat = users().openChat("marco_rossi");
        openContentPanel(chat);
        GridView stickers = chat.findViewById(R.id.gv_chat_image_content);
        // Clicks the first sticker in the grid.
        stickers.performItemClick(null, 0, 0);
        awaitSent(chat);

        users().logIn("marco_rossi");
        ChatActivity other = users().openChat("annabelle");
        ChatMessage sticker = ChatSession.messages(other).get(0);
        assertEquals("sticker", sticker.getType());
        // The URL must end with /stickers/1/ followed by the grid's first item, tying the message
        // to the clicked sticker.
        assertTrue(sticker.getSmallImageUrl(), sticker.getSmallImageUrl().endsWith("/stickers/1/"
                + stickers.getItemAtPosition(0)));
        awaitImage(other, R.id.iv_sticker);
    }

    @Test
    public void photoIsUploadedToTheConversation() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // A 64 x 48 image lets the width check below show that this very file came back.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ChatActivity chat = marcoWroteToAnnabelle(1);
        openContentPanel(chat);
        chat.sendPhoto(new GalleryPhotoInfo(1, photo.getPath()));
        awaitSent(chat);

        users().logIn("marco_rossi");
        ChatActivity other = users().openChat("annabelle");
        // Index 1, because index 0 is the other user's earlier message.
        assertEquals("photo", ChatSession.messages(other).get(1).getType());
        assertEquals(64, awaitImage(other, R.id.iv_message_image).getWidth());
        // The gallery file stays, unlike the camera's temporary file in the next test.
        assertTrue("the gallery photo is the user's", photo.exists());
    }

    /** When no upload token can be had, the photo is shown as not sent. */
    @Test
    public void photoWithoutUploadTokenIsMarkedNotSent() throws Exception {
        // Every upload token request now throws, so no token can be had.
        api.server().register("android/get_photo_upload_token", r -> {
            throw new IllegalStateException("upload service down");
        });
        File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ChatActivity chat = marcoWroteToAnnabelle(1);
        openContentPanel(chat);
        chat.sendPhoto(new GalleryPhotoInfo(1, photo.getPath()));
        ApiTestHarness.awaitMainLooper(() -> ChatSession.messages(chat).get(1).getStatus() == ChatMessage.STATUS_ERROR, 10000);
    }

    @Test
    public void cameraPhotoTemporaryFileIsDeletedAfterUpload() throws Exception {
        File photo = folder.newFile("camera.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ChatActivity chat = marcoWroteToAnnabelle(1);
        // The camera wrote its photo at the output URI (set here as a pick would).
        DefaultPhotoUtils.onActivityResult(chat, DefaultPhotoUtils.REQUEST_PHOTO_PICK, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Null data: the capture result relies on the URI recorded by the pick call above.
        chat.onActivityResult(DefaultPhotoUtils.REQUEST_PHOTO_CAPTURE, Activity.RESULT_OK, null);
        awaitSent(chat);
        assertTrue(api.server().messages.get(1).photoUrl != null);
        // No cached file starting with JPG remains after the upload.
        assertEquals(0, chat.getCacheDir().listFiles((dir, name) -> name.startsWith("JPG")).length);
    }

    @Test
    public void loadAllShowsOlderMessages() throws Exception {
        ChatActivity chat = marcoWroteToAnnabelle(12);
        // Only the newest ten messages load at first, so with twelve the list starts at message 3.
        assertEquals("message 3", ChatSession.messages(chat).get(0).getTextMessage());

        RecyclerView list = chat.findViewById(R.id.rv_chat);
        // The list is scrolled to the top, where the load-all button is, before the button is
        // clicked.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.btn_load_all_messages).performClick();
        // The load brings in all twelve, so the list then starts at message 1.
        ApiTestHarness.awaitMainLooper(() -> ChatSession.messages(chat).size() == 12, 10000);
        assertEquals("message 1", ChatSession.messages(chat).get(0).getTextMessage());
    }

    @Test
    public void blockedUserCannotWrite() throws Exception {
        ChatActivity chat = marcoWroteToAnnabelle(1);
        shadowOf(chat).clickMenuItem(R.id.block_user);
        // Runs the pending transaction so the block dialog can be found by its tag.
        chat.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("block");
        dialog.getDialog().findViewById(R.id.tv_positive_button).performClick();
        ApiTestHarness.awaitMainLooper(chat::isFinishing, 10000);

        users().logIn("marco_rossi");
        ChatActivity other = users().openChat("annabelle");
        ChatSession.type(other, "are you there?");
        // Index 1 is the blocked user's new message, after the existing message 1.
        ApiTestHarness.awaitMainLooper(() -> ChatSession.messages(other).get(1).getStatus() == ChatMessage.STATUS_ERROR, 10000);
        assertEquals("annabelle does not accept your messages.", ShadowToast.getTextOfLatestToast());
        // The server still holds only the original message.
        assertEquals(1, api.server().messages.size());
    }

    @Test
    public void pollBringsTheOtherSidesMessage() throws Exception {
        ChatActivity chat = marcoWroteToAnnabelle(1);
        // The server's threads read this list too, so the append happens under its lock.
        synchronized (api.server()) {
            api.server().messages.add(new ApiServer.Message(2, 1, "still there?", System.currentTimeMillis()));
        }
        ApiTestHarness.awaitMainLooper(() -> ChatSession.messages(chat).size() == 2, 15000); // the poll runs every 10 s
        assertEquals("still there?", ChatSession.messages(chat).get(1).getTextMessage());
    }

    @Test
    public void reportFromTheMenuBlocks() throws Exception {
        ChatActivity chat = marcoWroteToAnnabelle(1);
        shadowOf(chat).clickMenuItem(R.id.report_user);
        Screens.pickFirstReportOption(chat.getSupportFragmentManager());
        Screens.awaitToast("You blocked marco_rossi.");
        assertTrue(chat.isFinishing());
        // The user's blocked list now contains the reported user's id.
        assertTrue(api.server().findUser("annabelle").blocked.contains(2));
    }

    @Test
    public void videoLinkOpensInTheApp() throws Exception {
        // A video link sent as text is shown with an image view that opens it.
        api.server().messages.add(new ApiServer.Message(2, 1, "https://video.example/watch/7", System.currentTimeMillis()));
        users().logIn("annabelle");
        ChatActivity chat = users().openChat("marco_rossi");
        ApiTestHarness.awaitMainLooper(() -> chat.findViewById(R.id.iv_message_image) != null, 10000);
        chat.findViewById(R.id.iv_message_image).performClick();
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoWebViewActivity.class.getName(), video.getComponent().getClassName());
        // The link reaches the in-app video screen as its url extra.
        assertEquals("https://video.example/watch/7", video.getStringExtra("url"));
    }

    @Test
    public void translateOpensTheTranslator() throws Exception {
        // The translate option depends on this panel switch and on the translator package
        // installed below.
        api.server().config.getJSONObject("panel_switches").put("feature_google_translate_enabled", true);
        PackageInfo translator = new PackageInfo();
        translator.packageName = "com.google.android.apps.translate";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(translator);
        ChatActivity chat = marcoWroteToAnnabelle(1);
        ApiTestHarness.awaitMainLooper(() -> chat.findViewById(R.id.cmv_text) != null, 10000);
        chat.findViewById(R.id.cmv_text).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent translate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The translator receives the long-pressed message's text.
        assertEquals("message 1", translate.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void blankMessageIsNotSent() throws Exception {
        users().logIn("annabelle");
        ChatActivity chat = users().openChat("marco_rossi");
        // Whitespace-only input.
        ChatSession.type(chat, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatSession.messages(chat).isEmpty());
        // Neither the chat nor the server gains a message.
        assertTrue(api.server().messages.isEmpty());
    }

    @Test
    public void messageTypedBeforeTheFirstLoadIsSent() throws Exception {
        users().logIn("annabelle");
        ActivityController<ChatActivity> controller;
        // While this thread holds the server's monitor, the server cannot answer, so the text is
        // typed before the chat's first load completes.
        synchronized (api.server()) { // the server answers once the text is typed
            controller = Robolectric.buildActivity(ChatActivity.class, ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), 0, "marco_rossi", "2")).setup();
            ChatSession.type(controller.get(), "quick hello");
        }
        awaitSent(controller.get());
        // The activity is torn down here because no ChatSession owns it.
        controller.pause().stop().destroy(); // its poll would outlive the test
        assertEquals("quick hello", api.server().messages.get(0).text);
    }

    @Test
    public void nextUserDoesNotSeeTheLastOnesChat() throws Exception {
        users().logIn("annabelle");
        // The message is typed without waiting for it to be sent.
        ChatSession.type(users().openChat("selin_k"), "hi selin");
        users().logIn("marco_rossi");
        // After switching users, the same conversation shows none of the previous user's messages.
        assertTrue(ChatSession.messages(users().openChat("selin_k")).isEmpty());
    }

    @Test
    public void bubbleConsoleShowsTheTypedText() {
        ChatMessageViewTestConsole console = Robolectric.buildActivity(ChatMessageViewTestConsole.class).setup().get();
        ((EditText) console.findViewById(R.id.console_et)).setText("hi there");
        // Text typed into the console's field appears in its bubble.
        assertEquals("hi there", ((ChatMessageView) console.findViewById(R.id.console_cmv)).getTextMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void bubbleKeepsTypedLinesApart() {
        ChatMessageViewTestConsole console = Robolectric.buildActivity(ChatMessageViewTestConsole.class).setup().get();
        ChatMessageView bubble = console.findViewById(R.id.console_cmv);
        // A fixed 1080 px width with an unspecified height lets the measured height grow with the
        // number of lines.
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ((EditText) console.findViewById(R.id.console_et)).setText("hi there");
        bubble.measure(width, height);
        int oneLine = bubble.getMeasuredHeight();
        ((EditText) console.findViewById(R.id.console_et)).setText("hi\nthere");
        bubble.measure(width, height);
        // The two-line text must measure taller than the one-line text.
        assertTrue(bubble.getMeasuredHeight() > oneLine);
    }
}
