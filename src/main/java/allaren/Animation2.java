package allaren;

import android.view.animation.Interpolator;

/**
 * The animator that the reveal drives below 21.
 */
public interface Animation2 {
    void start();

    void setDuration(int duration);

    void setInterpolator(Interpolator interpolator);

    void addListener(AnimationListener listener);

    interface AnimationListener {
        void onStart(Animation2 animation);

        void onEnd(Animation2 animation);

        void onCancel(Animation2 animation);
    }
}
