/*
 * Robolectric tests of the circular reveal. The first test runs createReveal on a child of each
 * reveal layout and checks the order of callbacks. The second checks the error given for any other
 * parent. The third builds the pre-21 path by hand, from PropertyAnimation over REVEAL_RADIUS with
 * the API 18 listener, and checks the running flag, the layer type and the radius before and
 * after. Heard gathers events as text, so their order is checked with one string comparison.
 */
package allaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class CircularRevealTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records each callback as a word, so "start end " means a start and then an end, with no
     * cancel.
     */
    static class Heard implements RevealCallback {
        final StringBuilder events = new StringBuilder();

        @Override
        public void onStart() {
            events.append("start ");
        }

        @Override
        public void onEnd() {
            events.append("end ");
        }

        @Override
        public void onCancel() {
            events.append("cancel ");
        }
    }

    /** Runs the main looper until all is done; Robolectric moves its clock on through each animation. */
    private static long runAnimations() {
        long start = SystemClock.uptimeMillis();
        // idle runs every task that is due, and the paused looper moves the clock to each next
        // scheduled frame. The return value is therefore the simulated time the animations took.
        shadowOf(Looper.getMainLooper()).idle();
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void revealsAViewInARevealLayout() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Both layouts go through the same steps. Each gets a fresh view and becomes the content
        // view, so it is attached and can draw.
        for (ViewGroup layout : new ViewGroup[]{new RevealFrameLayout(activity), new RevealLinearLayout(activity)}) {
            View view = new View(activity);
            layout.addView(view, 100, 100);
            activity.setContentView(layout);
            RevealAnimation reveal = CircularReveal.createReveal(view, 10, 20, 0f, 100f);
            reveal.setDuration(1000);
            reveal.setInterpolator(new LinearInterpolator());
            Heard heard = new Heard();
            reveal.addListener(heard);
            reveal.start();
            // The start is reported during start() itself, before any frame runs.
            assertEquals("start ", heard.events.toString());
            runAnimations();
            assertEquals("start end ", heard.events.toString());
        }
    }

    @Test
    public void refusesAViewInAnyOtherParent() {
        View view = new View(context);
        // A plain FrameLayout parent must be refused with exactly this message.
        new FrameLayout(context).addView(view);
        try {
            CircularReveal.createReveal(view, 0, 0, 0f, 10f);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("View must be inside RevealFrameLayout or RevealLinearLayout.", e.getMessage());
        }
    }

    @Test
    public void olderPathAnimatesTheLayoutsRevealRadius() {
        RevealFrameLayout layout = new RevealFrameLayout(context);
        View view = new View(context);
        layout.addView(view);
        // The request must be added before the animation, so the state knows the target and the
        // starting radius.
        layout.addRequest(new RevealLayout.RevealRequest(10, 20, 0f, 100f, new WeakReference<>(view)));
        PropertyAnimation animator = PropertyAnimation.create(layout, RevealLayout.REVEAL_RADIUS, new float[]{0f, 100f});
        animator.addListener(new RevealLayout.Api18RevealListener(layout));
        RevealAnimation reveal = new WeakAnimatorAdapter(animator, layout);
        reveal.setDuration(200);
        reveal.setInterpolator(new LinearInterpolator());
        Heard heard = new Heard();
        reveal.addListener(heard);

        reveal.start();
        assertTrue(layout.getRevealState().running);
        // The API 18 listener gives the target a hardware layer as soon as the run starts; after
        // the run it must be back to none, the view's type before.
        assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
        assertEquals(0f, RevealLayout.REVEAL_RADIUS.get(layout), 0f);
        long took = runAnimations();
        // A linear run of 200 ms lands between 200 and 300 ms of simulated time, which allows for
        // frame steps.
        assertTrue(took >= 200 && took < 300);
        // At the end the radius is exactly the last value, and both the running flag and the layer
        // have been undone.
        assertEquals(100f, RevealLayout.REVEAL_RADIUS.get(layout), 0f);
        assertFalse(layout.getRevealState().running);
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
        assertEquals("start end ", heard.events.toString());
    }
}
