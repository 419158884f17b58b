package chat.meet.date.me.utils.forceupdate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

/**
 * Blocking update screen. It reuses the update dialog layout with "maybe later" hidden, so the
 * only action offered is updating.
 */
public class HardUpdateActivity extends DateMeActivity {

    private String updateUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_force_update);
        // Without extras, updateUrl stays null. A null or empty URL falls back to this app's store
        // listing.
        if(getIntent() != null && getIntent().getExtras() != null) {
            updateUrl = getIntent().getExtras().getString("updateUrl");
        }
        TextView updateTextView = (TextView) findViewById(R.id.tv_update);
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(updateUrl)) {
                    // This package name is used only if getPackageName throws.
                    String appPackageName = "chat.meet.date.me";
                    try {
                        appPackageName = getPackageName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        // No store app: the store's web page opens instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                }
            }
        });
        findViewById(R.id.cv_maybe_later).setVisibility(View.GONE);
    }
}
