/*
 * Binds string maps, keyed by the ItemKeys names, to list_row views for the free apps dialog,
 * loading each image with Picasso. Each row's listener captures its own map and starts an
 * ACTION_VIEW intent for the link entry; startActivity throws if no installed app handles that
 * link.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonor.asatv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of the free apps dialog: image, title and description. A tap opens the app's link.
 */
public class ItemAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<HashMap<String, String>> items;

    public ItemAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row is reused, and every view and the listener are set again, so nothing
        // from an earlier position stays.
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
        }
        final HashMap<String, String> item = items.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.get(ItemKeys.titleKey));
        ((TextView) row.findViewById(R.id.description)).setText(item.get(ItemKeys.descKey));
        // A missing image key gives a null path, which Picasso treats as no request and shows only
        // the placeholder.
        Picasso.with(activity).load(item.get(ItemKeys.imageKey)).placeholder(R.drawable.tivi50)
                .into((ImageView) row.findViewById(R.id.image));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.get(ItemKeys.linkKey))));
            }
        });
        return row;
    }
}
