/*
 * Names the one SharedPreferences file and its keys, which the service and the tests read.
 * TIME_UNIT stores an index into TIME_UNITS, and Wallservice maps that same index to milliseconds,
 * so both orders must match.
 */
package allaren;

/**
 * The preference file and keys shared by the screens, the service and the notification.
 * Images are kept as "image_0" … "image_{IMAGE_COUNT-1}".
 */
public class PrefKeys {
    public static final String PREFS_NAME = "wallpaper_prefs";
    public static final String IMAGE_COUNT = "image_count";
    public static final String ENABLED = "enabled";
    public static final String INTERVAL = "interval";
    public static final String TIME_UNIT = "time_unit";
    /** The labels of the settings spinner (array time_units), in the same order. */
    public static final String[] TIME_UNITS = {"Minutes", "Hours", "Days"};
}
