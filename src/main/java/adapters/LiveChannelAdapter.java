/*
 * Binds channel rows for the live screen, each with a number, logo and name, and marks the playing
 * row as activated. Clicks and focus changes go to an OnChannelClickListener such as
 * ChannelClickHandler. The channel list is untyped and every item is cast to EPGChannel, so it
 * must hold only those. setSelectedItem moves the activated state by redrawing just the old row
 * and the new one.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import java.util.List;

import images.ImageLoader;

/**
 * Channel rows: number, logo and name. The selected row is the one playing.
 */
public class LiveChannelAdapter extends RecyclerView.Adapter<LiveChannelAdapter.Holder> {

    public Context context;
    public List channels;
    /**
     * Adapter position of the playing row; -1, as ChannelFilterWatcher passes, leaves every row
     * unmarked.
     */
    public int selected;
    public OnChannelClickListener listener;

    public interface OnChannelClickListener {
        void onChannelClick(EPGChannel channel, int position);

        /**
         * Does nothing by default, so listeners that only handle clicks need not override it.
         */
        default void onChannelFocus(int position) {
        }
    }

    public LiveChannelAdapter(Context context, List channels, int selected, OnChannelClickListener listener) {
        this.context = context;
        this.channels = channels;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * Both the old row and the new row are redrawn, so only one row stays activated.
     */
    public final void setSelectedItem(int position) {
        int old = selected;
        selected = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EPGChannel channel = (EPGChannel) channels.get(position);
        holder.num.setText(channel.getNum());
        holder.name.setText(channel.getName());
        ImageLoader.loadLogo(context, holder.logo, channel.getStream_icon(), holder.logoDefault);
        holder.itemView.setActivated(position == selected);
        // The position is read when the click happens, not when the row was bound, so it stays
        // correct after rows move without a rebind.
        holder.itemView.setOnClickListener(v -> listener.onChannelClick((EPGChannel) channels.get(holder.getAdapterPosition()), holder.getAdapterPosition()));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) listener.onChannelFocus(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView num, name;
        public final ImageView logo, logoDefault;

        public Holder(View view) {
            super(view);
            num = view.findViewById(R.id.txt_row_num);
            name = view.findViewById(R.id.txt_row_name);
            logo = view.findViewById(R.id.image_row_logo);
            logoDefault = view.findViewById(R.id.image_row_logo_def);
        }
    }
}
