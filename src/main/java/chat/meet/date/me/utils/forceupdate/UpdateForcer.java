/*
 * Decides whether to force or suggest an update from a target version code stored in session
 * preferences. If the running version is newer than that target, the stored update state is
 * removed and nothing is shown. Otherwise "hard" replaces the calling activity with
 * HardUpdateActivity. "soft" shows a dismissible dialog once every 21 calls, counted in
 * "forceUpdateLaunchCount". Any exception, including a null updateMethod, is caught and printed,
 * and the call then does nothing further.
 */
package chat.meet.date.me.utils.forceupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.util.ContextUtils;

public class UpdateForcer {

    public static void handleUpdate(Activity dashboardActivity, String updateMethod, final String updateUrl, boolean disableInSplash) {

        try {
            SessionSharedPreferencesManager prefs = DateMeApplication.getInstance().getSessionSharedPreferencesManager();
            // The default of 0 means no target is stored, so any positive running version code
            // takes the clearing path below.
            final int updateCode = prefs.getInt("forceUpdateVersionCode", 0);

            int versionCode = ContextUtils.getVersionCode();
            // An equal or lower version still needs the update. For example, a target of 120 with
            // a running version of 120 goes on to the update handling.
            if (versionCode > updateCode) {
                //no need to update
                VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().remove("updateMethod");
                VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().remove("updateUrl");
                prefs.remove("forceUpdateVersionCode");
                return;
            }

            // disableInSplash blocks only the hard path. "hard" with disableInSplash set matches
            // neither branch, so nothing is shown.
            if ((updateMethod.equals("hard")) && !disableInSplash) {
                Intent intent = new Intent(dashboardActivity, HardUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("updateUrl", updateUrl);
                // The calling activity is finished so it does not remain beneath the update
                // screen.
                dashboardActivity.finish();
                dashboardActivity.startActivity(intent);
            } else if (updateMethod.equals("soft")){
                long counter = prefs.getLong("forceUpdateLaunchCount", 0);
                // The counter runs 0, 1, …, 20 and wraps to 0. The dialog appears only when the
                // value read is 0, which is the 1st, 22nd, 43rd call and so on.
                prefs.putLong("forceUpdateLaunchCount", counter >= 20 ? 0 : counter+1);
                if (counter == 0)
                    showUpdateDialog(dashboardActivity, updateUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the soft-update dialog.
     */
    public static void showUpdateDialog(final Context mContext, final String updateUrl) {
        final Dialog forceDialog = new Dialog(mContext);
        forceDialog.setContentView(R.layout.dialog_force_update);
        TextView updateTextView = (TextView) forceDialog.findViewById(R.id.tv_update);
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL falls back to the store listing of this app's package.
                if(updateUrl.equals("")) {
                    String appPackageName = "com.waplogmatch.social";
                    try {
                        appPackageName = mContext.getPackageName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ContextUtils.openStoreListing(mContext, appPackageName);
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                }
                forceDialog.dismiss();
            }
        });
        final TextView maybeLaterTextView = (TextView) forceDialog.findViewById(R.id.tv_maybe_later);
        maybeLaterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the counter to 1, so the next soft dialog appears on the 21st later
                // handleUpdate call with "soft".
                DateMeApplication.getInstance().getSessionSharedPreferencesManager().putLong("forceUpdateLaunchCount", 1);
                forceDialog.dismiss();
            }
        });
        forceDialog.show();
    }
}
