package chat.meet.date.me.settings;

import android.os.Bundle;
import android.view.MenuItem;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

/**
 * Base of the settings screens: a toolbar above content_frame, into which each subclass puts its
 * preference fragment.
 */
public class ActivityBasePreference extends DateMeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-argument setContentView also sets the toolbar as the action bar.
        setContentView(R.layout.activity_base_preference);
    }

    protected void setToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
