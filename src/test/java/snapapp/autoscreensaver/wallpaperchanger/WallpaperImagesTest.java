/*
 * Robolectric tests of the images tab: adding images by picking a folder and then images in
 * GalleryActivity, and removing them in action mode. A test ContentProvider registered under
 * MediaStore.AUTHORITY serves as the media store. It answers every query with one path column
 * taken from a static list, and the app builds its folder list from those rows. addImages takes
 * one pick from the + button through the folder dialog and the gallery back into the activity's
 * result handling. The tests then check the grid, the count label, and the image_0 to
 * image_(count-1) preferences.
 */
package snapapp.autoscreensaver.wallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import allaren.GalleryActivity;
import allaren.GalleryAdapter;
import allaren.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class WallpaperImagesTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0);

    /** The host's media store: one row for each image that the test puts in it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test fills and reads them without a handle on the provider instance
         * Robolectric creates.
         */
        static final List<String> images = new ArrayList<>();
        /**
         * Keeps every cursor handed out, so the test can check at its end that the app closed each
         * one.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor holds only the DATA (file path) column, whatever projection, selection or
            // sort was asked for. Rows come in the order they were added.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String image : images) {
                cursor.addRow(new Object[]{image});
            }
            handedOut.add(cursor);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addImagesFromAPickedFolder() throws Exception {
        // There are three image files and a text file, but the media store lists only a.jpg and
        // c.jpg. The folder still shows 3 and the gallery offers 3, so those counts come from the
        // image files on disk, not from the media rows.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Holiday");
        folder.mkdirs();
        for (String name : new String[]{"a.jpg", "b.png", "c.jpg", "notes.txt"}) {
            new FileOutputStream(new File(folder, name)).close();
        }
        MediaStoreProvider.images.clear();
        MediaStoreProvider.images.add(new File(folder, "a.jpg").getPath());
        MediaStoreProvider.images.add(new File(folder, "c.jpg").getPath());
        // Registers the provider under the media store's authority, so the app's MediaStore
        // queries reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);

        ActivityController<MainActivity> controller = Screen.open(Screen.IMAGES);
        MainActivity activity = controller.get();
        // Gallery positions 0 and 2 are a.jpg and c.jpg, saved below as image_0 and image_1.
        addImages(activity, 0, 2);
        // the folder list stays open after a pick; back there goes up to the parent folder
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        folders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The dialog now shows the path of DCIM, the folder that holds Holiday.
        assertNotNull(Screen.withText(folders.getWindow().getDecorView(), folder.getParent()));
        GridView grid = (GridView) activity.findViewById(R.id.gvImages);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Wallpaper images (2)", ((TextView) activity.findViewById(R.id.SelWallpaper)).getText().toString());
        assertEquals(new File(folder, "a.jpg").getPath(), prefs.getString("image_0", null));
        assertEquals(new File(folder, "c.jpg").getPath(), prefs.getString("image_1", null));

        // a second pick is appended after the images already there
        addImages(activity, 1);
        assertEquals(3, prefs.getInt(PrefKeys.IMAGE_COUNT, 0));
        // b.png is gallery position 1 and takes index 2, the first free key.
        assertEquals(new File(folder, "b.png").getPath(), prefs.getString("image_2", null));
        assertEquals(3, grid.getAdapter().getCount());

        // the screen is made again (turned) while a pick is being saved
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on this executor and run only at runAll, so the save is still
        // pending while the activity is made again.
        ShadowPausedAsyncTask.overrideExecutor(background);
        addImages(activity, 2);
        controller.recreate();
        // The save finishes after recreation and must still reach preferences as image_3, with the
        // count at 4, though the activity that started it is gone.
        background.runAll();
        Screen.settle();
        assertEquals(4, prefs.getInt(PrefKeys.IMAGE_COUNT, 0));
        assertEquals(new File(folder, "c.jpg").getPath(), prefs.getString("image_3", null));

        // from a folder outside the storage root, back climbs to the top of the file system and stays there
        File elsewhere = Files.createTempDirectory("elsewhere").toFile();
        // A path in a second folder gives the folder dialog another row, which the click below
        // picks as item 1.
        MediaStoreProvider.images.add(new File(elsewhere, "d.jpg").getPath());
        controller.get().findViewById(R.id.fab).performClick();
        folders = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(folders).clickOnItem(1);
        // Twenty presses are more than the temp folder's depth, so the walk reaches / and the
        // extra presses leave it there.
        for (int i = 0; i < 20; i++) {
            folders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertNotNull(Screen.withText(folders.getWindow().getDecorView(), "/"));
        // Every cursor the app got from the provider in any of the queries above must have been
        // closed.
        for (Cursor cursor : MediaStoreProvider.handedOut) {
            assertTrue(cursor.isClosed());
        }
    }

    /** Picks the folder with +, selects the given images in the app's picker and hands its result back. */
    private static void addImages(MainActivity activity, int... positions) {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        // Only Holiday is listed, counting its 3 image files; the text file isn't counted.
        assertEquals(1, folders.getListView().getAdapter().getCount());
        assertEquals("/Holiday (3)", folders.getListView().getAdapter().getItem(0));
        shadowOf(folders).clickOnItem(0);

        // The app starts the picker for a result. The package manager resolves the intent to check
        // that it targets GalleryActivity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(),
                activity.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        // Robolectric doesn't run the started activity, so the gallery is built by hand. It gets a
        // copy of the intent, which keeps pick as it was sent for receiveResult below.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(pick)).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gvGallery);
        assertEquals(3, grid.getAdapter().getCount());
        for (int position : positions) {
            // performItemClick reaches the grid's item click listener as a tap would, toggling
            // that image's selection.
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        gallery.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Hands the gallery's result to the activity as the reply to pick, as when the picker
        // closes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        Screen.settle();
    }

    @Test
    public void removeSelectedImagesInActionMode() {
        // Three stored images fill grid positions 0 to 2.
        prefs.edit().putInt(PrefKeys.IMAGE_COUNT, 3)
                .putString("image_0", "/pics/a.jpg").putString("image_1", "/pics/b.jpg").putString("image_2", "/pics/c.jpg")
                .commit();
        MainActivity activity = Screen.start(Screen.IMAGES);
        View decor = activity.getWindow().getDecorView();
        GridView grid = (GridView) activity.findViewById(R.id.gvImages);
        GalleryAdapter adapter = (GalleryAdapter) grid.getAdapter();

        // imgDelete starts action mode. settle lets its Delete and Select all items appear in the
        // decor view, where withText finds them.
        activity.findViewById(R.id.imgDelete).performClick();
        Screen.settle();
        Screen.withText(decor, "Delete").performClick();
        // Delete with nothing selected removes nothing and only shows the select-one toast.
        assertEquals(activity.getString(R.string.selctoneimg), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.imgDelete).performClick();
        Screen.settle();
        // After one item is selected, Select all selects all 3, and a second press clears them
        // all, so the button toggles rather than adds.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Screen.withText(decor, "Select all").performClick();
        assertEquals(3, adapter.getSelectedItems().size());
        Screen.withText(decor, "Select all").performClick();
        assertEquals(0, adapter.getSelectedItems().size());
        Screen.settle();
        // Only b.jpg is removed. The two left are renumbered without a gap, so c.jpg moves from
        // image_2 to image_1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Screen.withText(decor, "Delete").performClick();

        assertEquals(2, prefs.getInt(PrefKeys.IMAGE_COUNT, 0));
        assertEquals("/pics/a.jpg", prefs.getString("image_0", null));
        assertEquals("/pics/c.jpg", prefs.getString("image_1", null));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Wallpaper images (2)", ((TextView) activity.findViewById(R.id.SelWallpaper)).getText().toString());
    }
}
