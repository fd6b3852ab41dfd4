/*
 * Shows color swatches in a RecyclerView and marks one of them with a tick. Binding fills each
 * row's image view with the color from its ColorItem and shows the tick only at selectedPosition.
 * A click reports the row index to the ColorClickListener, stores it in selectedPosition and
 * rebinds every row, so the old tick hides and the new one appears. The list passed to the
 * constructor is kept by reference, not copied, so later changes to it show after a notify call.
 */
package app.editor.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ColorItem> colors;
    private LayoutInflater inflater;
    private ColorClickListener listener;
    private Context context;
    /**
     * Index of the ticked row, where -1 ticks nothing. The field is public, so a caller that
     * writes it must also call a notify method before the tick moves.
     */
    public int selectedPosition = -1;

    public ColorAdapter(ArrayList<ColorItem> colors, Context context, ColorClickListener listener){
        this.colors = colors;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ColorItem item = colors.get(position);
        ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
        // A null entry is skipped, so no color, tick or click listener is set on that row.
        if (item != null){
            if (selectedPosition == position){
                colorViewHolder.tickView.setVisibility(View.VISIBLE);
            } else {
                colorViewHolder.tickView.setVisibility(View.GONE);
            }
            // getColorRes returns a color resource id, so it is first turned into a color value
            // through the context's resources.
            colorViewHolder.colorView.setBackgroundColor(context.getResources().getColor(item.getColorRes()));
            colorViewHolder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before selectedPosition changes, so during the callback
                    // the field still holds the previous choice. The position was captured at bind
                    // time, and the full rebind below refreshes it.
                    listener.onColorClick(v, position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_color_text,parent,false);
        ColorViewHolder viewHolder = new ColorViewHolder(view);
        return viewHolder;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorView, tickView;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.img_color_text);
            tickView = (ImageView) itemView.findViewById(R.id.imgTickColor);
        }
    }
    /**
     * Receives the clicked swatch view and its index in the list given to the adapter.
     */
    public interface ColorClickListener {
         void onColorClick(View view, int position);
    }
}
