/*
 * Decides when to show a dialog asking the user to rate the app and records the answer in shared
 * preferences. showRateDialogIfNeeded stores the package name the rate button later needs and
 * clears the first-launch flag. It shows the dialog when the user hasn't opted out and the
 * threshold has passed since the last showing. Rate now and No thanks both set the don't-show
 * flag, while Remind me later only dismisses, leaving the timestamp to govern the next check.
 */
package allaren;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateAppHelper {
    /**
     * Compared against millisecond timestamps, so 2 means 2 ms, and any later launch passes the
     * check.
     */
    private static long launchThreshold = 2L;
    private static String dontShowKey = "dont_show_pref";
    private static String firstLaunchKey = "first_launch_pref";
    private static String appName = "Auto Wallpaper";
    /**
     * Set only by showRateDialogIfNeeded, so that call must come before RateNowListener builds its
     * store link.
     */
    private static String packageName = "";
    private static String lastLaunchKey = "last_launch_pref";

    public RateAppHelper() {
    }

    /**
     * All preferences live in a private file named after the package. commit() writes
     * synchronously.
     */
    public static void saveLastLaunch(Context activity, long time) {
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putLong(lastLaunchKey, time).commit();
    }

    public static void saveDontShow(Context activity, boolean flag) {
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(dontShowKey, flag).commit();
    }

    public static boolean isDontShow(Context activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean(dontShowKey, false);
    }

    public static void saveFirstLaunch(Context activity, boolean flag) {
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(firstLaunchKey, flag).commit();
    }

    public static boolean isFirstLaunch(Context activity) {
        // Defaults to true until saveFirstLaunch writes false.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean(firstLaunchKey, true);
    }

    public static long getLastLaunch(Context activity) {
        // Defaults to 0, so the first check always passes and shows the dialog unless don't-show
        // is set.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getLong(lastLaunchKey, 0L);
    }

    public static void showRateDialogIfNeeded(Context context) {
        packageName = context.getPackageName();

        // The flag is cleared here but is not consulted by the showing decision below.
        if(isFirstLaunch(context)) {
            saveFirstLaunch(context, false);
        }

        // Worked case: last saved at 1,000 ms and now is 1,005 ms; 1,005 >= 1,002, so the time is
        // saved and the dialog shown.
        if(!isDontShow(context) && System.currentTimeMillis() >= getLastLaunch(context) + launchThreshold) {
            // The timestamp is saved before showing, so even Remind me later restarts the wait.
            saveLastLaunch(context, System.currentTimeMillis());
            showRateDialog(context);
        }

    }

    public static void showRateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate " + appName);
        LinearLayout linearLayout = new LinearLayout(context);
        // Padding values are in pixels.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(8, 8, 8, 8);
        TextView textView = new TextView(context);
        textView.setText("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");
        // The width is in pixels, like the padding.
        textView.setWidth(320);
        textView.setPadding(8, 8, 8, 8);
        textView.setTextColor(Color.parseColor("#000000"));
        linearLayout.addView(textView);
        final Button btnRate = new Button(context);
        btnRate.setText("Rate Now");
        btnRate.setOnClickListener(new RateNowListener(context, dialog));
        linearLayout.addView(btnRate);
        final Button btnNo = new Button(context);
        btnNo.setText("No thanks");
        btnNo.setOnClickListener(new NoThanksListener(context, dialog));
        linearLayout.addView(btnNo);
        final Button btnRemindMeLater = new Button(context);
        btnRemindMeLater.setText("Remind me later");
        btnRemindMeLater.setOnClickListener(new RemindLaterListener(dialog));
        linearLayout.addView(btnRemindMeLater);
        dialog.setContentView(linearLayout);
        dialog.show();
    }

    /**
     * Only dismisses; the last-launch time saved when the dialog opened decides the next showing.
     */
    static class RemindLaterListener implements View.OnClickListener {
        private final Dialog dialog;

        RemindLaterListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }

    static class NoThanksListener implements View.OnClickListener {
        private final Context context;
        private final Dialog dialog;

        NoThanksListener(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            RateAppHelper.saveDontShow(this.context, true);
            this.dialog.dismiss();
        }
    }

    static class RateNowListener implements View.OnClickListener {
        private final Context context;
        private final Dialog dialog;

        RateNowListener(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // The opt-out is saved first, so it holds whatever happens with the store intent.
            RateAppHelper.saveDontShow(this.context, true);
            try {
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RateAppHelper.packageName)));
                this.dialog.dismiss();
            } catch (ActivityNotFoundException e) {
                // No store app installed: fall back to the web page
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + RateAppHelper.packageName)));
                this.dialog.dismiss();
            }
        }

    }
}
