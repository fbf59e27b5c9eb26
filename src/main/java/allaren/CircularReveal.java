/*
 * Builds a circular reveal animation for a view whose parent is a RevealLayout. createReveal first
 * registers the reveal's centre and radii with that parent. On Lollipop and later it then wraps
 * the platform's circular reveal animator. On older platforms it animates the parent's reveal
 * radius property instead, with a listener chosen by API level and the animator held through a
 * weak adapter.
 */
package allaren;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import java.lang.ref.WeakReference;

public class CircularReveal {
    /**
     * Evaluated once when the class loads and reused by every createReveal call.
     */
    private static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * API 18 and up gets Api18RevealListener, 14 to 17 gets Api14RevealListener, and anything
     * older gets LegacyRevealListener; each is bound to the parent layout.
     */
    private static PreLollipopAnimation.AnimationListener createListener(RevealLayout view) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2?new RevealLayout.Api18RevealListener(view):(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH?new RevealLayout.Api14RevealListener(view):new RevealLayout.LegacyRevealListener(view));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static RevealAnimation createReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // The parent does the pre-Lollipop clipping, so any other parent is rejected before any
        // request is registered.
        if(!(view.getParent() instanceof RevealLayout)) {
            throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
        } else {
            RevealLayout layout = (RevealLayout)view.getParent();
            // The request stores the view through a WeakReference, so registering it does not keep
            // the view alive.
            layout.addRequest(new RevealLayout.RevealRequest(centerX, centerY, startRadius, endRadius, new WeakReference<>(view)));
            RevealAnimation animation;
            if(isLollipopOrLater) {
                animation = new LollipopRevealAnimation(ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius), layout);
            } else {
                // Older platforms animate the parent's reveal radius instead
                PropertyAnimation animator = PropertyAnimation.create(layout, RevealLayout.REVEAL_RADIUS, new float[]{startRadius, endRadius});
                animator.addListener(createListener(layout));
                animation = new WeakAnimatorAdapter(animator, layout);
            }

            return animation;
        }
    }

    /**
     * Every callback is empty, so a subclass overrides only the events it cares about.
     */
    static class EmptyAnimationListener implements PreLollipopAnimation.AnimationListener {
        EmptyAnimationListener() {
        }

        @Override
        public void onStart(PreLollipopAnimation animation) {
        }

        @Override
        public void onEnd(PreLollipopAnimation animation) {
        }

        @Override
        public void onCancel(PreLollipopAnimation animation) {
        }
    }
}
