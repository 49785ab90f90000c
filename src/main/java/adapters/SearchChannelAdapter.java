/*
 * Shows channel names with a checkbox each, read from a flag array that runs in parallel with the
 * channel list. Row clicks are reported by position to an optional listener.
 * ChannelFilterFragment, ChannelSearchTask and FragmentCallback build and update these flags.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import java.util.List;

/**
 * Rows of channel names with a check. states are inverted: false shows the row as selected.
 */
public class SearchChannelAdapter extends RecyclerView.Adapter<SearchChannelAdapter.Holder> {

	public Context context;
	public List<EPGChannel> channels;
	/**
	 * Indexed like channels and at least as long; true means the row shows unchecked.
	 */
	public boolean[] states;
	public OnItemClickListener listener;

	public interface
	OnItemClickListener {
		void onItemClick(int position);
	}

	public SearchChannelAdapter(Context context, List<EPGChannel> channels, boolean[] states,
			OnItemClickListener listener) {
		this.context = context;
		this.channels = channels;
		this.states = states;
		this.listener = listener;
	}

	/**
	 * The list and the flags are replaced together so their indexes keep matching.
	 */
	public final void setItems(List<EPGChannel> channels, boolean[] states) {
		this.channels = channels;
		this.states = states;
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_channel, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.name.setText(channels.get(position).getName());
		// For a channel in the group the flag is false, so the box shows checked.
		holder.check.setChecked(!states[position]);
		// With a null listener, as ChannelFilterFragment passes, rows ignore clicks.
		holder.itemView.setOnClickListener(v -> {
			if (listener != null)
				listener.onItemClick(holder.getAdapterPosition());
		});
	}

	@Override
	public int getItemCount() {
		return channels.size();
	}

	public static class Holder extends RecyclerView.ViewHolder {
		public final TextView name;
		public final CheckBox check;

		public Holder(View view) {
			super(view);
			name = view.findViewById(R.id.txt_name);
			check = view.findViewById(R.id.chk_selected);
		}
	}
}
