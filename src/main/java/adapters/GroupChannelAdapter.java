/*
 * Shows a plain list of channel-name strings, one platform single-line row per name, with no click
 * handling; ChannelFilterFragment feeds it the names in the current custom group.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the channel names in a custom group.
 */
public class GroupChannelAdapter extends RecyclerView.Adapter<GroupChannelAdapter.Holder> {

	public Context context;
	public List<String> names;

	public GroupChannelAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}

	/**
	 * Swaps the name list and redraws every row; the adapter holds the given list object rather
	 * than a copy.
	 */
	public final void setItems(List<String> names) {
		this.names = names;
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.name.setText(names.get(position));
	}

	@Override
	public int getItemCount() {
		return names.size();
	}

	public static class Holder extends RecyclerView.ViewHolder {
		public final TextView name;

		public Holder(View view) {
			super(view);
			// android.R.id.text1 is the text view inside the platform's simple_list_item_1 layout
			// inflated above.
			name = view.findViewById(android.R.id.text1);
		}
	}
}
