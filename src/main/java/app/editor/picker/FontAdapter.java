/*
 * Lists font preview images in a RecyclerView and ticks the chosen one. Each row shows the
 * drawable from its FontItem. A click sends the row index to the FontClickListener, records it in
 * selectedPosition and rebinds every row so the tick moves. Unlike the color adapters it does not
 * keep the Context, since setImageResource needs only the resource id.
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

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FontItem> fonts;
    private LayoutInflater inflater;
    private FontClickListener listener;
    /**
     * -1 leaves every tick hidden. A caller that writes this public field must call a notify
     * method before the change shows.
     */
    public int selectedPosition = -1;

    public FontAdapter(ArrayList<FontItem> items, Context context,FontClickListener listener){
        this.fonts = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FontItem fontItem = fonts.get(position);
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        // A null entry is skipped, so no preview, tick or click listener is set for that row.
        if (fontItem != null){
            if (selectedPosition == position){
                fontViewHolder.tickView.setVisibility(View.VISIBLE);
            } else {
                fontViewHolder.tickView.setVisibility(View.GONE);
            }
            // getFontRes holds a drawable id, and it is shown here as the preview image.
            fontViewHolder.fontView.setImageResource(fontItem.getFontRes());
            fontViewHolder.fontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before selectedPosition changes, so it sees the
                    // previous choice. The rebind afterwards hides the old tick and shows the new
                    // one.
                    listener.onFontClick(v, position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_font_text, parent,false);
        FontViewHolder viewHolder = new FontViewHolder(view);
        return viewHolder;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        private ImageView fontView, tickView;
        @SuppressLint("WrongViewCast")
        public FontViewHolder( View itemView) {
            super(itemView);
            fontView = (ImageView) itemView.findViewById(R.id.imgFont);
            tickView = (ImageView) itemView.findViewById(R.id.imgTickFont);
        }
    }

    /**
     * The position is an index into the list given to the adapter. EditorFontListener implements
     * this and passes both arguments on unchanged.
     */
    public interface FontClickListener {
        void onFontClick(View view, int position);
    }
}
