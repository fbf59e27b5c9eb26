/*
 * Shows a dialog listing the folders that contain media-store images and reports the folder the
 * user taps. browse resolves a start path, builds the list through loadFolders, and creates the
 * dialog, whose adapter shares the folderNames list; refreshList later refills that same list in
 * place. folderNames and folderPaths are index-aligned, so a tapped row index maps straight to its
 * path. browse must run before navigateUp or refreshList, since they use the title view, adapter
 * and list it creates.
 */
package allaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import snapapp.autoscreensaver.wallpaperchanger.R;

public class FolderPicker {

    private ArrayAdapter<String> adapter = null;
    private String rootPath = "";
    private String currentPath = "";
    private List<String> folderNames = null;
    private Context context;
    /**
     * Rebuilt on each loadFolders call; entry i is the full path of the folder shown at row i of
     * folderNames.
     */
    private List<String> folderPaths = null;
    private TextView titleView;
    private FolderSelectionListener listener = null;

    public FolderPicker(Context ctx, FolderSelectionListener folderSelectionListener) {
        this.context = ctx;
        this.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.listener = folderSelectionListener;

        try {
            // The canonical form lets navigateUp's equals check match the canonical currentPath
            // set by browse; if canonicalising fails, the absolute path is kept.
            this.rootPath = new File(this.rootPath).getCanonicalPath();
        } catch (IOException e) {
        }
    }

    /**
     * Keeps the centred, accent-coloured title view in titleView so refreshList can update it, and
     * gives the adapter the caller's list itself rather than a copy.
     */
    private AlertDialog.Builder createDialogBuilder(String title, List<String> folderNameList, DialogInterface.OnClickListener itemClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        LinearLayout titleWrapper = new LinearLayout(this.context);
        titleWrapper.setOrientation(LinearLayout.VERTICAL);
        this.titleView = new TextView(this.context);
        this.titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.titleView.setTextAppearance(this.context, android.R.style.TextAppearance_Large);
        this.titleView.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setText(title);
        titleWrapper.addView(this.titleView);
        dialogBuilder.setCustomTitle(titleWrapper);
        this.adapter = this.createAdapter(folderNameList);
        // A checked index of -1 starts with no row selected; with single-choice items, tapping a
        // row calls the listener without closing the dialog.
        dialogBuilder.setSingleChoiceItems(this.adapter, -1, itemClickListener);
        // Back and outside touches don't cancel the dialog; only the negative button and the key
        // listener set in browse react.
        dialogBuilder.setCancelable(false);
        return dialogBuilder;
    }

    private ArrayAdapter<String> createAdapter(List<String> folderNameList) {
        return new FolderPicker.FolderAdapter(this.context, android.R.layout.simple_list_item_1, android.R.id.text1, folderNameList);
    }

    /**
     * Moves to the parent until currentPath equals rootPath exactly, or has no parent, and returns
     * false there. loadFolders ignores the path, so only the title changes.
     */
    private boolean navigateUp() {
        if(!this.currentPath.equals(this.rootPath) && new File(this.currentPath).getParent() != null) {
            this.currentPath = (new File(this.currentPath)).getParent();
            this.refreshList();
            return true;
        } else {
            return false;
        }
    }

    // Lists every folder that holds media-store images, labelled with its .jpg/.png count
    private List<String> loadFolders(String path) {
        List<String> folderNameList = new ArrayList<>();
        List<String> folderPathList = new ArrayList<>();
        // With no projection, selection or arguments, every image row on external storage is read,
        // ordered by bucket display name.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor
                    .getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));


            // Strips the file name, so /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
            String folderPath = absolutePathOfImage.substring(0, absolutePathOfImage.lastIndexOf('/'));


            // A linear contains check keeps one entry per folder, however many images the folder
            // holds.
            if (!folderPathList.contains(folderPath)) {

                File dir = new File(folderPath);

                FilenameFilter imgFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {

                        // The suffix match is case-sensitive, so a.JPG or b.jpeg is not counted.
                        if (name.endsWith(".jpg")
                                || name.endsWith(".png"))
                            return true;
                        else
                            return false;
                    }
                };

                String[] images = null;

                // list returns null when the path is not a readable directory, which leaves the
                // count at 0.
                if (dir.list(imgFilter) != null)
                    images = dir.list(imgFilter);

                int countImages = 0;

                if (images != null)
                    countImages = images.length;


                folderPathList.add(folderPath);
                // Keeps the leading slash: /sdcard/DCIM/Camera with 12 matching files becomes the
                // label /Camera (12).
                String folderName = folderPath.substring(folderPath.lastIndexOf('/'));
                folderNameList.add(folderName + " (" + countImages + ")");
            }


        }
        cursor.close();

        // Only the path list is stored on the object; the names are returned for the caller to
        // place.
        this.folderPaths = new ArrayList<>();
        this.folderPaths.addAll(folderPathList);
        return folderNameList;
    }


    /**
     * Mutating folderNames in place matters: the adapter holds that same list, so a new list
     * object would never reach the dialog.
     */
    private void refreshList() {
        this.folderNames.clear();
        this.folderNames.addAll(this.loadFolders(this.currentPath));
        this.titleView.setText(this.currentPath);
        this.adapter.notifyDataSetChanged();
    }

    public void browse(String path) {
        // A missing path or a plain file falls back to the storage root.
        String targetPath = path;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            targetPath = this.rootPath;
        }

        try {
            // If canonicalising throws, the catch below swallows it and no dialog is shown.
            targetPath = new File(targetPath).getCanonicalPath();
            this.currentPath = targetPath;
            this.folderNames = this.loadFolders(this.currentPath);
            AlertDialog.Builder builder = this.createDialogBuilder(this.context.getString(R.string.btn_select_folder), this.folderNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row index doubles as an index into folderPaths, which loadFolders built
                    // in the same order as the names.
                    FolderPicker.this.currentPath = folderPaths.get(which);
                    listener.onFolderSelected(currentPath);

                }
            });
            builder.setNegativeButton(R.string.btncancel, null);
            AlertDialog dialog = builder.create();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key is always consumed, so at the root back does nothing.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        FolderPicker.this.navigateUp();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.setTitle(this.titleView.getText());
            dialog.show();
            // Dialog buttons exist only after show(), so the listener is attached afterwards.
            Button navigateUpBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            navigateUpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FolderPicker.this.navigateUp();
                }
            });
        } catch (IOException e) {
        }

    }

    /**
     * Rows come from the platform's simple_list_item_1 layout; only the height and ellipsizing of
     * each returned TextView are changed.
     */
    class FolderAdapter extends ArrayAdapter<String> {
        FolderAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                // Together with no ellipsizing, long folder names wrap instead of being cut.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setEllipsize(null);
            }

            return view;
        }
    }

    public interface FolderSelectionListener {
        void onFolderSelected(String folder);
    }
}
