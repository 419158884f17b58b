/*
 * Drives a view's height from a running ValueAnimator: on each frame the animated value becomes
 * the layout height, so the animator must yield Integer values, as ofInt does.
 */
package chat.meet.date.me.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private View view;

    public HeightAnimationUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = (int) animation.getAnimatedValue();
        view.setLayoutParams(lp);
    }
}
