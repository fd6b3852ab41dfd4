/*
 * Feeds a grid of app cells from three parallel lists: the links list sets the count and the item,
 * and the names and icons lists give each cell's text and image URL. getView reuses or inflates a
 * cell, sets the name and a default icon, then queues the icon download on one background thread.
 * The decoded bitmap comes back to the main thread through a handler. The ImageView's tag, set to
 * the URL before the download is queued, decides whether the bitmap is still wanted when it
 * arrives.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The exit screen's grid of other apps: an icon and a name per app. Index i of the three lists
 * describes the same app. Icons are downloaded on a background thread; until one arrives, or if
 * it can't be loaded, the cell shows a placeholder.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> links;
    private final ArrayList<String> icons;
    private final ArrayList<String> names;
    /**
     * One worker thread, so downloads run one after another in the order the cells were bound.
     */
    private final ExecutorService iconLoader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppGridAdapter(Context context, ArrayList<String> links, ArrayList<String> icons,
                          ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from links, so icons and names must hold at least as many entries, or
        // getView throws on a missing index.
        return links.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        final ImageView icon = (ImageView) convertView.findViewById(R.id.imgAppIcon);
        TextView name = (TextView) convertView.findViewById(R.id.txtAppName);
        name.setText(names.get(position));

        final String url = icons.get(position);
        // Reset before the download so a reused cell doesn't keep the previous app's icon while
        // the new one loads.
        icon.setImageResource(android.R.drawable.sym_def_app_icon);
        // The tag tells a late download whether the cell still shows the same app.
        icon.setTag(url);
        iconLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // If opening or decoding fails, the placeholder stays and nothing is retried.
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the cell was bound to another URL in the meantime, its tag differs
                        // and this bitmap is dropped. The view is touched only here, on the main
                        // thread.
                        if (url.equals(icon.getTag())) {
                            icon.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        return convertView;
    }
}
