/*
 * Backs a sticker grid with drawables from a list, one cell each, in list order.
 */
package ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.util.ArrayList;

/**
 * Sticker grid: one cell per drawable of the list, in order.
 */
public class StickerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Drawable> drawables;

    public StickerAdapter(Context context, ArrayList<Drawable> drawables) {
        this.inflater = LayoutInflater.from(context);
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public Object getItem(int position) {
        return drawables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid passes one and inflates only when none is given.
        // Either way the image is set fresh, so a reused cell never keeps its old sticker.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.ivSticker)).setImageDrawable(drawables.get(position));
        return convertView;
    }
}
