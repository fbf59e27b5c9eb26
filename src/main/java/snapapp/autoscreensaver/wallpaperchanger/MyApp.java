/*
 * Holds state that all screens share for the app's life. This covers which ad sources are on, both
 * true by default, and an AdRequest and an InterstitialAd, which stay null until they are
 * assigned.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: holds the ad settings and the interstitial shared by the screens.
 */
public class MyApp extends Application {
    public AdConfig adConfig = new AdConfig();
    public AdRequest adRequest;
    public InterstitialAd interstitialAd;

    public static class AdConfig {
        public boolean isGoogle = true;
        public boolean isThird = true;
    }
}
