/*
 * View animation helpers. A pulse adds an ImageView to a RelativeLayout parent, plays R.anim.pulse
 * on it, and removes it when done, while the static isPlaying flag stops overlapping pulses.
 * Height animations drive layout-params height through HeightProperty, and scaleView animates
 * scale factors. startAnimation stores each animator or animation in a view tag so that
 * clearAnimationOn can stop the previous one on the same view before a new one starts.
 */
package chat.meet.date.me.core.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;
import android.util.Property;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chat.meet.date.me.R;

public class DatemeAnimationUtils {
    /**
     * parentView must be a RelativeLayout, because the end callback casts it in order to remove
     * the pulsing view. The animation only begins when the view next draws, so a listener set
     * right after startAnimation still receives onAnimationStart.
     */
    public static void pulseAnimation(final View parentView, final View animatedView) {
        Animation animation = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.pulse);
        animatedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears the flag if the view leaves its window mid-pulse, where onAnimationEnd
                // may not arrive, so later pulses are not blocked.
                v.removeOnAttachStateChangeListener(this);
                isPlaying = false;
            }
        });
        animatedView.startAnimation(animation);
        
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isPlaying = true;
                animatedView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ((RelativeLayout) parentView).removeView(animatedView);
                isPlaying = false;
            }
        });
    }
    /**
     * One static flag for the whole app, so only one pulse runs at a time across all views.
     * onAnimationEnd clears it, as does the pulsing view leaving its window.
     */
    public static boolean isPlaying;
    /**
     * Does nothing while another pulse is marked as playing. Otherwise it adds a full-size
     * ImageView that shows the resource unscaled and centred, appended on top of the parent's
     * children (index -1).
     */
    public static void pulseAnimation(final View parentView, int resource) {
        if (isPlaying) {
            Log.d("DatemeAnimationUtils", "playing another animation");
           return; 
        }
        ImageView animatedView = new ImageView(parentView.getContext());
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animatedView.setScaleType(ImageView.ScaleType.CENTER);
        layoutParams.gravity = Gravity.CENTER;
        animatedView.setLayoutParams(layoutParams);
        animatedView.setImageResource(resource);
        
       ((RelativeLayout) parentView).addView(animatedView, -1, layoutParams);
       pulseAnimation(parentView, animatedView);
    }

    /**
     * Animates from the view's current laid-out height, which is 0 if it has not been laid out, to
     * targetHeight. For example, 120 to 300 over 250 ms writes intermediate heights through
     * HeightProperty.
     */
    public static void animateHeightTo(View view, int targetHeight, int duration,
                                       Interpolator interpolator) {
        int currentHeight = view.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofInt(view, new HeightProperty(),
                currentHeight, targetHeight);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        startAnimation(view, animator);
    }

    public static void animateHeightTo(View view, int targetHeight, int duration,
                                       Interpolator interpolator, Animator.AnimatorListener listener) {
        int currentHeight = view.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofInt(view, new HeightProperty(),
                currentHeight, targetHeight);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        // The listener is added before start, so it receives the start and end callbacks.
        animator.addListener(listener);
        startAnimation(view, animator);
    }

    private static void startAnimation(View view, Animator animator) {
        // The previous animator or animation tagged on this view is stopped before the new one is
        // stored, so two height animators never fight over the same view.
        clearAnimationOn(view);
        animator.start();
        view.setTag(R.id.tag_animator, animator);
    }

    private static void startAnimation(View view, Animation animation) {
        clearAnimationOn(view);
        view.startAnimation(animation);
        view.setTag(R.id.tag_animation, animation);
    }

    public static void clearAnimationOn(View view) {
        // The tag must hold an ObjectAnimator, because of the cast. Listeners are removed first so
        // that end() does not fire the old listeners' end callbacks, and end() jumps the property
        // to its final value.
        final Object objectAnimator = view.getTag(R.id.tag_animator);
        if (objectAnimator != null) {
            ObjectAnimator animator = (ObjectAnimator) objectAnimator;
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }

        final Object animation = view.getTag(R.id.tag_animation);
        if (animation != null) {
            // Clears the view's running Animation, then cancels it and drops its listener so that
            // no stale callbacks run.
            view.clearAnimation();
            ((Animation) animation).cancel();
            ((Animation) animation).setAnimationListener(null);
        }
    }

    /**
     * percentX and percentY are absolute target scale factors (1 is original size), animated from
     * the current scale. The listener is optional.
     */
    public static void scaleView(View v, long duration, float percentX, float percentY, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                v,
                PropertyValuesHolder.ofFloat("scaleX", percentX),
                PropertyValuesHolder.ofFloat("scaleY", percentY));

        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }

        animator.start();
    }

    /**
     * Maps the animated int to the view's layout-params height. The view must already have layout
     * params.
     */
    static class HeightProperty extends Property<View, Integer> {
        HeightProperty() {
            super(Integer.class, "height");
        }
        @Override
        public Integer get(View view) {
            return view.getHeight();
        }
        @Override
        public void set(View view, Integer value) {
            view.getLayoutParams().height = value;
            // Re-assigning the same params object requests a new layout, so the height change
            // takes effect.
            view.setLayoutParams(view.getLayoutParams());
        }
    }

}
