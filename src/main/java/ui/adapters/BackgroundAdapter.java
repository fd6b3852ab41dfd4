/*
 * Shows drawable resources from an array in a RecyclerView, one row each, in array order.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.autocutout.backgroundchanger.R;

/**
 * Background strip: one row per drawable of the array, in order.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

    /**
     * Made once from the constructor's context and reused for every row.
     */
    private final LayoutInflater inflater;
    /**
     * Resource ids, unboxed on bind. The array is kept, not copied, so edits to it show after a
     * notify call.
     */
    private final Integer[] drawables;

    public BackgroundAdapter(Context context, Integer[] drawables) {
        this.inflater = LayoutInflater.from(context);
        this.drawables = drawables;
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundHolder(inflater.inflate(R.layout.item_background, parent, false));
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, int position) {
        holder.imageView.setImageResource(drawables[position]);
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }

    static class BackgroundHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        BackgroundHolder(View itemView) {
            super(itemView);
            // Found once per holder, so binding only swaps the image.
            imageView = (ImageView) itemView.findViewById(R.id.ivBackgroundItem);
        }
    }
}
