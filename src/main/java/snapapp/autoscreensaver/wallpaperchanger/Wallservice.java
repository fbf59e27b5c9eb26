/*
 * A started service that, once per period, sets the wallpaper to the image stored under "image_"
 * plus the next index. onStartCommand reads INTERVAL and TIME_UNIT, cancels any pending change and
 * schedules the first one. The change Runnable then posts itself again with the same period. The
 * next index and the period live in the service, so the order carries on across new start commands
 * but starts over when the service is recreated.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

import allaren.PrefKeys;

/**
 * Sets the next saved image as the wallpaper every INTERVAL × TIME_UNIT, in order and round again.
 */
public class Wallservice extends Service {
    /** The length of each of PrefKeys.TIME_UNITS, in milliseconds. */
    private static final long[] UNIT_MILLIS = {60000L, 3600000L, 86400000L};

    /**
     * The Handler is made when the service is built, on the main thread, so every change runs
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * Index of the next image to show; it is wrapped by the image count before each use.
     */
    private int next = 0;
    private long period;

    private final Runnable change = new Runnable() {
        @Override
        public void run() {
            changeWallpaper();
            handler.postDelayed(this, period);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        // Removing the pending change first keeps a second start command from leaving two
        // schedules running.
        handler.removeCallbacks(change);
        if (prefs.getInt(PrefKeys.IMAGE_COUNT, 0) == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // An interval below 1 counts as 1. For example, interval 3 with unit 1 gives 3 × 3600000 =
        // 10800000 ms. The first change comes one period after the start, not at once.
        period = Math.max(1, prefs.getInt(PrefKeys.INTERVAL, 1)) * UNIT_MILLIS[prefs.getInt(PrefKeys.TIME_UNIT, 0)];
        handler.postDelayed(change, period);
        return START_STICKY;
    }

    private void changeWallpaper() {
        SharedPreferences prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        int count = prefs.getInt(PrefKeys.IMAGE_COUNT, 0);
        if (count == 0) {
            stopSelf();
            return;
        }
        // Taking the modulo with the current count keeps the index in range after images are
        // removed; for example, next 5 with 3 images shows image_2.
        next = next % count;
        String path = prefs.getString("image_" + next, null);
        next++;
        try {
            WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeFile(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending change so that it cannot run after the service is gone.
        handler.removeCallbacks(change);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started; binding gives no interface.
        return null;
    }
}
