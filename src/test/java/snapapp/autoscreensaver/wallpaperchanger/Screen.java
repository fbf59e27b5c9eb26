/*
 * Starts MainActivity under Robolectric the way the host does, switches its tab host to the tab a
 * test asks for, and runs queued main-thread and background work before handing the activity back.
 * The two constants are the tab indexes given to setCurrentTab. withText then searches the settled
 * view tree for a visible label to click or check.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app started as the host starts it, and what the tests look for on its screen. */
final class Screen {
    static final int IMAGES = 0;
    static final int SETTINGS = 1;

    private Screen() {
    }

    static MainActivity start(int tab) {
        return open(tab).get();
    }

    /** As start, with the controller that takes the activity through its life. */
    static ActivityController<MainActivity> open(int tab) {
        // setup() takes the activity through create, start, resume and visible, so the tab host
        // exists before findViewById looks for it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        settle();
        return controller;
    }

    /** Lets background work (AsyncTask, Glide) finish and the main thread take its results. */
    static void settle() {
        // One idle doesn't catch work that another thread posts back later. Ten rounds of idle and
        // a 50 ms sleep give that work about half a second, and the last idle takes whatever
        // arrived during the final sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of cutting the wait short unnoticed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view showing exactly this text, or null. */
    static View withText(View view, String text) {
        // A hidden or gone group hides its whole subtree, so nothing under it is searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth first in child order, so the first match found is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
