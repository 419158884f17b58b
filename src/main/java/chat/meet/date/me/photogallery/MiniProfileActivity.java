/*
 * Opens a pager of mini profiles at a given position, optionally with a shared-element photo
 * transition from the calling screen. The static start helpers build the intent. When they can,
 * they attach the tapped thumbnail's bitmap as an "animation" extra and start a scene transition.
 * onCreate attaches the pager fragment once, then either replays or skips the enter effect, which
 * fades the container in after the shared photo lands and then hides the overlay photo. A back
 * press cancels that fade and shows the overlay photo again when the pager is still on the initial
 * item. The flags mExitAnimationStarted and mAnimationPerformed keep entry and exit from
 * overlapping.
 */
package chat.meet.date.me.photogallery;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.MiniProfileActivityAnimation;
import chat.meet.date.me.app.DateMeActivity;

import java.util.List;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.LoggingSharedElementCallback;
import pelmelin.core.app.ScreenName;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.view.NetworkImageView;

public class MiniProfileActivity extends DateMeActivity {

    /**
     * Intent extra keys; the start helpers and onCreate must use the same strings.
     */
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_PREMIUM = "premium";
    private static final String EXTRA_SUGGESTIONS = "suggestions";
    /**
     * Saved-state key recording whether the enter fade was started or skipped, so a recreated
     * activity does not replay it.
     */
    private static final String STATE_ENTER_ANIMATION = "enterAnimationStarted";
    /**
     * Every start helper passes this to startActivityForResult, so the caller can match the result
     * by it.
     */
    public static final int REQUEST_CODE = 109;

    /**
     * Pager fragment hosted in R.id.container; animateExit compares its raw position with
     * mInitialPosition.
     */
    private MiniProfilePagerFragment mFragment;
    private int mInitialPosition;

    /**
     * Overlay photo that receives the shared-element bitmap; it is hidden once the container is
     * fully shown.
     */
    @BindView(R.id.img_photo)
    NetworkImageView mImgPhoto;
    /**
     * Hosts the pager; its alpha runs from 0 to 1 during the enter fade, and skipAnimation sets it
     * straight to 1.
     */
    @BindView(R.id.container)
    FrameLayout mContainer;

    /**
     * Stays null until the shared-element transition ends; animateExit cancels it if it exists.
     */
    private ValueAnimator mEnterAnimation;
    /**
     * Set on the first animated back press; it blocks repeated exits and stops a late enter fade
     * from starting.
     */
    private boolean mExitAnimationStarted;
    /**
     * True once the fade has started or been skipped; onSaveInstanceState stores it.
     */
    private boolean mAnimationPerformed;
    /**
     * Shared by all instances and loaded once from resources by getTransitionName.
     */
    private static String sTransitionName;

    /**
     * Passing a null view always takes the plain startActivityForResult branch.
     */
    public static void startActivity(Activity activity, int position, boolean premium) {
        startActivity(activity, position, premium, null);
    }

