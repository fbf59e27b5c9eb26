/*
 * Backs a list of image thumbnails: each row shows an item's path loaded through Glide and, in
 * multi-select mode, a selection mark. Selection state lives on the GalleryItem objects.
 * toggleSelection, selectAll, isAllSelected and getSelectedItems all read or write the same flags
 * that getView shows.
 */
package allaren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import snapapp.autoscreensaver.wallpaperchanger.R;

public class GalleryAdapter extends BaseAdapter {

    private Context context;

    /**
     * Read when a row is first inflated and when binding; changing it triggers no
     * notifyDataSetChanged, and recycled rows keep the mark visibility they were inflated with.
     */
    private boolean multiSelect;

    private LayoutInflater inflater;
    private ArrayList<GalleryItem> items;



    public GalleryAdapter(Context context) {
        items = new ArrayList<GalleryItem>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public GalleryItem getItemAt(int position) {


        return items.get(position);
    }


    /**
     * v must be a row returned by getView, since its tag is read as a ViewHolder; the mark is
     * updated directly without a full notify.
     */
    public  void toggleSelection(View v, int pos)
    {
        items.get(pos).selected = !items.get(pos).selected;
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.selectionMark.setSelected(items.get(pos).selected);

    }

    /**
     * Removes by equals, which GalleryItem doesn't override, so only the same instance is removed;
     * no notify follows.
     */
    public  void removeItem(GalleryItem item)
    {
        items.remove(item);
    }

    public void setItems(ArrayList<GalleryItem> newItems) {

        try
        {

            // Clears first, so if addAll throws, for example on a null list, the adapter is left
            // empty and a toast shows the message; the notify below still runs.
            items.clear();
            items.addAll(newItems);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Unxpected Error again " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        notifyDataSetChanged();
    }

    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public boolean isAllSelected()
    {
        // An empty list returns true, since no item fails the check.
        for(int i = 0; i < items.size(); i++)
        {
            if(!items.get(i).selected) return false;
        }

        return true;
    }

    public ArrayList<GalleryItem> getSelectedItems()
    {
        // Selected items come back in adapter order as the same objects, not copies.
        ArrayList<GalleryItem> selItems = new ArrayList<>();
        for(int i = 0; i < items.size(); i++)
        {
            if(items.get(i).selected)
            {
                selItems.add(items.get(i));
            }
        }

        return selItems;
    }


    public  void selectAll(boolean selected)
    {
        for(int i = 0; i < items.size(); i++)
        {
            items.get(i).selected = selected;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the layout params of the layout's root are not applied.
            convertView = inflater.inflate(R.layout.gallery_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.selectionMark= (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);

            if(multiSelect) {
                holder.selectionMark.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.selectionMark.setVisibility(View.GONE);
                holder.selectionMark.setImageBitmap(null);
            }


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {


           Glide.with(context).load("file://" + items.get(position).path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().placeholder(R.drawable.no_media)
                    .into(holder.thumbnail);
            if(multiSelect) {
               holder.selectionMark.setSelected(items.get(position).selected);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            Toast.makeText(context, "Unxpected Error again " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }



        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }


    public class ViewHolder {
        ImageView thumbnail;
        ImageView selectionMark;
    }
}
