/*
 * Wraps a platform Animator as a RevealAnimation. Start, duration and interpolator go straight to
 * the animator, and its start, end and cancel events become RevealCallback calls. The layout is
 * only passed on to the base class.
 */
package allaren;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Interpolator;

// A reveal driven by the platform's own circular reveal animator (21 and up).
final class LollipopRevealAnimation extends RevealAnimation {
    private final Animator animator;

    LollipopRevealAnimation(Animator animator, RevealLayout layout) {
        super(layout);
        this.animator = animator;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void addListener(final RevealCallback callback) {
        // Each call adds one more listener, so a callback added twice hears every event twice. An
        // Animator that is cancelled also reports its end, so a cancelled reveal calls onCancel
        // and then onEnd.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onCancel();
            }
        });
    }
}
