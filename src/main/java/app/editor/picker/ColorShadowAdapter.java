/*
 * Backs a second color swatch list built on the item_color_text_shadow row layout, with the same
 * tick-on-select behavior as the plain color adapter. Binding paints each row from its ColorItem
 * and shows the tick only at selectedPosition. A click passes the row index to the
 * EffectClickListener, saves it as the new selection and rebinds every row. The list given to the
 * constructor is held by reference, so the caller's later changes appear after a notify call.
 */
package app.editor.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.util.ArrayList;

public class ColorShadowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ColorItem> items;
    private LayoutInflater inflater;
    private ColorShadowAdapter.EffectClickListener listener;
    private Context context;
    /**
     * -1 means no row is ticked. The value changes on each click and may also be written by a
     * caller, who must then call a notify method to redraw the ticks.
     */
    public int selectedPosition = -1;

    public ColorShadowAdapter(ArrayList<ColorItem> items, Context context, ColorShadowAdapter.EffectClickListener listener){
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        final ColorItem colorItem = items.get(position);
        ShadowViewHolder shadowViewHolder = (ShadowViewHolder) holder;
        // Null entries are skipped, so no color, tick or click listener is bound for them.
        if (colorItem != null){
            if (selectedPosition == position){
                shadowViewHolder.tickView.setVisibility(View.VISIBLE);
            } else {
                shadowViewHolder.tickView.setVisibility(View.GONE);
            }
            // The stored value is a color resource id, resolved here into an actual color through
            // the context's resources.
            shadowViewHolder.colorView.setBackgroundColor(context.getResources().getColor(colorItem.getColorRes()));
            shadowViewHolder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, so while it runs selectedPosition still holds
                    // the earlier index. notifyDataSetChanged then rebinds every row, which also
                    // refreshes the position each click handler captured.
                    listener.onEffectClick(v, position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_color_text_shadow,parent,false);
        ShadowViewHolder viewHolder = new ShadowViewHolder(view);
        return viewHolder;
    }

    /**
     * Declared as an inner class rather than a static one, so each holder keeps a reference to its
     * adapter. It looks up the same two view ids as the plain color row.
     */
    public class ShadowViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorView, tickView;
        @SuppressLint("WrongViewCast")
        public ShadowViewHolder( View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.img_color_text);
            tickView = (ImageView) itemView.findViewById(R.id.imgTickColor);
        }
    }
    /**
     * Receives the tapped swatch view and its index in the adapter's list.
     */
    public interface EffectClickListener {
        void onEffectClick(View view, int position);
    }
}
