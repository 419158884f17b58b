/*
 * Blocking update screen started by UpdateForcer for a hard update. It reuses the update dialog
 * layout and hides its "maybe later" card. Its update button opens the passed URL, or the app's
 * store listing when no URL was passed.
 */
package chat.meet.date.me.utils.forceupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import pelmelin.core.util.ContextUtils;

public class HardUpdateActivity extends DateMeActivity {

    private String updateUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_force_update);
        // Without extras updateUrl stays null, and TextUtils.isEmpty treats null like an empty
        // string, so the store listing is used.
        if(getIntent() != null && getIntent().getExtras() != null) {
            updateUrl = getIntent().getExtras().getString("updateUrl");
        }
        TextView updateTextView = (TextView) findViewById(R.id.tv_update);
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(updateUrl)) {
                    // This literal is used only if getPackageName throws.
                    String appPackageName = "chat.meet.date.me";
                    try {
                        appPackageName = getPackageName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ContextUtils.openStoreListing(HardUpdateActivity.this, appPackageName);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                }
            }
        });
        // Hiding this card removes the option to postpone the update.
        findViewById(R.id.cv_maybe_later).setVisibility(View.GONE);
    }
}
