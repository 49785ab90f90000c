/*
 * Shows resolution labels as single-choice rows and checks the one at selectedIndex. A click moves
 * the check to that row and reports the new index to an optional callback.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the resolutions, the selected one checked. A click checks that row and calls back with
 * its position.
 */
public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.Holder> {

	public List<String> items;
	/**
	 * Position of the checked row; a value outside the list leaves every row unchecked.
	 */
	public int selectedIndex;
	public Callback callback;

	public interface
	Callback {
		void onItemClick(int position);
	}

	public ResolutionAdapter(List<String> items, int selectedIndex, Callback callback) {
		this.items = items;
		this.selectedIndex = selectedIndex;
		this.callback = callback;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.name.setText(items.get(position));
		holder.name.setChecked(position == selectedIndex);
		holder.itemView.setOnClickListener(v -> {
			// Every row is redrawn after the index changes, so the check leaves the old row as
			// well as appearing on the new one; the callback runs afterwards and is skipped when
			// null.
			selectedIndex = holder.getAdapterPosition();
			notifyDataSetChanged();
			if (callback != null)
				callback.onItemClick(selectedIndex);
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class Holder extends RecyclerView.ViewHolder {
		public final CheckedTextView name;

		public Holder(View view) {
			super(view);
			name = view.findViewById(android.R.id.text1);
		}
	}
}
