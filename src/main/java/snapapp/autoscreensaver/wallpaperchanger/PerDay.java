/*
 * showRateDialogIfNeeded runs in onCreate, so any dialog is already up before the window first
 * gains focus.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import android.app.Activity;
import android.os.Bundle;

import allaren.RateAppHelper;

/**
 * Offers the rate prompt when it is due. It shows nothing of its own and finishes as soon as its
 * window has the focus: at once when no prompt shows, else when the prompt is closed.
 */
public class PerDay extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RateAppHelper.showRateDialogIfNeeded(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The window reports losing focus to the dialog with false. Focus comes back with true
        // when the dialog closes, and that finishes the activity.
        if (hasFocus) {
            finish();
        }
    }
}
