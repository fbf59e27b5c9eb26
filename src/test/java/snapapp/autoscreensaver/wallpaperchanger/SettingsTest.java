/*
 * Robolectric tests of the settings tab and of Wallservice. The tests write preferences directly
 * under PrefKeys keys and drive the tab's seek bar, check boxes and spinner. They then read back
 * preferences, toasts, the shadow application's queues of started and stopped services, and the
 * notification with id 1.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import allaren.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Mode 0 is Context.MODE_PRIVATE, the same file the app reads through PREFS_NAME.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, 0);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Stores images for the app to rotate so that turning it on is accepted; each path sits under
     * image_<index> beside IMAGE_COUNT. commit writes at once, so the next line already sees the
     * images.
     */
    private void saveTwoImages() {
        prefs.edit().putInt(PrefKeys.IMAGE_COUNT, 2)
                .putString("image_0", "/pics/a.jpg").putString("image_1", "/pics/b.jpg").commit();
    }

    /**
     * A restart is a stop and a start of Wallservice, each read from its own queue. getNext
     * removes the entry it returns, so a later check sees only newer ones.
     */
    private void assertServiceRestarted() {
        assertEquals(Wallservice.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(Wallservice.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    /**
     * Gives null when no notification with id 1 is posted, which is how the tests check that it is
     * off.
     */
    private String notificationText() {
        Notification notification = shadowOf(notifications).getNotification(1);
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    @Test
    public void intervalIsSavedShownAndRestartsTheServiceWhenEnabled() {
        MainActivity activity = Screen.start(Screen.SETTINGS);
        SeekBar interval = (SeekBar) activity.findViewById(R.id.sbTime);
        // Clears the starts made while the screen came up, so the null check below sees only what
        // the seek bar did.
        shadowApp.clearStartedServices();
        // With the switch off, the value is saved and shown but no service starts and no
        // notification appears.
        interval.setProgress(5);
        assertEquals(5, prefs.getInt(PrefKeys.INTERVAL, 0));
        assertEquals("5", ((TextView) activity.findViewById(R.id.txtTime)).getText().toString());
        assertNull(shadowApp.getNextStartedService());
        assertNull(notificationText());

        saveTwoImages();
        ((CheckBox) activity.findViewById(R.id.swEnable)).setChecked(true);
        shadowApp.clearStartedServices();
        interval.setProgress(6);
        assertServiceRestarted();

        // The listener is called by hand because setProgress ends no touch. Once the touch ends, 0
        // is raised to 1, both on the bar and in the saved interval.
        interval.setProgress(0);
        shadowOf(interval).getOnSeekBarChangeListener().onStopTrackingTouch(interval);
        assertEquals(1, interval.getProgress());
        assertEquals(1, prefs.getInt(PrefKeys.INTERVAL, 0));
    }

    @Test
    public void enableNeedsImagesAndStartsOrStopsTheService() {
        MainActivity activity = Screen.start(Screen.SETTINGS);
        CheckBox enable = (CheckBox) activity.findViewById(R.id.swEnable);
        CheckBox notify = (CheckBox) activity.findViewById(R.id.notifEnable);
        shadowApp.clearStartedServices();
        // With no images stored, the box springs back unchecked, a toast asks for an image, and
        // the service is stopped rather than started.
        enable.setChecked(true);
        assertFalse(enable.isChecked());
        assertEquals(activity.getString(R.string.selctoneimg), ShadowToast.getTextOfLatestToast());
        assertEquals(Wallservice.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());

        saveTwoImages();
        enable.setChecked(true);
        assertTrue(prefs.getBoolean(PrefKeys.ENABLED, false));
        assertEquals(Wallservice.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // The notification box follows the switch: it can be used only while changing is on.
        assertTrue(notify.isEnabled());

        enable.setChecked(false);
        assertFalse(prefs.getBoolean(PrefKeys.ENABLED, true));
        assertEquals(Wallservice.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(notify.isEnabled());
    }

    @Test
    public void notificationAndTimeUnitWhileEnabled() {
        saveTwoImages();
        // Stored before start, so the screen comes up with changing on and an interval of 5.
        prefs.edit().putBoolean(PrefKeys.ENABLED, true).putInt(PrefKeys.INTERVAL, 5).commit();
        MainActivity activity = Screen.start(Screen.SETTINGS);
        CheckBox notify = (CheckBox) activity.findViewById(R.id.notifEnable);

        notify.setChecked(true);
        // Time unit 0 reads as Minutes. Selecting index 1 below gives Hours with the same count.
        assertEquals("Wallpaper changes every 5 Minutes (tap to change)", notificationText());
        // Tapping the notification opens MainActivity: the saved intent of its PendingIntent names
        // that class.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        shadowApp.clearStartedServices();
        ((Spinner) activity.findViewById(R.id.spTimeUnit)).setSelection(1);
        // settle lets the spinner's selection reach the app before the unit, the notification text
        // and the restart are checked.
        Screen.settle();
        assertEquals(1, prefs.getInt(PrefKeys.TIME_UNIT, 0));
        assertEquals("Wallpaper changes every 5 Hours (tap to change)", notificationText());
        assertServiceRestarted();

        notify.setChecked(false);
        assertNull(notificationText());
    }

    @Test
    public void serviceSetsTheImagesInTurnEveryPeriod() {
        // With no images stored, the service stops itself at once.
        Wallservice idle = Robolectric.buildService(Wallservice.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(idle).isStoppedBySelf());

        saveTwoImages();
        // An interval of 1 in unit 0, which the notification shows as minutes, means one change
        // per minute.
        prefs.edit().putInt(PrefKeys.INTERVAL, 1).putInt(PrefKeys.TIME_UNIT, 0).commit();
        Robolectric.buildService(Wallservice.class).create().startCommand(0, 1);
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        // The images are set in stored order and then wrap back to the first: after 1, 2 and 3
        // minutes the system wallpaper is a, b and then a again.
        String[] expected = {"/pics/a.jpg", "/pics/b.jpg", "/pics/a.jpg"};
        for (String path : expected) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            // The shadow bitmap records the file it was decoded from, so it names the image that
            // was set.
            assertEquals(path, shadowOf(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromPath());
        }
    }
}
