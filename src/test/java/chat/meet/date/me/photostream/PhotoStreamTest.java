/*
 * Drives the popular-photos tab of the photo stream: liking a photo and writing a comment, with
 * each checked on screen and on the stub server. The tab's fragments share one class, so the test
 * tells the popular one apart by the warehouse that the factory returns for index 1. It keeps that
 * fragment in a one-element array that the wait lambda can set. The comment screen is then built
 * from the intent started by the comment click.
 */
package chat.meet.date.me.photostream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.MainScreen;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoStreamTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /** Popular photos: a like changes the count and pulses "like"; comments are written and listed. */
    @Test
    public void popularPhotosLikeAndComment() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        Fragment tabs = main.openRow(R.string.popular_photos);
        ((ViewPager) tabs.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        PhotoStreamFragment[] popular = new PhotoStreamFragment[1];
        ApiTestHarness.awaitMainLooper(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // A fragment counts only once its view exists and its warehouse is the same
                // instance the factory returns for 1, compared by reference.
                if (f.getView() != null && ((PhotoStreamFragment) f).getWarehouse()
                        == DateMeApplication.getInstance().getPhotoStreamWarehouseFactory().getInstance(1)) {
                    popular[0] = (PhotoStreamFragment) f;
                }
            }
            return popular[0] != null;
        }, 10000);
        RecyclerView list = MainScreen.awaitRows(popular[0].getView(), R.id.tv_username, 3);
        assertEquals("selin_k|selin_k|marco_rossi", MainScreen.texts(list, R.id.tv_username));

        list.getChildAt(0).findViewById(R.id.tv_like).performClick();
        // The first row shows the server's photo at index 2, so that record's liked_by array is
        // the one checked.
        JSONObject photo = api.server().photos.get(2);
        // Only the first row's like count, the text before the first separator, must have become
        // 1.
        ApiTestHarness.awaitMainLooper(() -> MainScreen.texts(list, R.id.tv_like).startsWith("1|"), 10000);
        assertEquals(1, photo.getJSONArray("liked_by").length());
        ImageView pulse = popular[0].getView().findViewById(R.id.iv_animation);
        // Checks which resource the pulse image was created from, which shows that the like
        // animation was set.
        assertEquals(R.drawable.photo_like_anim, shadowOf(pulse.getDrawable()).getCreatedFromResId());

        MainScreen.texts(list, R.id.tv_comment);
        list.findViewById(R.id.tv_comment).performClick();
        PhotoStreamCommentActivity comments = Robolectric.buildActivity(PhotoStreamCommentActivity.class,
                main.startedIntent()).setup().get();
        PhotoStreamCommentActivity.PhotoStreamCommentsFragment commentList = (PhotoStreamCommentActivity.PhotoStreamCommentsFragment)
                MainScreen.awaitFragment(comments, R.id.containerSlidingMenu);
        // The comment is typed only after the first load ends, so the later row count reflects the
        // new comment alone.
        ApiTestHarness.awaitMainLooper(() -> !commentList.getWarehouse().isInProgress(), 10000);
        ((EditText) comments.findViewById(R.id.et_message_text)).setText("Nice view!");
        comments.findViewById(R.id.iv_send_button).performClick();
        ApiTestHarness.awaitMainLooper(() -> photo.optJSONArray("comments").length() == 1, 10000);
        MainScreen.awaitRows(commentList.getView(), R.id.tv_title, 1);
    }
}
