/*
 * Dispatches two callbacks by code. Code 12 retries adding a playlist in an AddPlaylistFragment.
 * Code 14 toggles a channel in a SearchChannelFragment's picked names. Other codes do nothing.
 */
package callbacks;

import adapters.SearchChannelAdapter;
import app.playlist.ui.AddPlaylistFragment;
import app.playlist.ui.NoConnectionDialog;
import app.playlist.ui.SearchChannelFragment;

public final class FragmentCallback implements
		NoConnectionDialog.OnRetryListener,
		SearchChannelAdapter.OnItemClickListener {

	public final Object fragment;
	public final int which;

	public FragmentCallback(Object fragment, int which) {
		this.fragment = fragment;
		this.which = which;
	}

	@Override
	public final void onRetry() {
		if (which == 12) {
			AddPlaylistFragment f = (AddPlaylistFragment) fragment;
			f.addPlaylist(f.playlistId);
		}
	}

	@Override
	public final void onItemClick(int position) {
		if (which == 14) {
			SearchChannelFragment f = (SearchChannelFragment) fragment;
			String name = f.channels.get(position).getName();
			// remove returns false when the name was absent, so one call toggles it: a picked name
			// is dropped, an unpicked one is added, and then the row's inverted flag is
			// recomputed.
			if (!f.selectedNames.remove(name))
				f.selectedNames.add(name);
			f.notSelected[position] = !f.selectedNames.contains(name);
			f.adapter.setItems(f.channels, f.notSelected);
		}
	}
}
