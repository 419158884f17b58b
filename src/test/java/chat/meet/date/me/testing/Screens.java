package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.core.dialog.DialogReportUser;
import chat.meet.date.me.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps several screen tests share: following a started intent, opening its activity. */
public final class Screens {

    private Screens() {
    }

    /** Waits for the activity to start another one; answers its intent. */
    public static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    public static void awaitToast(String text) throws InterruptedException {
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.showedToast(text), 10000);
    }

    /** Taps the first of the server's options in the report dialog that fragments shows. */
    public static void pickFirstReportOption(FragmentManager fragments) throws Exception {
        fragments.executePendingTransactions();
        DialogFragment report = (DialogFragment) fragments.getFragments().stream().filter(f -> f instanceof DialogReportUser).findFirst().get();
        RecyclerView options = report.getDialog().findViewById(R.id.rv_report_options);
        ApiTestHarness.awaitMainLooper(() -> options.findViewHolderForAdapterPosition(0) != null, 10000);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Plays Instagram in the login dialog shown last: it hands back a code the server issued for the user. */
    public static void instagramSignsIn(ApiServer server, ApiServer.User user) throws Exception {
        ViewGroup login = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) login.getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.config.getJSONObject("social_platform_credentials")
                .getString("instagram_callback_url") + "?code=" + server.issueSocialToken(user.email, user.namesurname) + "#_");
    }

    /** Starts the activity of the intent (created, started, resumed, visible). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
