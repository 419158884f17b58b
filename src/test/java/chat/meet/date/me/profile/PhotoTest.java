/*
 * Tests the profile's photo features: adding a photo from the device gallery, Facebook or
 * Instagram, and the gallery's like, comment, profile-photo, delete and report actions, plus
 * opening a chat photo full screen. The helpers chain the screens. profile logs in and waits for
 * the profile's data, gallery walks from the photos section to the first grid cell's gallery, and
 * comments opens and loads the comment list. Most tests end by waiting for a toast text and then
 * checking the stub server's records.
 */
package chat.meet.date.me.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.chat.FullScreenNetworkImageActivity;
import chat.meet.date.me.photogallery.CommentsFragment;
import chat.meet.date.me.photogallery.PhotoGalleryActivity;
import chat.meet.date.me.socialphoto.SocialPhotoActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.ChatSession;
import chat.meet.date.me.testing.Screens;

import com.facebook.AccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.verification.instagram.InstagramLoginDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Before
    public void framesWaitForTheClock() {
        // With frames paused, frame callbacks run only when the main looper's clock moves, which
        // the idleFor calls and the waits do.
        ShadowChoreographer.setPaused(true);
    }

    /** Logs the user in and opens the profile of another (or the same) user. */
    private ProfileActivity profile(String username, String password, String of) throws Exception {
        ApiTestHarness.logIn(username, password);
        ApiServer.User user = api.server().findUser(of);
        ProfileActivity profile = Screens.open(ProfileActivity.class,
                ProfileActivity.getStartIntent(RuntimeEnvironment.getApplication(), user.username, String.valueOf(user.id), null));
        // Returns only once the profile's warehouse is initialized, so callers can click its
        // sections straight away.
        ApiTestHarness.awaitMainLooper(() -> profile.getWarehouse().isInitialized(), 10000);
        return profile;
    }

    /** From the profile's photos section, the gallery at the first photo. */
    private PhotoGalleryActivity gallery(ProfileActivity profile) throws Exception {
        profile.findViewById(R.id.layout_profile_photos).performClick();
        ProfileRelationsActivity photos = Screens.open(ProfileRelationsActivity.class, Screens.next(profile));
        RecyclerView grid = photos.findViewById(R.id.vl_recycler_view);
        View[] cell = new View[1];
        // The holder and cell are looked up inside the condition and the cell is kept in a
        // one-element array, because position 0 may be bound only after later looper turns.
        ApiTestHarness.awaitMainLooper(() -> grid.findViewHolderForAdapterPosition(0) != null
                && (cell[0] = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_grid_user_profile)) != null, 10000);
        cell[0].performClick();
        PhotoGalleryActivity gallery = Screens.open(PhotoGalleryActivity.class, Screens.next(photos));
        // Returns once the bottom bar is shown, so the like, comment and menu actions can be used.
        ApiTestHarness.awaitMainLooper(() -> gallery.findViewById(R.id.ll_photogallery_bottom_holder).isShown(), 10000);
        return gallery;
    }

    /** Opens the profile's add-photo dialog and taps the source. */
    private static void choosePhotoSource(ProfileActivity profile, int source) {
        shadowOf(profile).clickMenuItem(R.id.action_add_photo);
        // Commits the dialog fragment at once so that it can be found by its tag in the next
        // statement.
        profile.getSupportFragmentManager().executePendingTransactions();
        ((AddPhotoDialog) profile.getSupportFragmentManager().findFragmentByTag("AddPhoto")).getDialog()
                .findViewById(source).performClick();
    }

    /** Chooses the gallery in the profile's add-photo dialog and answers the pick with a JPEG file. */
    private void pickPhoto(ProfileActivity profile) throws Exception {
        // Registers an activity for the image get-content intent, so choosing the gallery finds a
        // picker to start and records the request.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "gallery.example";
        picker.activityInfo.name = "gallery.example.Pick";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
        choosePhotoSource(profile, R.id.tv_gallery);
        // A real 40 by 30 JPEG is written to a temp file, so the upload carries actual image bytes
        // that the first test reads back.
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the pick request that was started with the file's URI as the result data.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void uploadedPhotoShowsInOwnGallery() throws Exception {
        ProfileActivity profile = profile("annabelle", "annabelle1", "annabelle");
        pickPhoto(profile);
        // The upload waits allow 20000, twice the usual limit.
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.showedToast("Your photo is uploaded."), 20000);
        ApiTestHarness.awaitMainLooper(() -> profile.getWarehouse().getUser().getPhotoCount() == 1, 10000);
        try (InputStream image = new URL(api.server().findUser("annabelle").photoUrl).openStream()) {
            // Builds a big-endian value from the first two bytes; 0xffd8 is the JPEG
            // start-of-image marker.
            assertEquals(0xffd8, image.read() << 8 | image.read()); // a JPEG
        }
        PhotoGalleryActivity gallery = gallery(profile);
        assertEquals("0", ((TextView) gallery.findViewById(R.id.txt_like_count)).getText().toString());
    }

    @Test
    public void failedUploadClosesProgressDialog() throws Exception {
        ProfileActivity profile = profile("annabelle", "annabelle1", "annabelle");
        // Points the SDK's static base URL at a local port that nothing answers on, so the upload
        // fails with the network-error toast.
        VLCoreSDK.apiBaseUrl = "http://127.0.0.1:1/";
        pickPhoto(profile);
        String networkError = profile.getString(R.string.error_check_internet_connection);
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.showedToast(networkError), 20000);
        // The progress dialog must close after the failure, and the latest dialog is the upload's.
        ApiTestHarness.awaitMainLooper(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
    }

    @Test
    public void facebookImportWithNoNetworkClosesTheScreen() throws Exception {
        ProfileActivity profile = profile("annabelle", "annabelle1", "annabelle");
        // Sets a current Facebook session for the app id in the resources; the finally block
        // clears it so later tests start without one.
        AccessToken.setCurrentAccessToken(new AccessToken("token", profile.getString(R.string.facebook_app_id), "1",
                null, null, null, null, null, null, null)); // signed in to Facebook: the photos come by Graph calls
        try {
            choosePhotoSource(profile, R.id.tv_facebook);
            SocialPhotoActivity photos = Screens.open(SocialPhotoActivity.class, Screens.next(profile));
            // The test passes once the photo screen finishes itself after its Graph calls fail.
            ApiTestHarness.awaitMainLooper(photos::isFinishing, 20000);
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void instagramImportAfterVerification() throws Exception {
        ProfileActivity profile = profile("annabelle", "annabelle1", "annabelle");
        choosePhotoSource(profile, R.id.tv_instagram);
        SocialPhotoActivity photos = Screens.open(SocialPhotoActivity.class, Screens.next(profile));
        // The Instagram source first shows a login dialog, and Screens.instagramSignsIn completes
        // that verification against the stub server.
        ApiTestHarness.awaitMainLooper(() -> ShadowDialog.getLatestDialog() instanceof InstagramLoginDialog, 10000);
        Screens.instagramSignsIn(api.server(), api.server().findUser("annabelle"));
        View[] thumbnail = new View[1];
        // The thumbnail is looked up inside the condition because the photo list appears only
        // after sign-in.
        ApiTestHarness.awaitMainLooper(() -> (thumbnail[0] = photos.findViewById(R.id.iv_thumbnail)) != null, 10000);
        thumbnail[0].performClick();
        shadowOf(photos).clickMenuItem(R.id.menu_confirm);
        Screens.awaitToast("1 photos are imported.");
        // The imported record is read from index 3 of the server's photos, and its stored address
        // must be the imported image's.
        assertEquals("https://static.example/instagram/ig1.jpg", api.server().photos.get(3).getString("file_name_350"));
    }

    /** Opens the comments of the gallery's photo and waits for their first load. */
    private static CommentsFragment comments(PhotoGalleryActivity gallery) throws Exception {
        gallery.findViewById(R.id.iv_comment).performClick();
        gallery.getSupportFragmentManager().executePendingTransactions();
        // Pending transactions are run first so that the comments fragment is present in the
        // sliding container.
        CommentsFragment comments = (CommentsFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.containerSlidingMenu);
        ApiTestHarness.awaitMainLooper(() -> comments.getWarehouse().isInitialized(), 10000);
        return comments;
    }

    /** Confirms the dialog the gallery shows under tag (after the last click's debounce). */
    private static void confirm(PhotoGalleryActivity gallery, String tag) {
        gallery.getSupportFragmentManager().executePendingTransactions();
        // Advancing the paused clock by 100 ms lets the last click's debounce pass before the
        // dialog's button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.tv_positive_button).performClick();
    }

    @Test
    public void likeAndCommentOnOthersPhoto() throws Exception {
        PhotoGalleryActivity gallery = gallery(profile("annabelle", "annabelle1", "marco_rossi"));
        gallery.findViewById(R.id.iv_like).performClick();
        Screens.awaitToast("You like this photo.");
        // The like count shown in the gallery must read 1 after the like.
        assertEquals("1", ((TextView) gallery.findViewById(R.id.txt_like_count)).getText().toString());

        comments(gallery);
        gallery.findViewById(R.id.iv_send_button).performClick(); // empty: nothing is sent
        // The clock moves 100 ms so that the empty send's debounce ends before the real send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) gallery.findViewById(R.id.et_message_text)).setText("Great shot!");
        gallery.findViewById(R.id.iv_send_button).performClick();
        Screens.awaitToast("Your comment is added.");
        assertEquals(2, ShadowToast.shownToastCount()); // the like's and the comment's only
    }

    @Test
    public void authorDeletesOwnComment() throws Exception {
        // Logs in as one user on another user's photo; the comment checked at the end belongs to
        // the server's photo at index 0.
        CommentsFragment comments = comments(gallery(profile("selin_k", "selin_k1", "marco_rossi")));
        View[] row = new View[1];
        ApiTestHarness.awaitMainLooper(() -> (row[0] = comments.getView().findViewById(R.id.self)) != null, 10000);
        // The long click brings up the delete button for that comment row.
        row[0].performLongClick();
        comments.getView().findViewById(R.id.btn_delete).performClick();
        confirm((PhotoGalleryActivity) comments.getActivity(), "delete_comment");
        Screens.awaitToast("The comments are deleted.");
        assertEquals(0, api.server().photos.get(0).getJSONArray("comments").length());
    }

    @Test
    public void ownerMakesPhotoTheProfilePhoto() throws Exception {
        PhotoGalleryActivity gallery = gallery(profile("selin_k", "selin_k1", "selin_k"));
        shadowOf(gallery).clickMenuItem(R.id.action_make_profile_photo);
        // The make-profile-photo confirmation is found under an empty tag.
        confirm(gallery, "");
        Screens.awaitToast("Your profile photo is changed.");
        // The profile photo must become the address of the photo at index 2, the one the gallery
        // opened.
        assertEquals(api.server().photos.get(2).getString("file_name_350"), api.server().findUser("selin_k").photoUrl);
    }

    @Test
    public void ownerDeletesPhoto() throws Exception {
        PhotoGalleryActivity gallery = gallery(profile("selin_k", "selin_k1", "selin_k"));
        JSONObject shown = api.server().photos.get(2);
        shadowOf(gallery).clickMenuItem(R.id.action_delete_photo);
        confirm(gallery, "delete_photo");
        Screens.awaitToast("Your photo is deleted.");
        assertFalse(api.server().photos.contains(shown));
    }

    @Test
    public void reportFromGalleryBlocksOwner() throws Exception {
        PhotoGalleryActivity gallery = gallery(profile("annabelle", "annabelle1", "marco_rossi"));
        shadowOf(gallery).clickMenuItem(R.id.action_report_user);
        // The report options live in the child fragment manager of the main container's fragment.
        Screens.pickFirstReportOption(gallery.getSupportFragmentManager().findFragmentById(R.id.containerMain).getChildFragmentManager());
        Screens.awaitToast("You blocked marco_rossi.");
        assertTrue(api.server().findUser("annabelle").blocked.contains(api.server().findUser("marco_rossi").id));
    }

    @Test
    public void chatPhotoOpensFullScreenAndCloses() throws Exception {
        ApiServer.User me = api.server().findUser("annabelle"), marco = api.server().findUser("marco_rossi");
        // An empty text with a photo address on the message makes it a photo message in the chat.
        ApiServer.Message photo = new ApiServer.Message(marco.id, me.id, "", System.currentTimeMillis());
        photo.photoUrl = marco.photoUrl;
        api.server().messages.add(photo);
        ChatSession session = new ChatSession(api.server());
        session.logIn("annabelle");
        ChatActivity chat = session.openChat("marco_rossi");
        View[] image = new View[1];
        ApiTestHarness.awaitMainLooper(() -> (image[0] = chat.findViewById(R.id.iv_message_image)) != null, 10000);
        image[0].performClick();
        Intent intent = Screens.next(chat);
        // The image's address must travel to the full-screen screen as PARAM_URL.
        assertEquals(marco.photoUrl, intent.getStringExtra(FullScreenNetworkImageActivity.PARAM_URL));
        FullScreenNetworkImageActivity full = Screens.open(FullScreenNetworkImageActivity.class, intent);
        Toolbar toolbar = full.findViewById(R.id.toolbar);
        // Clicks every image button in the toolbar; the close control is found by its type rather
        // than by an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(full.isFinishing());
        // Ends the chat session that this test opened.
        session.closeChat();
    }
}
