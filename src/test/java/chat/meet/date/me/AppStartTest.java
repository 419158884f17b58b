/*
 * Boots the app under Robolectric with native graphics on a fixed 360×640 dp xhdpi screen. It
 * checks that the application is DateMeApplication and that the welcome activity shows its login
 * and signup buttons. It then renders the whole window into a PNG.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.login.WelcomeActivity;
import chat.meet.date.me.testing.ApiTestHarness;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command: the stand-in server, the app, the launcher, and a PNG of its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Test
    public void launcherShowsWelcomeScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DateMeApplication);
        // setup() runs create, start and resume and makes the activity visible, so the decor view
        // is laid out and sized before it is drawn.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_signup).getVisibility());

        View root = activity.getWindow().getDecorView();
        // At xhdpi (2×), the 360×640 dp screen is 720×1280 px, which sets the bitmap size.
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
