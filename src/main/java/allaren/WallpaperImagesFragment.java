/*
 * Manages the list of wallpaper image paths, stored in shared preferences as IMAGE_COUNT plus keys
 * image_0 through image_(count-1), and shows them in a grid. New images come from a folder picker
 * followed by an external multiple-pick activity; LoadImagesTask appends the returned paths and
 * rebuilds the list. Deleting uses an action mode with multi-selection, after which the surviving
 * paths are rewritten to consecutive keys. Interstitial ad state lives on the MyApp instance, so
 * it is shared with the rest of the app.
 */
package allaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import snapapp.autoscreensaver.wallpaperchanger.MyApp;
import snapapp.autoscreensaver.wallpaperchanger.PerDay;
import snapapp.autoscreensaver.wallpaperchanger.R;

public class WallpaperImagesFragment extends Fragment {
    Handler handler;
    TextView wallpaperCountText;
    private GridView gridView;
    GalleryAdapter adapter;
    private ImageView deleteButton;
    private ActionMode actionMode;
    View rootView;
    /**
     * The folder chosen last time, used as the starting point of the next browse; empty until a
     * folder has been picked.
     */
    private String pickedPath = "";
    /**
     * 0 means the delete button opens selection mode; 1 means the next tap closes it. onResume
     * sets 1 when there are no images.
     */
    private int selectionMode = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Assigned in onCreateView before loadAd; the ad request and interstitial it holds are shared
     * through the application object.
     */
    private MyApp app = null;