    public static void startActivity(Activity activity, int position, boolean premium, ImageView imageView) {
        if (activity != null) {
            Intent intent = new Intent(activity, MiniProfileActivity.class);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_PREMIUM, premium);
            // All three conditions are needed: API 21 for scene transitions, a view to share, and
            // the server switch. Otherwise the screen opens without the animation extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && imageView != null && ServerConfiguredSwitch.isAnimationsEnabled()) {
                MiniProfileActivityAnimation animation = new MiniProfileActivityAnimation();
                Drawable drawable = imageView.getDrawable();
                // Only bitmap drawables are copied; with any other drawable the extra is still
                // attached, without a photo.
                if (drawable instanceof BitmapDrawable) {
                    animation.setProfilePhoto(((BitmapDrawable) drawable).getBitmap());
                }
                // The key "animation" must match the getParcelableExtra call in setupAnimation.
                intent.putExtra("animation", animation);
                // The transition name pairs the passed view with the element of the same name in
                // the new window.
                activity.startActivityForResult(intent, REQUEST_CODE, ActivityOptions.makeSceneTransitionAnimation(activity, imageView, getTransitionName(activity)).toBundle());
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } else {
            // The exception is created and caught only so Log.e records the caller's stack trace;
            // nothing is started.
            try {
                throw new Exception("Activity is null when starting profile activity");
            } catch (Exception e) {
                Log.e(MiniProfileActivity.class.getSimpleName(), "Cannot start mini profile", e);
            }
        }
    }

    /**
     * The pager over the suggestions instead of the meet-new-friends users.
     */
    public static void startSuggestions(Activity activity) {
        // No position or premium extras are set, so onCreate reads 0 and false. With no animation
        // extra, setupAnimation skips straight to visible content.
        activity.startActivityForResult(new Intent(activity, MiniProfileActivity.class).putExtra(EXTRA_SUGGESTIONS, true), REQUEST_CODE);
    }

    public static String getTransitionName(Context context) {
        if (sTransitionName == null) {
            sTransitionName = context.getString(R.string.transition_mini_profile_photo);
        }
        return sTransitionName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mini_profile);
        ButterKnife.bind(this);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);

        Intent intent = getIntent();
        mInitialPosition = intent.getIntExtra(EXTRA_POSITION, 0);
        boolean premium = intent.getBooleanExtra(EXTRA_PREMIUM, false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the pager, so a new one is created only
        // when none is attached, which avoids a duplicate.
        mFragment = (MiniProfilePagerFragment) fragmentManager.findFragmentById(R.id.container);
        if (mFragment == null) {
            mFragment = MiniProfilePagerFragment.newInstance(mInitialPosition, premium, intent.getBooleanExtra(EXTRA_SUGGESTIONS, false));
            fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        // A recreated activity whose fade already ran skips the effect. A first launch, or a
        // recreation before the fade began, sets it up again.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_ENTER_ANIMATION, false)) {
            skipAnimation();
        } else {
            setupAnimation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ENTER_ANIMATION, mAnimationPerformed);
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through animateExit, which ends in the default handling.
        animateExit();
    }

    private void setupAnimation() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        MiniProfileActivityAnimation transitioner = intent.getParcelableExtra("animation");
        // With no extra (plain or suggestions start), or with animations switched off since
        // launch, content shows at once.
        if (transitioner == null || !ServerConfiguredSwitch.isAnimationsEnabled()) {
            skipAnimation();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new LoggingSharedElementCallback(MiniProfileActivityAnimation.class.getSimpleName(), "Enter") {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                    // If the user already pressed back during the transition, the fade is not
                    // started, so it cannot run against the exit.
                    if (!mExitAnimationStarted) {
                        mEnterAnimation = ValueAnimator.ofFloat(0, 1);
                        mEnterAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                mContainer.setAlpha(value);
                            }
                        });
                        mEnterAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Once the container is opaque, the overlay photo is removed so
                                // only the pager shows.
                                mImgPhoto.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        mEnterAnimation.setInterpolator(new DecelerateInterpolator());
                        mEnterAnimation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                        // Delay and duration are both the system medium animation time. If that
                        // were 400 ms, the fade would run from 400 to 800 ms after the photo
                        // lands.
                        mEnterAnimation.setStartDelay(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                        mEnterAnimation.start();
                        // Set when the fade starts, not when it ends, so a rotation mid-fade skips
                        // it on recreation.
                        mAnimationPerformed = true;
                    }
                }
            });
            // Set right away so the overlay holds the launching thumbnail while the shared element
            // moves into place.
            mImgPhoto.setImageBitmap(transitioner.getProfilePhoto());
        }
    }

    private void skipAnimation() {
        mContainer.setAlpha(1f);
        mImgPhoto.setVisibility(View.GONE);
        mAnimationPerformed = true;
    }

    private void animateExit() {
        // The exit effect runs only under the same API and server-switch conditions as the enter
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ServerConfiguredSwitch.isAnimationsEnabled()) {
            if (mExitAnimationStarted) {
                return;
            }
            mExitAnimationStarted = true;
            if (mEnterAnimation != null) {
                // Cancelling also fires onAnimationEnd, which hides the photo, so it has to happen
                // before the photo is made visible below.
                mEnterAnimation.cancel();
            }

            // Show the shared photo again only if the pager is still on the initial item.
            if (mInitialPosition == mFragment.getRawPosition()) {
                mImgPhoto.setVisibility(View.VISIBLE);
            }
        }

        // The default handling finishes the activity and runs the return transition; an
        // IllegalStateException from it is caught and the press is dropped.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        // Keeps this screen out of ad boards.
        return StaticAdBoardAddress.EXCLUDE;
    }

    @Override
    public ScreenName getScreenName() {
        return ScreenName.SCREEN_MINI_PROFILE;
    }
}
