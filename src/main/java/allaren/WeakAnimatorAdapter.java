/*
 * Adapts a pre-Lollipop animator to the RevealAnimation interface while holding it only through a
 * weak reference. Each method takes a strong reference once and acts only if the animator is still
 * alive. Once the animator has been collected, every call silently does nothing.
 */
package allaren;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

// Forwards reveal animation calls to an animator held only weakly.
final class WeakAnimatorAdapter extends RevealAnimation {
    WeakReference<PreLollipopAnimation> animatorRef;

    WeakAnimatorAdapter(final PreLollipopAnimation animator, final RevealLayout view) {
        super(view);
        this.animatorRef = new WeakReference<>(animator);
    }

    @Override
    public void start() {
        // Read once into a local so the animator can't be collected between the null check and the
        // call.
        final PreLollipopAnimation animator = this.animatorRef.get();
        if (animator != null) {
            animator.start();
        }

    }

    @Override
    public void setDuration(final int duration) {
        final PreLollipopAnimation animator = this.animatorRef.get();
        if (animator != null) {
            animator.setDuration(duration);
        }

    }

    @Override
    public void setInterpolator(final Interpolator interpolator) {
        final PreLollipopAnimation animator = this.animatorRef.get();
        if (animator != null) {
            animator.setInterpolator(interpolator);
        }

    }

    @Override
    public void addListener(final RevealCallback callback) {
        PreLollipopAnimation animator = this.animatorRef.get();
        if(animator != null) {
            // A null callback is passed through as null rather than wrapped.
            if(callback == null) {
                animator.addListener(null);
            } else {
                // Each animator event maps one-to-one onto the RevealCallback method of the same
                // name, dropping the animation argument.
                animator.addListener(new PreLollipopAnimation.AnimationListener() {
                    @Override
                    public void onStart(PreLollipopAnimation animation) {
                        callback.onStart();
                    }

                    @Override
                    public void onEnd(PreLollipopAnimation animation) {
                        callback.onEnd();
                    }

                    @Override
                    public void onCancel(PreLollipopAnimation animation) {
                        callback.onCancel();
                    }
                });
            }
        }

    }
}
