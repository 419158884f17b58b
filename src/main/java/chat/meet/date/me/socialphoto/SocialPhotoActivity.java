/*
 * Hosts either the Facebook or the Instagram photo picker fragment on a toolbar screen, chosen by
 * an integer mode carried in the launching intent. startActivity packs the mode, and onCreate
 * reads it back, sets the matching title and puts the matching fragment in the container.
 */
package chat.meet.date.me.socialphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;

public class SocialPhotoActivity extends DateMeActivity {
    private static final String EXTRA_MODE = "mode";
    public static final int FACEBOOK_PHOTO = 1;
    public static final int INSTAGRAM_PHOTO = 2;

    private int mMode;

    public static void startActivity(Activity source, int mode) {
        Intent intent = new Intent(source, SocialPhotoActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        source.startActivity(intent);
    }

    @Override
    public void onExtractExtras(Intent extras) {
        super.onExtractExtras(extras);
        // A missing extra defaults to Facebook; any value other than FACEBOOK_PHOTO, not only
        // INSTAGRAM_PHOTO, later selects the Instagram fragment and title.
        mMode = extras.getIntExtra(EXTRA_MODE, FACEBOOK_PHOTO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_photo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setUpToolbarTintManually(getResources().getColor(R.color.color_primary));

        Intent intent = getIntent();
        // Read again from the intent, with the same Facebook default, so the title and the
        // fragment choice use this value.
        mMode = intent.getIntExtra(EXTRA_MODE, FACEBOOK_PHOTO);
        int title = mMode == FACEBOOK_PHOTO ? R.string.facebook_profile_photos : R.string.instagram_photos;
        setTitle(title);

        DateMeRecyclerViewPaginatedFragment fragment = null;
        if (mMode == FACEBOOK_PHOTO) {
            fragment = FacebookPhotoFragment.newInstance();
        } else {
            fragment = InstagramPhotoFragment.newInstance();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any fragment already in the container is replaced rather than stacked under the new one.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }
}
