/*
 * Starts a separate java process from the stubs folder and waits until something listens on local
 * port 80. It then builds MainActivity and, for each tab, settles the screen, prints every visible
 * text and writes the window as a PNG under target/. The child process is destroyed in finally, so
 * it ends with the run even when a step fails.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

/**
 * Starts the app under Robolectric, its host here, as the host would: not a test, and left out by
 * the test command. It starts the catalog stand-in from stubs/, builds and resumes MainActivity,
 * and for each tab prints the texts on the screen and saves a picture of the window under target/.
 * Run: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // inheritIO sends the child's output to this run's own console.
        Process catalog = new ProcessBuilder("java", "stubs/CatalogServer.java", "stubs/catalog.json").inheritIO().start();
        try {
            waitForCatalog();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
            for (int tab = 0; tab < 2; tab++) {
                tabHost.setCurrentTab(tab);
                for (int i = 0; i < 4; i++) {
                    // Four settle passes run before the screen is read, so work set off by the tab
                    // switch has passes in which to finish.
                    Screen.settle();
                }
                View window = activity.getWindow().getDecorView();
                System.out.println("--- screen " + tab + " ---");
                printTexts(window);
                // The bitmap matches the decor view's laid-out size. Native graphics mode makes
                // draw paint real pixels into it.
                Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(picture));
                File file = new File("target/screen-" + tab + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + file);
            }
        } finally {
            catalog.destroy();
        }
    }

    private static void waitForCatalog() throws InterruptedException {
        // Tries up to 100 times, 100 ms apart, for about ten seconds in all. If nothing answers it
        // still returns, and the launch goes on.
        for (int i = 0; i < 100; i++) {
            // Only whether the connection succeeds matters; the try block closes the socket at
            // once.
            try (Socket ignored = new Socket("127.0.0.1", 80)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only shown words are printed, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
