/*
 * For code 5, filters every stored channel by the text in a SearchChannelFragment's search box,
 * case-insensitively as a substring. It then rebuilds the inverted selection flags to match the
 * result and pushes both to the adapter. Any other code does nothing.
 */
package app.playlist.ui;

import com.fenvozo.livestore.models.EPGChannel;
import helper.RealmController;

public final class ChannelSearchTask implements Runnable {

	public final Object owner;
	public final int which;

	public ChannelSearchTask(Object owner, int which) {
		this.owner = owner;
		this.which = which;
	}

	@Override
	public final void run() {
		switch (which) {
			case 5: {
				SearchChannelFragment f = (SearchChannelFragment) owner;
				String text = f.searchEdit.getText().toString().toLowerCase();
				f.channels.clear();
				for (EPGChannel channel : RealmController.getInstance().realm.where(EPGChannel.class).findAll()) {
					// An empty search matches every channel, because every string contains the
					// empty string.
					if (channel.getName().toLowerCase().contains(text))
						f.channels.add(channel);
				}
				f.notSelected = new boolean[f.channels.size()];
				for (int i = 0; i < f.channels.size(); i++)
					f.notSelected[i] = !f.selectedNames.contains(f.channels.get(i).getName());
				f.adapter.setItems(f.channels, f.notSelected);
				break;
			}
			default:
				break;
		}
	}
}
