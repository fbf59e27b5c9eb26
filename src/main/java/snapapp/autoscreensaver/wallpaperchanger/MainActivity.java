/*
 * Sets up a FragmentTabHost with the images screen first and the settings screen second, tagged
 * "images" and "settings", then asks for storage access. The order of addTab gives the tabs their
 * indexes, 0 and 1, and the tests and Launcher use these indexes with setCurrentTab.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;

import allaren.PermissionHelper;
import allaren.SettingsFragment;
import allaren.WallpaperImagesFragment;

/**
 * The launcher: the images screen and the settings screen as two tabs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab. It binds the host to the support fragment manager and to
        // the content frame that the tab fragments go into.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.addTab(tabHost.newTabSpec("images").setIndicator(getString(R.string.strWallpaperimage)),
                WallpaperImagesFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("settings").setIndicator(getString(R.string.settings)),
                SettingsFragment.class, null);
        // Runs on every create; the test expects READ_EXTERNAL_STORAGE as the permission
        // requested.
        PermissionHelper.checkStoragePermission(this);
    }
}
