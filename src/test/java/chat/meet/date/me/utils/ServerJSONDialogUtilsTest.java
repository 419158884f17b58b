/*
 * Builds a dialog from server JSON in a bare activity, types into its text field and presses its
 * send button. It then checks that the stub server's answer comes back as a toast carrying the
 * typed text, the fixed param and the checkbox, and that the positive button closes the dialog.
 * The handler echoes nick, gift and agree into one flash string, so a single equality check proves
 * all three fields reached the server.
 */
package chat.meet.date.me.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chat.meet.date.me.R;
import chat.meet.date.me.testing.ApiTestHarness;

/** A server-sent dialog: its sendToServer button posts the form and the answer's flash is toasted. */
@RunWith(RobolectricTestRunner.class)
public class ServerJSONDialogUtilsTest {

    /**
     * Supplies the stub server through server(); the dialog/answer handler registered in the test
     * is added to it.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * Single-quoted JSON, which org.json's parser accepts. The Button's onClick is itself a JSON
     * string: it names sendToServer, the dialog/answer callback and a fixed gift param of 7, while
     * the EditText and CheckBox are found by their tags.
     */
    private static final String DIALOG = "{'title':'Gift','positiveButton':'OK','onPositiveButtonClick':'dismissDialog',"
            + "'view':{'class':'LinearLayout','android:orientation':'vertical',"
            + "'android:layout_width':'match_parent','android:layout_height':'wrap_content','children':["
            + " {'class':'EditText','android:tag':'nick','android:layout_width':'match_parent','android:layout_height':'wrap_content'},"
            + " {'class':'CheckBox','android:tag':'agree','android:checked':'true',"
            + "  'android:layout_width':'wrap_content','android:layout_height':'wrap_content'},"
            + " {'class':'Button','android:tag':'send','android:text':'Send',"
            + "  'android:onClick':'[{\"key\":\"sendToServer\",\"callbackUrl\":\"dialog/answer\",\"params\":{\"gift\":\"7\"}}]',"
            + "  'android:layout_width':'wrap_content','android:layout_height':'wrap_content'}]}}";

    @Test
    public void sendToServerPostsTheFormAndToastsTheFlash() throws Exception {
        // With nick zed, gift 7 and the box checked, the flash reads "zed took gift 7, agree=1",
        // so any missing field changes the text.
        api.server().register("dialog/answer", r -> new JSONObject()
                .put("flash", r.form.get("nick") + " took gift " + r.form.get("gift") + ", agree=" + r.form.get("agree")));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before show, so the dialog built next takes its attributes from the app theme.
        activity.setTheme(R.style.AppTheme);

        // The test requires show to answer true for this JSON; the dialog it displays is then
        // picked up as the latest dialog.
        assertTrue(ServerJSONDialogUtils.show(activity, new JSONObject(DIALOG)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("nick")).setText("zed");
        dialog.getWindow().getDecorView().findViewWithTag("send").performClick();
        // Polls the main looper until any toast has shown, giving up after 5000 ms; the flash is
        // expected to be that toast.
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.getTextOfLatestToast() != null, 5000);

        // agree=1: the checked CheckBox reaches the form as 1.
        assertEquals("zed took gift 7, agree=1", ShadowToast.getTextOfLatestToast());
        // The positive button's action is dismissDialog; idling the looper runs the queued
        // dismissal before isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
