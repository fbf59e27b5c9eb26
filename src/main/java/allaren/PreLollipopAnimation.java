/*
 * The animation contract the reveal uses below 21: start, timing, an interpolator and listeners
 * that are told of start, end and cancel, each with the animation itself as argument.
 */
package allaren;

import android.view.animation.Interpolator;

/**
 * The animator that the reveal drives below 21.
 */
public interface PreLollipopAnimation {
    void start();

    void setDuration(int duration);

    void setInterpolator(Interpolator interpolator);

    void addListener(AnimationListener listener);

    interface AnimationListener {
        void onStart(PreLollipopAnimation animation);

        void onEnd(PreLollipopAnimation animation);

        void onCancel(PreLollipopAnimation animation);
    }
}