    /**
     * Rebuilt in full from preferences by LoadImagesTask and then handed to the adapter.
     */
    ArrayList<GalleryItem> images = new ArrayList<>();
    ImageLoader imageLoader;
    private Button fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.imagesse, null);
        startActivity(new Intent(getContext(), PerDay.class));
        app = ((MyApp) getActivity().getApplication());
        loadAd();

        this.fab = (Button) rootView.findViewById(R.id.fab);


        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        prefs = getActivity().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        setupImageLoader();
        setupViews();

        int count = prefs.getInt(PrefKeys.IMAGE_COUNT, 0);
        ArrayList<GalleryItem> items = new ArrayList<>();

        // Reads keys image_0 up to count-1 in order; a missing key gives an item with a null path.
        for (int i = 0; i < count; i++) {
            GalleryItem imgs = new GalleryItem();
            imgs.path = prefs.getString("image_" + i, null);
            items.add(imgs);

        }

        adapter.setItems(items);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImages();
            }
        });

        return rootView;
    }

    private void loadAd() {

        // Creates the shared request and ad object only once. It starts a load only when none is
        // in progress or finished, so repeated calls do not send duplicate requests.
        if (app.adConfig.isGoogle) {
            if (app.adConfig.isThird) {
                // Initialize the Google interstitial ad
                if (app.adRequest == null) {
                    app.adRequest = new AdRequest.Builder().build();
                }

                if (app.interstitialAd == null) {
                    app.interstitialAd = new InterstitialAd(getContext());
                    app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
                }
                if (!app.interstitialAd.isLoading() && !app.interstitialAd.isLoaded()) {
                    app.interstitialAd.loadAd(app.adRequest);
                }
            }

        }
    }

    /**
     * Multi selection implementation
     */
    private void toggleSelection(View view, int position) {
        // Opens the action mode when the first item is selected and closes it when the last one is
        // cleared, showing the delete button again. While it is open, the title shows the count,
        // for example "2 selected".
        adapter.toggleSelection(view, position);
        boolean hasCheckedItems = adapter.getSelectedItems().size() > 0;
        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = getActivity().startActionMode(new SelectionActionCallback());
        else if (!hasCheckedItems && actionMode != null) {
            // there no selected items, finish the actionMode
            actionMode.finish();
            deleteButton.setVisibility(ImageView.VISIBLE);
        }


        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()) + " selected");
        }
    }

    private void showInterstitial() {
        if (app.adConfig.isGoogle) {
            if (app.adConfig.isThird) {
                // Initialize the Google interstitial ad
                if (app.adRequest == null) {
                    app.adRequest = new AdRequest.Builder().build();
                }
                if (app.interstitialAd == null) {
                    app.interstitialAd = new InterstitialAd(getContext());
                    app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
                }
                // Shows the ad only if an earlier loadAd has already finished loading it;
                // otherwise nothing appears.
                if (app.interstitialAd.isLoaded()) {
                    app.interstitialAd.show();
                }
            }

        }
    }

    /**
     * Initialize controls
     */
    private void setupViews() {

        handler = new Handler();
        gridView = (GridView) rootView.findViewById(R.id.gvImages);
        deleteButton = (ImageView) rootView.findViewById(R.id.imgDelete);
        gridView.setFastScrollEnabled(true);
        adapter = new GalleryAdapter(getContext());
        adapter.setMultiSelect(false);

        gridView.setAdapter(adapter);

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press hides the delete button, selects the item and switches the adapter
                // to multi-select. Resetting the adapter makes the grid redraw every cell.
                deleteButton.setVisibility(Button.GONE);
                toggleSelection(v, position);
                adapter.setMultiSelect(true);
                gridView.setAdapter(adapter);
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Plain taps change the selection only while the action mode is open.
                if (actionMode != null)
                    toggleSelection(v, position);
            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles selection mode: the first tap opens the action mode, the next
                // one finishes it.
                if (selectionMode == 0) {
                    actionMode = getActivity().startActionMode(new SelectionActionCallback());
                    if (actionMode != null)
                        actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()) + " selected");
                    adapter.setMultiSelect(true);
                    gridView.setAdapter(adapter);
                    selectionMode = 1;
                } else {
                    if (actionMode != null)
                        actionMode.finish();
                    selectionMode = 0;
                }

            }
        });

    }

    private void updateCount() {
        int count = prefs.getInt(PrefKeys.IMAGE_COUNT, 0);
        wallpaperCountText = (TextView) rootView.findViewById(R.id.SelWallpaper);
        // Displays the saved count after the label, for example "<label> (3)".
        wallpaperCountText.setText(getResources().getString(R.string.strWallpaperimage) + " (" + String.valueOf(count) + ")");
    }

    /**
     * Initialize image loader library
     */
    private void setupImageLoader() {
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. The weak memory cache lets the
        // garbage collector reclaim cached bitmaps under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory()
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build())
                .memoryCache(new WeakMemoryCache())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Pick a folder, then open the luminous image picker on it
     */
    private void pickImages() {
        // Two steps: the folder picker's callback stores the folder and launches the multiple-pick
        // activity on it with request code 200, which onActivityResult checks.
        FolderPicker folderPicker = new FolderPicker(this.getContext(), new FolderPicker.FolderSelectionListener() {
            @Override
            public void onFolderSelected(String folderPath) {
                pickedPath = folderPath;
                Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                intent.putExtra("path", pickedPath);
                startActivityForResult(intent, 200);
            }
        });

        folderPicker.browse(pickedPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Luminous image picker path

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen paths under "all_path", and the task appends them to
            // the saved list.
            String[] all_path = data.getStringArrayExtra("all_path");

            // Load the images
            new LoadImagesTask().execute(all_path);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateCount();

        //Based on image count check dislabe or enable
        int count = prefs.getInt(PrefKeys.IMAGE_COUNT, 0);
        // With no images, the delete button is hidden and the feature is forced off, so settings
        // cannot stay enabled with nothing to show.
        if (count == 0) {
            deleteButton.setVisibility(View.GONE);
            selectionMode = 1;
            editor = prefs.edit();
            editor.putBoolean(PrefKeys.ENABLED, false);
            editor.apply();
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            selectionMode = 0;
        }

    }

    class LoadImagesTask extends AsyncTask {


        /**
         * Appends the new paths after the existing ones. For example, with 3 saved and 2 picked,
         * count becomes 5 and keys image_3 and image_4 are written. The full list is then rebuilt
         * from all five keys. This runs on the background thread and refills the shared images
         * list there.
         */
        protected Void saveImagePaths(String... paths) {
            int ini_count = prefs.getInt(PrefKeys.IMAGE_COUNT, 0);
            int count = prefs.getInt(PrefKeys.IMAGE_COUNT, 0) + paths.length;

            // Re-reads the same preferences file through the application context, so the work does
            // not depend on the fragment's activity.
            prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
            editor.putInt(PrefKeys.IMAGE_COUNT, count);
            editor.apply();

            for (int i = ini_count, k = 0; i < count; i++, k++) {
                String path = paths[k];
                editor.putString("image_" + i, path);
                editor.apply();
            }

            images.clear();
            for (int i = 0; i < count; i++) {
                GalleryItem imgs = new GalleryItem();
                imgs.path = prefs.getString("image_" + i, null);
                images.add(imgs);
            }
            return null;
        }

        private LoadImagesTask() {

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread. The isAdded check skips updating views when the fragment has
         * gone; otherwise the grid and count are refreshed and a loaded interstitial is shown.
         */
        protected void onImagesLoaded(final Void result) {

            super.onPostExecute(result);
            if (!isAdded())
                return;
            adapter.setItems(WallpaperImagesFragment.this.images);
            updateCount();
            showInterstitial();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveImagePaths((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onImagesLoaded((Void) o);
        }
    }

    class SelectionActionCallback implements ActionMode.Callback {

        private SelectionActionCallback() {
        }


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.cabmenu_main, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean result = true;
            switch (item.getItemId()) {
                case R.id.action_selectall:
                    // Acts as a toggle: when everything is already selected, this clears the
                    // selection.
                    adapter.selectAll(!adapter.isAllSelected());
                    gridView.setAdapter(adapter);
                    break;
                case R.id.action_delete:
                    // ref counts deleted items; each deletion removes key image_ref and lowers
                    // IMAGE_COUNT by one, never below 0. The loop below then rewrites image_0
                    // onward from the adapter's remaining items. For example, with 5 images and 2
                    // deleted, image_0 and image_1 are removed, count becomes 3, and image_0 to
                    // image_2 receive the three survivors. image_3 and image_4 remain but lie
                    // beyond the count.
                    int ref = 0;
                    ArrayList<GalleryItem> toBeDeleted = adapter.getSelectedItems();

                    if (toBeDeleted.isEmpty()) {
                        Toast.makeText(getContext(), R.string.selctoneimg, Toast.LENGTH_SHORT).show();
                    } else {
                        for (GalleryItem img : toBeDeleted) {
                            if (img.selected) {
                                editor = prefs.edit();
                                editor.remove("image_" + ref);
                                editor.putInt(PrefKeys.IMAGE_COUNT, (prefs.getInt(PrefKeys.IMAGE_COUNT, 0) - 1) < 0 ? 0 : prefs.getInt(PrefKeys.IMAGE_COUNT, 0) - 1);
                                editor.apply();
                                ref = ref + 1;

                                adapter.removeItem(img);
                            }

                        }
                        // updating the id's of images, for maintaining order
                        for (int i = 0; i < adapter.getCount(); i++) {
                            editor.putString("image_" + i, adapter.getItemAt(i).path);
                            editor.apply();
                        }

                        updateCount();
                        adapter.notifyDataSetChanged();
                        gridView.setAdapter(adapter);
                    }
                    // Finishing the mode always leads to onDestroyActionMode, which clears the
                    // selection.
                    mode.finish();
                    break;

                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends. It clears every selection, leaves multi-select and
            // resets actionMode and selectionMode, so the next long press or button tap starts
            // fresh.
            adapter.selectAll(false);
            adapter.setMultiSelect(false);
            gridView.setAdapter(adapter);
            actionMode = null;
            selectionMode = 0;
        }
    }


}
