/*
 * Animates one float property of a target through an ObjectAnimator and reports its events to
 * PreLollipopAnimation listeners. Instances come only from create, which builds the animator.
 * Every other method forwards to that animator.
 */
package allaren;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.animation.Interpolator;

// A PreLollipopAnimation over the framework's ObjectAnimator, animating one float property.
final class PropertyAnimation implements PreLollipopAnimation {
    private final ObjectAnimator animator;

    private PropertyAnimation(ObjectAnimator animator) {
        this.animator = animator;
    }

    /**
     * The values are run from first to last over the duration; for example {0f, 100f} with
     * REVEAL_RADIUS moves the radius from 0 to 100 through the property's setter.
     */
    static <T> PropertyAnimation create(T target, Property<T, Float> property, float[] values) {
        return new PropertyAnimation(ObjectAnimator.ofFloat(target, property, values));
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
    public void addListener(final AnimationListener listener) {
        // A null listener is ignored rather than registered.
        if (listener == null) {
            return;
        }
        // Each event passes this wrapper rather than the raw animator, so listeners see the
        // PreLollipopAnimation they were added to. A cancel reaches onCancel and then onEnd,
        // because an ObjectAnimator also ends after it is cancelled.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart(PropertyAnimation.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd(PropertyAnimation.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onCancel(PropertyAnimation.this);
            }
        });
    }
}
