/*
 * Lists the .jpg and .png files of the folder named by the "path" extra in a multi-select grid and
 * returns the picked paths. onCreate builds the adapter first and fills it with one GalleryItem
 * per file, in path order. It then sends grid taps to toggleSelection and lets the done button
 * turn the adapter's selection into the result. The adapter is the only shared state: the grid and
 * both listeners read and change it.
 */
package allaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import snapapp.autoscreensaver.wallpaperchanger.R;

/**
 * The image picker that answers luminous.ACTION_MULTIPLE_PICK: shows the .jpg and .png images of
 * the folder in the "path" extra, and returns the selected ones' paths in "all_path".
 */
public class GalleryActivity extends Activity {
    /**
     * The one adapter that the grid shows and both click listeners use; it is set in onCreate
     * before any listener can fire.
     */
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        adapter = new GalleryAdapter(this);
        adapter.setMultiSelect(true);
        GridView gridView = (GridView) findViewById(R.id.gvGallery);
        gridView.setAdapter(adapter);

        // listFiles gives null when the path is not a readable folder, hence the check below.
        // endsWith is case-sensitive, so a name ending in ".JPG" is left out.
        File[] files = new File(getIntent().getStringExtra("path")).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg") || name.endsWith(".png");
            }
        });
        ArrayList<GalleryItem> items = new ArrayList<>();
        if (files != null) {
            // Files sort by their abstract path, so the grid shows the folder's images in name
            // order; for example a.png comes before b.jpg.
            Arrays.sort(files);
            for (File file : files) {
                GalleryItem item = new GalleryItem();
                item.path = file.getAbsolutePath();
                items.add(item);
            }
        }
        adapter.setItems(items);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is the index into the list given to setItems, so it names the same
                // GalleryItem that was built above.
                adapter.toggleSelection(v, position);
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result keeps the adapter's selection order. With nothing selected the array
                // is empty and the result is still RESULT_OK.
                ArrayList<GalleryItem> selected = adapter.getSelectedItems();
                String[] allPath = new String[selected.size()];
                for (int i = 0; i < allPath.length; i++) {
                    allPath[i] = selected.get(i).path;
                }
                setResult(RESULT_OK, new Intent().putExtra("all_path", allPath));
                finish();
            }
        });
    }
}
