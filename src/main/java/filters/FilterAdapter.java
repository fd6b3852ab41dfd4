/*
 * Binds a list of FilterItem to the filter strip's rows and reports taps to a FilterListener. The
 * list is kept as given, not copied, so changes to it show after a notify call.
 */
package filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.util.List;

/**
 * Filter strip: a row per item showing its thumbnail; a tap reports the item's filter.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private final List<FilterItem> items;
    private final FilterListener listener;

    public FilterAdapter(List<FilterItem> items, FilterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        // Final so the click listener captures this row's item. The listener is set anew on every
        // bind, so a recycled row reports its current item, not the one it showed before.
        final FilterItem item = items.get(position);
        holder.thumbnail.setImageBitmap(item.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterSelected(item.filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        FilterHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets the bitmap.
            thumbnail = (ImageView) itemView.findViewById(R.id.ivFilterThumb);
        }
    }
}
