/*
 * Picker callback that holds the ChannelFilterFragment it reports back to.
 */
package app.playlist.ui;

public final class ChannelSelectionHandler implements SearchChannelFragment.ChannelSelectionCallback {

	public final ChannelFilterFragment fragment;

	public ChannelSelectionHandler(ChannelFilterFragment fragment) {
		this.fragment = fragment;
	}
}
