package chat.meet.date.me.profile;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.photogallery.CommentsFragment;
import chat.meet.date.me.photogallery.PhotoGalleryActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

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

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Before
    public void framesWaitForTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** Logs the user in and opens the profile of another (or the same) user. */
    private ProfileActivity profile(String username, String password, String of) throws Exception {
        ApiTestHarness.logIn(username, password);
        ApiServer.User user = api.server().findUser(of);
        ProfileActivity profile = Screens.open(ProfileActivity.class,
                ProfileActivity.getStartIntent(RuntimeEnvironment.getApplication(), user.username, String.valueOf(user.id), null));
        ApiTestHarness.awaitMainLooper(() -> profile.getWarehouse().isInitialized(), 10000);
        return profile;
    }

    /** From the profile's photos section, the gallery at the first photo. */
    private PhotoGalleryActivity gallery(ProfileActivity profile) throws Exception {
        profile.findViewById(R.id.layout_profile_photos).performClick();
        ProfileRelationsActivity photos = Screens.open(ProfileRelationsActivity.class, Screens.next(profile));
        RecyclerView grid = photos.findViewById(R.id.vl_recycler_view);
        View[] cell = new View[1];
        ApiTestHarness.awaitMainLooper(() -> grid.findViewHolderForAdapterPosition(0) != null
                && (cell[0] = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_grid_user_profile)) != null, 10000);
        cell[0].performClick();
        PhotoGalleryActivity gallery = Screens.open(PhotoGalleryActivity.class, Screens.next(photos));
        ApiTestHarness.awaitMainLooper(() -> gallery.findViewById(R.id.ll_photogallery_bottom_holder).isShown(), 10000);
        return gallery;
    }

    /** Chooses the gallery in the profile's add-photo dialog and answers the pick with a JPEG file. */
    private void pickPhoto(ProfileActivity profile) throws Exception {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "gallery.example";
        picker.activityInfo.name = "gallery.example.Pick";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
        shadowOf(profile).clickMenuItem(R.id.action_add_photo);
        profile.getSupportFragmentManager().executePendingTransactions();
        ((AddPhotoDialog) profile.getSupportFragmentManager().findFragmentByTag("AddPhoto")).getDialog()
                .findViewById(R.id.tv_gallery).performClick();
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void uploadedPhotoShowsInOwnGallery() throws Exception {
        ProfileActivity profile = profile("annabelle", "annabelle1", "annabelle");
        pickPhoto(profile);
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.showedToast("Your photo is uploaded."), 20000);
        ApiTestHarness.awaitMainLooper(() -> profile.getWarehouse().getUser().getPhotoCount() == 1, 10000);
        try (InputStream image = new URL(api.server().findUser("annabelle").photoUrl).openStream()) {
            assertEquals(0xffd8, image.read() << 8 | image.read()); // a JPEG
        }
        PhotoGalleryActivity gallery = gallery(profile);
        assertEquals("0", ((TextView) gallery.findViewById(R.id.txt_like_count)).getText().toString());
    }

    @Test
    public void failedUploadClosesProgressDialog() throws Exception {
        ProfileActivity profile = profile("annabelle", "annabelle1", "annabelle");
        VLCoreSDK.apiBaseUrl = "http://127.0.0.1:1/";
        pickPhoto(profile);
        String networkError = profile.getString(R.string.error_check_internet_connection);
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.showedToast(networkError), 20000);
        ApiTestHarness.awaitMainLooper(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
    }

    @Test
    public void likeAndCommentOnOthersPhoto() throws Exception {
        PhotoGalleryActivity gallery = gallery(profile("annabelle", "annabelle1", "marco_rossi"));
        gallery.findViewById(R.id.iv_like).performClick();
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.showedToast("You like this photo."), 10000);
        assertEquals("1", ((TextView) gallery.findViewById(R.id.txt_like_count)).getText().toString());

        gallery.findViewById(R.id.iv_comment).performClick();
        gallery.getSupportFragmentManager().executePendingTransactions();
        CommentsFragment comments = (CommentsFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.containerSlidingMenu);
        ApiTestHarness.awaitMainLooper(() -> comments.getWarehouse().isInitialized(), 10000);
        gallery.findViewById(R.id.iv_send_button).performClick(); // empty: nothing is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) gallery.findViewById(R.id.et_message_text)).setText("Great shot!");
        gallery.findViewById(R.id.iv_send_button).performClick();
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.showedToast("Your comment is added."), 10000);
        assertEquals(2, ShadowToast.shownToastCount()); // the like's and the comment's only
    }
}
