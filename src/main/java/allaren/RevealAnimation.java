/*
 * The handle a caller gets for a reveal, whichever animator runs it. Start, duration, interpolator
 * and callbacks are abstract, and the layout being revealed is kept for subclasses in the package.
 */
package allaren;

import android.view.animation.Interpolator;

/**
 * The animation that CircularReveal.createReveal returns, whichever way the platform reveals.
 */
public abstract class RevealAnimation {
    final RevealLayout layout;

    RevealAnimation(RevealLayout layout) {
        this.layout = layout;
    }

    public abstract void start();

    public abstract void setDuration(int duration);

    public abstract void setInterpolator(Interpolator interpolator);

    public abstract void addListener(RevealCallback callback);
}
