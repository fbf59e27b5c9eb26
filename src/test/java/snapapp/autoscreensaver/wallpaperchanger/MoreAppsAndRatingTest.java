/*
 * Robolectric tests of the settings tab's catalog grid, its store links and the rate prompt. The
 * catalog tests either serve JSON from a local HttpServer on port 80 at /admin/Api or leave that
 * port closed, then wait for the grid to get an adapter. The store tests read the intents that the
 * activity starts. The rate test takes the intent MainActivity starts for PerDay and opens it
 * again and again, checking which buttons stop the prompt for good.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import allaren.RateAppHelper;
import snapapp.autoscreensaver.wallpaperchanger.Model.Actors;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsAndRatingTest {
    /**
     * The store address that the rate link opens for this app's package.
     */
    private static final String STORE = "market://details?id=snapapp.autoscreensaver.wallpaperchanger";

    private static String entry(String name, String arrangeId) {
        // Each entry's store link ends in the hash code of its name, so the started intent shows
        // which entry was tapped.
        return "{\"at_app_name\":\"" + name + "\",\"at_store_link\":\"market://details?id=" + name.hashCode()
                + "\",\"at_arrange_id\":\"" + arrangeId + "\",\"at_attachment\":\"http://127.0.0.1:9/icon.png\"}";
    }

    /** The more-apps grid once the catalog load has ended. */
    private static GridView loadedApps(MainActivity activity) {
        GridView apps = (GridView) activity.findViewById(R.id.application);
        // Settles up to 40 times until the grid has an adapter, whether the load brought entries
        // or none.
        for (int i = 0; i < 40 && apps.getAdapter() == null; i++) {
            Screen.settle();
        }
        return apps;
    }

    @Test
    public void moreAppsShowsTheCatalogInOrderWithoutThisApp() throws Exception {
        // Three entries with arrange ids 3, 1 and 2. The test expects Auto Wallpaper to be left
        // out and the others sorted by id: Photo Frames (2), then Night Clock (3).
        final byte[] catalog = ("{\"attend\":[" + entry("Night Clock", "3") + "," + entry("Auto Wallpaper", "1") + ","
                + entry("Photo Frames", "2") + "]}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/admin/Api", exchange -> {
            exchange.sendResponseHeaders(200, catalog.length);
            exchange.getResponseBody().write(catalog);
            exchange.close();
        });
        server.start();
        try {
            ActivityController<MainActivity> controller = Screen.open(Screen.SETTINGS);
            MainActivity activity = controller.get();
            GridView apps = loadedApps(activity);
            assertEquals(2, apps.getAdapter().getCount());
            assertEquals("Photo Frames", ((Actors) apps.getAdapter().getItem(0)).getName());
            assertEquals("Night Clock", ((Actors) apps.getAdapter().getItem(1)).getName());
            Screen.settle();
            // Clicks position 1, which is Night Clock, so the started intent must be a VIEW of
            // that entry's link.
            apps.performItemClick(apps.getChildAt(1), 1, 1);
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + "Night Clock".hashCode(), store.getDataString());

            // back on the screen, the catalog takes the place of the first load
            PausedExecutorService background = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(background);
            // A pause and resume starts a new load. After it runs, the grid still holds two
            // entries, so the new result replaced the old one rather than being added to it.
            controller.pause().resume();
            background.runAll();
            Screen.settle();
            assertEquals(2, apps.getAdapter().getCount());

            // left before the catalog answers
            controller.pause().resume();
            // The load started by this resume finishes only after the activity is destroyed; the
            // test passes if that late result is handled without an error.
            controller.pause().stop().destroy();
            background.runAll();
            Screen.settle();
        } finally {
            // stop(0) frees the port at once for the other tests.
            server.stop(0);
        }
    }

    @Test
    public void moreAppsIsEmptyWithTheServerDown() {
        // With nothing on the port the load still ends, and the grid gets an empty adapter rather
        // than none.
        MainActivity activity = Screen.start(Screen.SETTINGS);
        GridView apps = loadedApps(activity);
        assertEquals(0, apps.getAdapter().getCount());
    }

    @Test
    public void storeLinksFallBackToTheWebPage() {
        MainActivity activity = Screen.start(Screen.SETTINGS);
        activity.findViewById(R.id.tvrateus).performClick();
        // tvrateus opens this app's store page, and tvmore opens the publisher search.
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.tvmore).performClick();
        assertEquals("market://search?q=pub:Example+Publisher", shadowOf(activity).getNextStartedActivity().getDataString());

        // with no store app, only a browser answers
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "example.browser";
        browser.activityInfo.name = "example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        activity.findViewById(R.id.tvrateus).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Opens the prompt activity as the app's start asks for it; returns the prompt, or null if none shows. */
    private static Dialog openPrompt(Intent perDay) {
        // Each open starts one second later on the simulated clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ActivityController<PerDay> controller = Robolectric.buildActivity(PerDay.class, perDay).create().start().resume().visible();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // No dialog showing means the helper chose not to prompt, and the activity must then
        // finish on its first focus.
        if (prompt == null || !prompt.isShowing()) {
            // Simulates the window gaining focus, which PerDay answers by finishing.
            controller.windowFocusChanged(true);
            assertTrue(controller.get().isFinishing());
            return null;
        }
        return prompt;
    }

    private static void press(Dialog prompt, String button) {
        Screen.withText(prompt.getWindow().getDecorView(), button).performClick();
        // Every button must close the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void ratePromptOnStartUntilOptedOut() {
        MainActivity activity = Screen.start(Screen.IMAGES);
        // Starting the images screen must start PerDay, and that intent is reused for each open
        // below.
        Intent perDay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerDay.class.getName(), perDay.getComponent().getClassName());

        // Remind me later leaves the opt-out off, so the next open shows the prompt again.
        press(openPrompt(perDay), "Remind me later");
        assertFalse(RateAppHelper.isDontShow(activity));

        Dialog prompt = openPrompt(perDay);
        // Rate Now sets the opt-out and starts the store intent, which the test then reads from
        // the application's shadow.
        press(prompt, "Rate Now");
        assertTrue(RateAppHelper.isDontShow(activity));
        assertEquals(STORE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Once the user has opted out, no prompt shows.
        assertEquals(null, openPrompt(perDay));

        // Clearing the opt-out brings the prompt back, and No thanks sets the opt-out again.
        RateAppHelper.saveDontShow(activity, false);
        press(openPrompt(perDay), "No thanks");
        assertTrue(RateAppHelper.isDontShow(activity));
        assertEquals(null, openPrompt(perDay));
    }
}
