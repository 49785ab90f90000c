/*
 * Refilters the mobile channel list on every text change. The query depends on whether the
 * selected index is a custom group or a regular category. The result replaces activity.channels
 * and gets a new adapter wired to ChannelClickHandler.
 */
package com.fenvozo.livestore.activities.mobile;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvozo.livestore.models.CategoryModel;

import adapters.LiveChannelAdapter;
import helper.RealmController;

public final class ChannelFilterWatcher implements TextWatcher {
    public final LiveChannelMobileActivity activity;

    public ChannelFilterWatcher(LiveChannelMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        // Custom groups sit at indices 5 and up, after indices 0 to 4. With 2 groups, indices 5
        // and 6 map to groups 0 and 1; any other index goes to categories.
        if (activity.categoryIndex > 4 && activity.categoryIndex < activity.prefs.getCustomGroups().size() + 5) {
            String group = activity.prefs.getCustomGroups().get(activity.categoryIndex - 5);
            activity.channels = RealmController.getInstance().getChannelsByNames(activity.prefs.getCustomGroupChannels(group), text);
        } else {
            activity.channels = RealmController.getInstance().getCategoryChannels((CategoryModel) activity.categories.get(activity.categoryIndex), text, activity.prefs.isM3uMode(), activity.prefs.getLiveSort());
        }
        activity.channelAdapter = new LiveChannelAdapter(activity, activity.channels, 0, new ChannelClickHandler(activity));
        activity.channelRecycler.setAdapter(activity.channelAdapter);
    }
}
