/*
 * Binds each Actors entry to a row of the given layout. The name goes into tvName, and the image
 * is loaded by Glide into imgIcon. Rows are reused through convertView.
 */
package snapapp.autoscreensaver.wallpaperchanger.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import snapapp.autoscreensaver.wallpaperchanger.R;

/**
 * Shows each catalog entry's icon and name.
 */
public class ActorAdapter extends ArrayAdapter<Actors> {
    private final LayoutInflater inflater;
    private final int resource;

    public ActorAdapter(Context context, int resource, ArrayList<Actors> objects) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list hands over no recycled row. attachToRoot is false because
        // the list adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        Actors actor = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(actor.getName());
        // Glide shows no_media until the image loads, and keeps showing it if the load fails.
        // Loading into a reused ImageView replaces the earlier request for that view.
        Glide.with(getContext()).load(actor.getImage()).placeholder(R.drawable.no_media)
                .into((ImageView) convertView.findViewById(R.id.imgIcon));
        return convertView;
    }
}
