package chat.meet.date.me.main;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetNewFriendsTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Test
    public void gridShowsOthersAndPremiumStrip() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        RecyclerView grid = MainScreen.awaitRows(main.screen().getView(), R.id.tv_text1, 2);
        assertEquals("marco_rossi,selin_k", MainScreen.texts(grid, R.id.tv_text1));
        RecyclerView premium = grid.findViewById(R.id.hl_premium_users);
        assertEquals(1, premium.getAdapter().getItemCount());
    }
}
