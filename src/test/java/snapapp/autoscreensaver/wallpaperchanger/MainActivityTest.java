/*
 * Starts MainActivity under Robolectric with ENABLED stored as true. It checks that the images tab
 * shows first, that the delete control is hidden and ENABLED turned off when no images are saved,
 * that the settings tab appears under its tag after the switch, and that storage permission was
 * requested.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import allaren.PrefKeys;
import allaren.SettingsFragment;
import allaren.WallpaperImagesFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothScreensAndAsksForStorage() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0);
        // commit writes synchronously, so the activity sees true when it starts.
        prefs.edit().putBoolean(PrefKeys.ENABLED, true).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.gvImages));
        // with no images there is nothing to delete, and nothing to change the wallpaper with
        assertEquals(View.GONE, activity.findViewById(R.id.imgDelete).getVisibility());
        // The read's default is true, so false here can only come from a stored false.
        assertFalse(prefs.getBoolean(PrefKeys.ENABLED, true));
        assertEquals(WallpaperImagesFragment.class, activity.getSupportFragmentManager().findFragmentByTag("images").getClass());

        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Switching tabs only queues the fragment transaction; running it now makes the settings
        // views findable.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.findViewById(R.id.sbTime));
        assertEquals(SettingsFragment.class, activity.getSupportFragmentManager().findFragmentByTag("settings").getClass());

        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
